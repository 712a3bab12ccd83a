/*
 * Prints or relays the ID of the nearest enclosing MeshFrequency tag, looked up afresh on each
 * call. Any failure, including a missing ancestor, is rethrown as a JspTagException.
 */
package edu.cyroza.loki.meshFrequency;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MeshFrequencyID extends LokiTagLibTagSupport  {
	public int doStartTag() throws JspException {
		try{
			MeshFrequency entity=(MeshFrequency)findAncestorWithClass(this, MeshFrequency.class);
			// Nothing is printed once a count set on the MeshFrequency has raised commitNeeded.
			if(!entity.commitNeeded)
				pageContext.getOut().print(entity.getID());
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing MeshFrequency for ID tag ");
		}
		return SKIP_BODY;
	}

	/**
	 * This is a getter method for the ID.
	 *
	 * @return ID
	 * @see   #setID
	 */
	public int getID() throws JspTagException {
		try{
			MeshFrequency entity=(MeshFrequency)findAncestorWithClass(this, MeshFrequency.class);
			return entity.getID();
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing MeshFrequency for ID tag ");
		}
	}
	/**
	* This is the setter method for the ID.
	* @see #getID()
	*/
	public void setID(int ID) throws JspTagException {
		try{
			MeshFrequency entity=(MeshFrequency)findAncestorWithClass(this, MeshFrequency.class);
			// Unlike setCount, this does not set commitNeeded. A changed ID still selects which
			// row the MeshFrequency's end-of-tag update targets.
			entity.setID(ID);
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing MeshFrequency for ID tag ");
		}
	}
}
