package edu.cyroza.loki.mentor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Loki: Behavioral Research Support Infrastructure
 *       Degree for Mentor tag.
 *
 */

public class MentorDegree
	extends LokiTagLibTagSupport {

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		// If there is no enclosing Mentor, the null cast makes the next line throw, which is
		// reported as the missing-ancestor error.
		try {
			Mentor tag = (Mentor)findAncestorWithClass(this, Mentor.class);
			if (!tag.commitNeeded)
				pageContext.getOut().print(escapeHtml(tag.getDegree()));
			return SKIP_BODY;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mentor for degree tag ");
		}
	}

	/**
	 * Get the degree
	 * @throws JspTagException
	 */		
	public String getDegree() throws JspTagException {
		// Delegates to the enclosing Mentor. Setting a value here marks that Mentor for UPDATE at
		// its end tag.
		try {
			Mentor tag = (Mentor)findAncestorWithClass(this, Mentor.class);
			return(tag.getDegree());
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mentor for degree tag ");
		}
	}

	/**
	 * Set the degree
	 * @throws JspTagException
	 */		
	public void setDegree(String a) throws JspTagException {
		try {
			Mentor tag = (Mentor)findAncestorWithClass(this, Mentor.class);
			tag.setDegree(a);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Mentor for degree tag ");
		}
	}

	/**
	 * Escapes the five characters that matter in HTML text and quoted attributes, one character at
	 * a time so nothing is escaped twice. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 * Null input returns null.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
