/*
 * Prints, reads and sets the institution text of the nearest enclosing Education tag, escaping it
 * for HTML on output. The getter and setter forward to that Education. Its setter marks it for the
 * update written in its doEndTag, and from then on its getter returns an empty string. With no
 * enclosing Education, findAncestorWithClass gives null and the failure is rethrown as a
 * JspTagException.
 */
package edu.cyroza.loki.education;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * JSP Tag for Education.
 */
public class EducationInstitution extends LokiTagLibTagSupport {

	public int doStartTag() throws JspException {
		try {
			// Output value only if the Education is no longer being modified
			Education educationEntity = (Education) findAncestorWithClass(this, Education.class);
			if (!educationEntity.commitNeeded) {
				// A null value loaded from the database passes through htmlEncode unchanged, and
				// JspWriter.print writes it as the text null.
				pageContext.getOut().print(htmlEncode(educationEntity.getInstitution()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new javax.servlet.jsp.JspTagException(
					"Error: Can't find enclosing Education for institution tag ");
		}

		return SKIP_BODY;
	}

	/**
	 * Escapes the five HTML-special characters, so "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
	 * Null is returned unchanged.
	 */
	private static String htmlEncode(String s) {
		if (s == null) {
			return null;
		}
		// The builder starts at the input length and grows when escapes lengthen the text.
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getInstitution() throws JspTagException {
		try {
			return ((Education) findAncestorWithClass(this, Education.class)).getInstitution();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing Education for institution tag ");
		}

	}

	public void setInstitution(String institution) throws JspTagException {
		try {
			((Education) findAncestorWithClass(this, Education.class)).setInstitution(institution);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing Education for institution tag ");
		}
	}

}
