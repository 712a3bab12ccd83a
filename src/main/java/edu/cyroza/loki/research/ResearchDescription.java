/*
 * Shows or changes the description of the nearest enclosing Research tag. doStartTag prints it
 * HTML-escaped. The getter and setter pass straight through to that Research, so setting a value
 * marks the Research for an update at its own end tag.
 */
package edu.cyroza.loki.research;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ResearchDescription extends LokiTagLibTagSupport {

	public ResearchDescription() {
		super();
	}

    public int doStartTag()
        throws JspException {
        // Any failure, including the NullPointerException when no Research encloses this tag, is
        // reported as the same JspTagException.
        try {
            Research enclosingResearch = 
            	(Research)this.findAncestorWithClass (this, Research.class);
            // show UI component only if available underlying string
            if (!enclosingResearch.commitNeeded) {
            	pageContext.getOut().print(escapeHtml(enclosingResearch.getDescription()));
            }
            return this.SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Research for description tag ");
        }
    }
    public String getDescription() throws JspTagException {
        try {
            Research enclosingResearch = (Research)this.findAncestorWithClass (this, Research.class);
            return enclosingResearch.getDescription();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Research for description tag ");
        }
    }
    public void setDescription(String description) throws JspTagException {
        try {
            Research enclosingResearch = (Research)this.findAncestorWithClass (this, Research.class);
            enclosingResearch.setDescription(description);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Research for description tag ");
        }
    }

    /**
     * For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. null is returned unchanged.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // Sized to the input; each escaped character adds up to five more, and the builder grows
        // as needed.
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
