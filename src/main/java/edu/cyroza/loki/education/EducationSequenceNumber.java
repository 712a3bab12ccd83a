/*
 * Prints, reads and sets the sequenceNumber key of the nearest enclosing Education tag, and fails
 * with a JspTagException when none encloses it. As with the ID, setting it does not mark the
 * Education for update. If another field also changes, the update in Education.doEndTag goes to
 * the row with this sequence number.
 */
package edu.cyroza.loki.education;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * JSP Tag for Education.
 */
public class EducationSequenceNumber extends LokiTagLibTagSupport {

	public int doStartTag() throws JspException {
		try {
			// Output value only if the Education is no longer being modified
			Education educationEntity = (Education) findAncestorWithClass(this, Education.class);
			// Nothing is printed while an edit is pending, although the key can still be read
			// through getSequenceNumber.
			if (!educationEntity.commitNeeded) {
				pageContext.getOut().print(educationEntity.getSequenceNumber());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new javax.servlet.jsp.JspTagException(
					"Error: Can't find enclosing Education for sequenceNumber tag ");
		}

		return SKIP_BODY;
	}

	public int getSequenceNumber() throws JspTagException {
		try {
			return ((Education) findAncestorWithClass(this, Education.class)).getSequenceNumber();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing Education for sequenceNumber tag ");
		}

	}

	public void setSequenceNumber(int sequenceNumber) throws JspTagException {
		try {
			((Education) findAncestorWithClass(this, Education.class)).setSequenceNumber(sequenceNumber);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing Education for sequenceNumber tag ");
		}
	}

}
