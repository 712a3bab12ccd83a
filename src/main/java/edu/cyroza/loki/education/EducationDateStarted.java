/*
 * Prints, reads and sets the dateStarted value of the nearest enclosing Education tag. The getter
 * and setter forward to that Education, and its setter marks it for the update that its doEndTag
 * writes. If no Education encloses this tag, findAncestorWithClass gives null, the call fails, and
 * the catch turns the failure into a JspTagException.
 */
package edu.cyroza.loki.education;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * JSP Tag for Education.
 */
public class EducationDateStarted extends LokiTagLibTagSupport {

	public int doStartTag() throws JspException {
		try {
			// Output value only if the Education is no longer being modified
			Education educationEntity = (Education) findAncestorWithClass(this, Education.class);
			// Once any setter has run, commitNeeded stays true until Education.doEndTag, so
			// nothing is printed in between.
			if (!educationEntity.commitNeeded) {
				pageContext.getOut().print(educationEntity.getDateStarted());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new javax.servlet.jsp.JspTagException(
					"Error: Can't find enclosing Education for dateStarted tag ");
		}

		return SKIP_BODY;
	}

	public int getDateStarted() throws JspTagException {
		try {
			return ((Education) findAncestorWithClass(this, Education.class)).getDateStarted();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing Education for dateStarted tag ");
		}

	}

	public void setDateStarted(int dateStarted) throws JspTagException {
		try {
			((Education) findAncestorWithClass(this, Education.class)).setDateStarted(dateStarted);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing Education for dateStarted tag ");
		}
	}

}
