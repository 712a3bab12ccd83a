/*
 * Prints, reads and sets the dateAwarded value of the nearest enclosing Education tag. The getter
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
public class EducationDateAwarded extends LokiTagLibTagSupport {

	public int doStartTag() throws JspException {
		try {
			// Output value only if the Education is no longer being modified
			Education educationEntity = (Education) findAncestorWithClass(this, Education.class);
			// Once any setter has run, commitNeeded stays true until Education.doEndTag, so
			// nothing is printed in between.
			if (!educationEntity.commitNeeded) {
				pageContext.getOut().print(educationEntity.getDateAwarded());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new javax.servlet.jsp.JspTagException(
					"Error: Can't find enclosing Education for dateAwarded tag ");
		}

		return SKIP_BODY;
	}

	public int getDateAwarded() throws JspTagException {
		try {
			return ((Education) findAncestorWithClass(this, Education.class)).getDateAwarded();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing Education for dateAwarded tag ");
		}

	}

	public void setDateAwarded(int dateAwarded) throws JspTagException {
		try {
			((Education) findAncestorWithClass(this, Education.class)).setDateAwarded(dateAwarded);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing Education for dateAwarded tag ");
		}
	}

}
