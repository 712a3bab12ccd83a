/*
 * Tag that prints, reads or sets the description of the nearest enclosing BioHonor tag. Output
 * passes through htmlEncode so the stored text appears as literal characters in the page. Nothing
 * is printed while the enclosing tag has a pending change.
 */
package edu.cyroza.loki.bioHonor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioHonorDescription extends LokiTagLibTagSupport {

	public int doStartTag() throws JspException {
		try {			
			BioHonor entity = (BioHonor) findAncestorWithClass(this,BioHonor.class);
			// JspWriter.print writes "null" for a null string, which happens only when the
			// enclosing tag holds no description.
			if(!entity.commitNeeded) pageContext.getOut().print(htmlEncode(entity.getDescription()));
			return SKIP_BODY;
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioHonor for description tag ");
		}
	}

	public String getDescription() throws JspTagException {
		try {			
			BioHonor entity = (BioHonor) findAncestorWithClass(this,BioHonor.class);
			if(entity != null) return entity.getDescription();
			else throw new JspTagException("Error: Can't find enclosing BioHonor for description tag ");
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioHonor for description tag ");
		}
	}

	public void setDescription(String description) throws JspTagException {
		try {			
			BioHonor entity = (BioHonor) findAncestorWithClass(this,BioHonor.class);
			// Goes through BioHonor.setDescription, so commitNeeded is set and the enclosing tag's
			// doEndTag writes the text back.
			if(entity != null) entity.setDescription(description);
			else throw new JspTagException("Error: Can't find enclosing BioHonor for description tag ");
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioHonor for description tag ");
		}
	}

	/**
	 * Escapes the five HTML-significant characters one at a time, so existing entities are escaped
	 * again. For example, "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;", and "&lt;" becomes
	 * "&amp;lt;". Null stays null.
	 */
	private static String htmlEncode(String text) {
		if (text == null) return null;
		// The builder starts at the input length; escapes only add characters, so it grows as
		// needed.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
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
