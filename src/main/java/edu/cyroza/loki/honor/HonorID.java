/*
 * Prints, reads or sets the id of the nearest enclosing Honor tag, printing only while the parent
 * has no pending changes.
 */
package edu.cyroza.loki.honor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class HonorID extends LokiTagLibTagSupport  {

    public int doStartTag() throws JspException {
        try {
            Honor myParent = (Honor) findAncestorWithClass(this, Honor.class);
            if (!myParent.commitNeeded) {
            	pageContext.getOut().print(myParent.getID());
            }
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for ID tag ");
		}
        return SKIP_BODY;
    }

    public int getID() throws JspTagException {
		try {
			return ((Honor) findAncestorWithClass(this, Honor.class)).getID();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for ID tag ");
		}
	}

	/**
	 * Unlike the year and description setters, this does not mark the parent's commitNeeded, so a
	 * new id alone triggers no update; if another field changes, the update looks the row up by
	 * the new id.
	 */
	public void setID(final int ID)  throws JspTagException {
		try {
			((Honor) findAncestorWithClass(this, Honor.class)).setID(ID);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for ID tag ");
		}
	}

}
