/*
 * Exposes the trainee id of the nearest enclosing TrainingSupport. doStartTag prints it, and the
 * getter and setter forward to that ancestor, so setting the attribute here replaces the trainee
 * id the parent resolved and later uses in its doEndTag update.
 */
package edu.cyroza.loki.trainingSupport;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class TrainingSupportTraineeId extends LokiTagLibTagSupport  
{
	  
	public int doStartTag() throws JspException 
	{ 			
	        try 
	        {
	        	// Without an enclosing TrainingSupport the dereference throws, and the catch turns
	        	// this into a JspTagException.
	        	TrainingSupport ts = (TrainingSupport)findAncestorWithClass(this,TrainingSupport.class );
	            // Prints nothing while commitNeeded is set; otherwise prints the int, which is 0
	            // when no trainee id was resolved.
	            if (!ts.commitNeeded)
	            	pageContext.getOut().print(ts.getTraineeId());			            
	        } 
	        catch (Exception lex) 
	        {
	        	lex.printStackTrace();
		    	throw new JspTagException("Error: Can't find enclosing TrainingSupport "+
					    				  "for traineeId tag ");
	        }
        
    	return SKIP_BODY;
	}
	
	public int getTraineeId() throws JspTagException
	{
		try 
        {
        	TrainingSupport ts = (TrainingSupport)findAncestorWithClass(this,TrainingSupport.class );
        	return (ts.getTraineeId());
        } 
        catch (Exception lex) 
        {
        	lex.printStackTrace();
	    	throw new JspTagException("Error: Can't find enclosing TrainingSupport "+
				    				  "for traineeId tag ");
        }
	}

	public void setTraineeId(int traineeId) throws JspTagException
	{
		try 
        {
        	TrainingSupport ts = (TrainingSupport)findAncestorWithClass(this,TrainingSupport.class );
        	// Changes the ancestor's key directly, so it affects any later use of that
        	// TrainingSupport's traineeId.
        	ts.setTraineeId(traineeId);
        } 

        catch (Exception lex) 
        {
        	lex.printStackTrace();
	    	throw new JspTagException("Error: Can't find enclosing TrainingSupport "+
				    				  "for traineeId tag ");
        }
	}

}
