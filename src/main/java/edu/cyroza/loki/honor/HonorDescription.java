/*
 * Prints, reads or sets the description of the nearest enclosing Honor tag. Output is HTML-escaped
 * and suppressed once the parent has pending changes, and setDescription marks those changes so
 * the parent saves them in its doEndTag. Without an enclosing Honor the null parent causes an
 * exception that each method reports as a JspTagException.
 */
package edu.cyroza.loki.honor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class HonorDescription extends LokiTagLibTagSupport  {

    public int doStartTag() throws JspException {
        try {
            Honor myParent = (Honor) findAncestorWithClass(this, Honor.class);
            // Once any setter has run on the parent, nothing is printed, not even the old value.
            if (!myParent.commitNeeded) {
            	pageContext.getOut().print(htmlEscape(myParent.getDescription()));
            }
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for description tag ");
		}
        return SKIP_BODY;
    }

    public String getDescription() throws JspTagException {
		try {
			return ((Honor) findAncestorWithClass(this, Honor.class)).getDescription();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for description tag ");
		}
	}

	/**
	 * Escapes the five HTML-special characters; null passes through. For example, a<b becomes
	 * a&lt;b.
	 */
	private static String htmlEscape(final String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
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

	/**
	 * Runs as an attribute setter after the parent's doStartTag has loaded the row, so the value
	 * overrides the stored one.
	 */
	public void setDescription(final String description)  throws JspTagException {
		try {
			((Honor) findAncestorWithClass(this, Honor.class)).setDescription(description);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException	("Error: Can't find enclosing Honor for description tag ");
		}
	}

}
