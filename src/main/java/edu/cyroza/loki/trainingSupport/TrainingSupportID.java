/*
 * Exposes the ID of the nearest enclosing TrainingSupport. doStartTag prints it, and the getter
 * and setter read and write it on that ancestor, so an ID attribute here replaces the value the
 * parent resolved in its own doStartTag.
 */
package edu.cyroza.loki.trainingSupport;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class TrainingSupportID  extends LokiTagLibTagSupport
{
 
	public int doStartTag() throws JspException 
	{ 
		        try 
		        {
		        	// A missing ancestor makes the dereference throw, and the catch reports this
		        	// as a JspTagException.
		        	TrainingSupport ts = (TrainingSupport)findAncestorWithClass(this,TrainingSupport.class );
		            // Prints nothing while commitNeeded is set; otherwise prints the int,
		            // including 0 when no ID was resolved.
		            if (!ts.commitNeeded)
		            	pageContext.getOut().print(ts.getID());		            
		        } 
		        catch (Exception lex) 
		        {
		        	lex.printStackTrace();
			    	throw new JspTagException("Error: Can't find enclosing TrainingSupport "+
						    				  "for ID tag ");
		        }
	        
	    	return SKIP_BODY;
	}
	
	public int getID() throws JspTagException
	{
		try 
        {
        	TrainingSupport ts = (TrainingSupport)findAncestorWithClass(this,TrainingSupport.class );
        	return (ts.getID());
        } 
        catch (Exception lex) 
        {
        	lex.printStackTrace();
	    	throw new JspTagException("Error: Can't find enclosing TrainingSupport "+
				    				  "for ID tag ");
        }
	}

	public void setID(int i) throws JspTagException
	{
		try 
        {
        	TrainingSupport ts = (TrainingSupport)findAncestorWithClass(this,TrainingSupport.class );
        	// Writes straight into the ancestor, whose doEndTag update then uses the new ID.
        	ts.setID(i);
        } 

        catch (Exception lex) 
        {
        	lex.printStackTrace();
	    	throw new JspTagException("Error: Can't find enclosing TrainingSupport "+
				    				  "for ID tag ");
        }
	}
}
