/*
 * Shows or changes the last name of the nearest enclosing Research tag. The value is printed
 * HTML-escaped, and a value set here goes to that Research, which writes it out when its own tag
 * ends.
 */
package edu.cyroza.loki.research;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ResearchLastName extends LokiTagLibTagSupport {

	public ResearchLastName() {
		super();
	}

    public int doStartTag()
        throws JspException {
        // Every failure, including a NullPointerException when no Research tag encloses this one,
        // becomes the same JspTagException.
        try {
            Research enclosingResearch = 
            	(Research)this.findAncestorWithClass (this, Research.class);
            // show UI component only if available underlying string
            if (!enclosingResearch.commitNeeded) {
            	pageContext.getOut().print(escapeHtml(enclosingResearch.getLastName()));
            }
            return this.SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Research for lastName tag ");
        }
    }
    public String getLastName() throws JspTagException {
        try {
            Research enclosingResearch = (Research)this.findAncestorWithClass (this, Research.class);
            return enclosingResearch.getLastName();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Research for lastName tag ");
        }
    }
    public void setLastName(String lastName) throws JspTagException {
        try {
            Research enclosingResearch = (Research)this.findAncestorWithClass (this, Research.class);
            enclosingResearch.setLastName(lastName);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Research for lastName tag ");
        }
    }

    /**
     * For example, Smith & "Jones" becomes Smith &amp; &quot;Jones&quot;. null is returned
     * unchanged.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // Sized to the input length; an escaped character can add up to five more, and the builder
        // expands as needed.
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
