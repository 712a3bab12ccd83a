/*
 * Prints, reads or sets the sequence number of the nearest enclosing Honor tag, printing only
 * while the parent has no pending changes.
 */
package edu.cyroza.loki.honor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class HonorSequenceNumber extends LokiTagLibTagSupport  {

    public int doStartTag() throws JspException {
        try {
            Honor myParent = (Honor) findAncestorWithClass(this, Honor.class);
            if (!myParent.commitNeeded) {
            	pageContext.getOut().print(myParent.getSequenceNumber());
            }
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for sequenceNumber tag ");
		}
        return SKIP_BODY;
    }

    public int getSequenceNumber() throws JspTagException {
		try {
			return ((Honor) findAncestorWithClass(this, Honor.class)).getSequenceNumber();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for sequenceNumber tag ");
		}
	}

	/**
	 * Does not mark commitNeeded; a new number only changes which row the parent's update in
	 * doEndTag targets, and only if another field was set too.
	 */
	public void setSequenceNumber(final int sequenceNumber)  throws JspTagException {
		try {
			((Honor) findAncestorWithClass(this, Honor.class)).setSequenceNumber(sequenceNumber);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for sequenceNumber tag ");
		}
	}

}
