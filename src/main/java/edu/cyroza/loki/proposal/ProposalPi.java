/*
 * Prints or sets the pi key of the nearest enclosing Proposal tag, and fails with a
 * JspTagException when none encloses it. Printing is skipped once that Proposal has pending title
 * or description changes.
 */
package edu.cyroza.loki.proposal;

import edu.cyroza.loki.LokiTagLibTagSupport;

/**
 * Description of Proposal PI
 *
 * @loki.tag.class.name			pi
 * @loki.tag.mandatory_table   proposal
 * 
 * @loki.tag.field.column_name	pi
 * @loki.tag.field.type			int
 * @loki.tag.field.mandatory	true
 * @loki.tag.field.transform	xsl/lokiman/transform/body_no_root_entity.xsl 
 */
public class ProposalPi extends LokiTagLibTagSupport{
	public int doStartTag() throws javax.servlet.jsp.JspException {
		try {
			Proposal parent = (Proposal) findAncestorWithClass(this,Proposal.class);
			if(!parent.commitNeeded) {
				// Printed as a decimal int, so unlike the string fields it needs no escaping.
				pageContext.getOut().print(parent.getPi());
			}
		} catch (Exception ee) { ee.printStackTrace(); throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing Proposal for pi tag "); }
		return (SKIP_BODY);
	}
	public int getPi() throws javax.servlet.jsp.JspTagException {
		try { return ((Proposal) findAncestorWithClass(this,Proposal.class)).getPi(); } catch (Exception ee) { ee.printStackTrace(); throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing Proposal for pi tag "); }
	}
	/**
	 * Set pi.
	 *
	 * @loki.attribute.description
	 * @loki.attribute.required 	true
	 * @loki.attribute.rtexprvalue	true
	 */
	public void setPi(int pi) throws javax.servlet.jsp.JspTagException {
		// Only assigns the key and leaves commitNeeded as it was, so the start tag still prints,
		// now showing the new value.
		try { ((Proposal) findAncestorWithClass(this,Proposal.class)).setPi(pi); } catch (Exception ee) { ee.printStackTrace(); throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing Proposal for pi tag "); }
	}
}
