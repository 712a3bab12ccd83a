/*
 * Prints or relays the term of the nearest enclosing Mesh tag. Each call looks that Mesh up afresh
 * and turns any failure, including a missing ancestor, into a JspTagException.
 */
package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MeshTerm extends LokiTagLibTagSupport  {
	public int doStartTag() throws JspException {
		try{
			Mesh entity=(Mesh)findAncestorWithClass(this, Mesh.class);
			// Without an enclosing Mesh, findAncestorWithClass gives null and this read throws
			// into the catch. While the Mesh has commitNeeded set, no term is printed.
			if(!entity.commitNeeded)
				pageContext.getOut().print(entity.getTerm());
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mesh for term tag ");
		}
		return SKIP_BODY;
	}

	/**
	 * This is a getter method for the term.
	 *
	 * @return term
	 * @see   #setTerm
	 */
	public String getTerm() throws JspTagException {
		try{
			Mesh entity=(Mesh)findAncestorWithClass(this, Mesh.class);
			return entity.getTerm();
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mesh for term tag ");
		}
	}
	/**
	* This is the setter method for the term.
	* @see #getTerm()
	*/
	public void setTerm(String term) throws JspTagException {
		try{
			Mesh entity=(Mesh)findAncestorWithClass(this, Mesh.class);
			entity.setTerm(term);
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mesh for term tag ");
		}
	}
}
