/*
 * Prints, reads or sets the start year of the nearest enclosing Honor tag, printing only while the
 * parent has no pending changes.
 */
package edu.cyroza.loki.honor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class HonorStartYear extends LokiTagLibTagSupport  {

    public int doStartTag() throws JspException {
        try {
            Honor myParent = (Honor) findAncestorWithClass(this, Honor.class);
            if (!myParent.commitNeeded) {
            	pageContext.getOut().print(myParent.getStartYear());
            }
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for startYear tag ");
		}
        return SKIP_BODY;
    }

    public int getStartYear() throws JspTagException {
		try {
			return ((Honor) findAncestorWithClass(this, Honor.class)).getStartYear();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for startYear tag ");
		}
	}

	/**
	 * Marks the parent's commitNeeded, so the value is saved by the parent's doEndTag; the row was
	 * already loaded, so this overrides the stored year. A missing enclosing Honor surfaces as a
	 * JspTagException.
	 */
	public void setStartYear(final int startYear)  throws JspTagException {
		try {
			((Honor) findAncestorWithClass(this, Honor.class)).setStartYear(startYear);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for startYear tag ");
		}
	}

}
