/*
 * Shows or sets the description of the nearest enclosing Proposal tag. The start tag prints that
 * description, HTML-escaped, unless the enclosing Proposal already has pending changes. The setter
 * hands a new value to the Proposal, which marks it for commit so its end tag writes the update.
 * Every member fails with a JspTagException when no Proposal encloses the tag.
 */
package edu.cyroza.loki.proposal;

import edu.cyroza.loki.LokiTagLibTagSupport;

/**
 * Proposal Description
 *
 * @loki.tag.class.name			description
 * @loki.tag.mandatory_table   proposal
 * 
 * @loki.tag.field.column_name	description
 * @loki.tag.field.type			String
 * @loki.tag.field.mandatory	false
 * @loki.tag.field.transform	xsl/lokiman/transform/body_only.xsl 
 */
public class ProposalDescription extends LokiTagLibTagSupport{
	public int doStartTag() throws javax.servlet.jsp.JspException {
		try {
			// If there is no Proposal ancestor, this is null, the next line throws, and the catch
			// below turns that into the tag error.
			Proposal parent = (Proposal) findAncestorWithClass(this,Proposal.class);
			if(!parent.commitNeeded) {
				pageContext.getOut().print(escapeHtml(parent.getDescription()));
			}
		} catch (Exception ee) { ee.printStackTrace(); throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing Proposal for description tag "); }
		return (SKIP_BODY);
	}
	/**
	 * Replaces <, >, &, " and ' with entities and returns null unchanged. For example, "x&y"
	 * becomes "x&amp;y".
	 */
	private static String escapeHtml(String value) {
		// A null description passes through as null rather than becoming an empty string.
		if (value == null) return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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
	public String getDescription() throws javax.servlet.jsp.JspTagException {
		try { return ((Proposal) findAncestorWithClass(this,Proposal.class)).getDescription(); } catch (Exception ee) { ee.printStackTrace(); throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing Proposal for description tag "); }
	}
	/**
	 * Set description.
	 *
	 * @loki.attribute.description
	 * @loki.attribute.required 	true
	 * @loki.attribute.rtexprvalue	true
	 */
	public void setDescription(String description) throws javax.servlet.jsp.JspTagException {
		// Runs as an attribute setter, which the container calls before doStartTag, so a tag given
		// a description sets commitNeeded and prints nothing.
		try { ((Proposal) findAncestorWithClass(this,Proposal.class)).setDescription(description); } catch (Exception ee) { ee.printStackTrace(); throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing Proposal for description tag "); }
	}
}
