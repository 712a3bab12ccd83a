/*
 * Prints, reads or sets the ID of the nearest enclosing Mentor tag, keeping no state and looking
 * the Mentor up again on every call.
 */
package edu.cyroza.loki.mentor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Loki: Behavioral Research Support Infrastructure
 *       ID for Mentor tag.
 *
 */

public class MentorID
	extends LokiTagLibTagSupport {

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		try {
			Mentor tag = (Mentor)findAncestorWithClass(this, Mentor.class);
			// The ID is printed only while the Mentor has no pending changes from its field
			// setters.
			if (!tag.commitNeeded)
				pageContext.getOut().print(tag.getID());
			return SKIP_BODY;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mentor for ID tag ");
		}
	}

	/**
	 * Get the ID
	 * @throws JspTagException
	 */		
	public int getID() throws JspTagException {
		try {
			Mentor tag = (Mentor)findAncestorWithClass(this, Mentor.class);
			return(tag.getID());
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mentor for ID tag ");
		}
	}

	/**
	 * Set the ID
	 * @throws JspTagException
	 */		
	public void setID(int a) throws JspTagException {
		try {
			Mentor tag = (Mentor)findAncestorWithClass(this, Mentor.class);
			// Mentor.setID does not mark a commit, so the new ID only matters to the end-tag
			// UPDATE, as its key, when another field was also set.
			tag.setID(a);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mentor for ID tag ");
		}
	}

}
