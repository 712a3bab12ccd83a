/*
 * Prints, reads or sets the end year of the nearest enclosing Honor tag, printing only while the
 * parent has no pending changes.
 */
package edu.cyroza.loki.honor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class HonorEndYear extends LokiTagLibTagSupport  {

    public int doStartTag() throws JspException {
        try {
            Honor myParent = (Honor) findAncestorWithClass(this, Honor.class);
            if (!myParent.commitNeeded) {
            	pageContext.getOut().print(myParent.getEndYear());
            }
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for endYear tag ");
		}
        return SKIP_BODY;
    }

    public int getEndYear() throws JspTagException {
		try {
			return ((Honor) findAncestorWithClass(this, Honor.class)).getEndYear();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for endYear tag ");
		}
	}

	/**
	 * Marks the parent's commitNeeded, so the value is saved when the parent's doEndTag runs; with
	 * no enclosing Honor the resulting exception becomes a JspTagException.
	 */
	public void setEndYear(final int endYear)  throws JspTagException {
		try {
			((Honor) findAncestorWithClass(this, Honor.class)).setEndYear(endYear);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for endYear tag ");
		}
	}

}
