/*
 * Exposes the award number of the nearest enclosing TrainingSupport. doStartTag writes it to the
 * page, and the getter and setter forward to that ancestor, so setting the attribute here changes
 * the key the parent's doEndTag update uses.
 */
package edu.cyroza.loki.trainingSupport;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class TrainingSupportAwardNumber extends LokiTagLibTagSupport  
{
	  
		public int doStartTag() throws JspException 
		{ 			
		        try 
		        {
		        	// With no such ancestor, findAncestorWithClass returns null and the
		        	// dereference throws; the catch reports this as a JspTagException.
		        	TrainingSupport ts = (TrainingSupport)findAncestorWithClass(this,TrainingSupport.class );
		            // Nothing is printed while commitNeeded is set; a null award number prints as
		            // the text null.
		            if (!ts.commitNeeded)
		            	pageContext.getOut().print(ts.getAwardNumber());			            
		        } 
		        catch (Exception lex) 
		        {
		        	lex.printStackTrace();
			    	throw new JspTagException("Error: Can't find enclosing TrainingSupport "+
						    				  "for awardNumber tag ");
		        }
	        
	    	return SKIP_BODY;
		}
		
		public String getAwardNumber() throws JspTagException
		{
			try 
	        {
	        	TrainingSupport ts = (TrainingSupport)findAncestorWithClass(this,TrainingSupport.class );
	        	// Reads through the ancestor's getter, so an empty string comes back while
	        	// commitNeeded is set.
	        	return (ts.getAwardNumber());
	        } 
	        catch (Exception lex) 
	        {
	        	lex.printStackTrace();
		    	throw new JspTagException("Error: Can't find enclosing TrainingSupport "+
					    				  "for awardNumber tag ");
	        }
		}

		public void setAwardNumber(String awardNumber) throws JspTagException
		{
			try 
	        {
	        	TrainingSupport ts = (TrainingSupport)findAncestorWithClass(this,TrainingSupport.class );
	        	ts.setAwardNumber(awardNumber);
	        } 

	        catch (Exception lex) 
	        {
	        	lex.printStackTrace();
		    	throw new JspTagException("Error: Can't find enclosing TrainingSupport "+
					    				  "for awardNumber tag ");
	        }
		}
}
