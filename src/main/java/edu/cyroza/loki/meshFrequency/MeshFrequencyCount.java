/*
 * Prints or relays the count of the nearest enclosing MeshFrequency tag, looked up afresh on each
 * call. Any failure, including a missing ancestor, is rethrown as a JspTagException.
 */
package edu.cyroza.loki.meshFrequency;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MeshFrequencyCount extends LokiTagLibTagSupport  {
	public int doStartTag() throws JspException {
		try{
			MeshFrequency entity=(MeshFrequency)findAncestorWithClass(this, MeshFrequency.class);
			// Setting a count through setCount below marks the MeshFrequency as needing a commit,
			// and after that this tag prints nothing.
			if(!entity.commitNeeded)
				pageContext.getOut().print(entity.getCount());
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing MeshFrequency for count tag ");
		}
		return SKIP_BODY;
	}

	/**
	 * This is a getter method for the count.
	 *
	 * @return count
	 * @see   #setCount
	 */
	public int getCount() throws JspTagException {
		try{
			MeshFrequency entity=(MeshFrequency)findAncestorWithClass(this, MeshFrequency.class);
			return entity.getCount();
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing MeshFrequency for count tag ");
		}
	}
	/**
	* This is the setter method for the count.
	* @see #getCount()
	*/
	public void setCount(int count) throws JspTagException {
		try{
			MeshFrequency entity=(MeshFrequency)findAncestorWithClass(this, MeshFrequency.class);
			// MeshFrequency.setCount also sets commitNeeded, so its doEndTag writes the new count
			// to loki.mesh_frequency.
			entity.setCount(count);
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing MeshFrequency for count tag ");
		}
	}
}
