/*
 * Prints or relays the ID of the nearest enclosing Mesh tag. Each method looks that Mesh up afresh
 * and turns any failure, including a missing ancestor, into a JspTagException.
 */
package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MeshID extends LokiTagLibTagSupport  {
	public int doStartTag() throws JspException {
		try{
			Mesh entity=(Mesh)findAncestorWithClass(this, Mesh.class);
			// With no enclosing Mesh, findAncestorWithClass returns null, so this field read
			// throws and lands in the catch below. While commitNeeded is set, nothing is printed.
			if(!entity.commitNeeded)
				pageContext.getOut().print(entity.getID());
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mesh for ID tag ");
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
			Mesh entity=(Mesh)findAncestorWithClass(this, Mesh.class);
			return entity.getID();
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mesh for ID tag ");
		}
	}
	/**
	* This is the setter method for the ID.
	* @see #getID()
	*/
	public void setID(int ID) throws JspTagException {
		try{
			Mesh entity=(Mesh)findAncestorWithClass(this, Mesh.class);
			entity.setID(ID);
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mesh for ID tag ");
		}
	}
}
