/*
 * Passes an end date to or from the nearest enclosing Mentor tag while holding nothing itself;
 * each method looks the Mentor up again and delegates to it.
 */
package edu.cyroza.loki.mentor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Loki: Behavioral Research Support Infrastructure
 *       End Date for Mentor tag.
 *
 */

public class MentorEndDate
	extends LokiTagLibTagSupport {

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		try {
			Mentor tag = (Mentor)findAncestorWithClass(this, Mentor.class);
			// Once any Mentor setter has marked the record as changed, nothing is printed, so the
			// output shows only a loaded or newly inserted value.
			if (!tag.commitNeeded)
				pageContext.getOut().print(tag.getEndDate());
			return SKIP_BODY;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mentor for endDate tag ");
		}
	}

	/**
	 * Get the endDate
	 * @throws JspTagException
	 */		
	public int getEndDate() throws JspTagException {
		try {
			Mentor tag = (Mentor)findAncestorWithClass(this, Mentor.class);
			return(tag.getEndDate());
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mentor for endDate tag ");
		}
	}

	/**
	 * Set the endDate
	 * @throws JspTagException
	 */		
	public void setEndDate(int a) throws JspTagException {
		try {
			Mentor tag = (Mentor)findAncestorWithClass(this, Mentor.class);
			// This marks the Mentor as needing a commit, so its end tag writes the row back with
			// an UPDATE.
			tag.setEndDate(a);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mentor for endDate tag ");
		}
	}

}
