/*
 * Prints or sets the prop_id key of the nearest enclosing Proposal tag. Each member turns any
 * failure, such as a missing Proposal ancestor, into a JspTagException. Nothing is printed while
 * that Proposal holds unsaved title or description changes.
 */
package edu.cyroza.loki.proposal;

import edu.cyroza.loki.LokiTagLibTagSupport;

/**
 * Description of Proposal Prop Id
 *
 * @loki.tag.class.name			prop_id
 * @loki.tag.mandatory_table   proposal
 * 
 * @loki.tag.field.column_name	prop_id
 * @loki.tag.field.type			int
 * @loki.tag.field.mandatory	false
 * @loki.tag.field.transform	xsl/lokiman/transform/body_no_root_entity.xsl 
 */
public class ProposalPropId extends LokiTagLibTagSupport{
	public int doStartTag() throws javax.servlet.jsp.JspException {
		try {
			Proposal parent = (Proposal) findAncestorWithClass(this,Proposal.class);
			if(!parent.commitNeeded) {
				// An int prints as decimal digits and needs no HTML escaping.
				pageContext.getOut().print(parent.getPropId());
			}
		} catch (Exception ee) { ee.printStackTrace(); throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing Proposal for propId tag "); }
		return (SKIP_BODY);
	}
	public int getPropId() throws javax.servlet.jsp.JspTagException {
		try { return ((Proposal) findAncestorWithClass(this,Proposal.class)).getPropId(); } catch (Exception ee) { ee.printStackTrace(); throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing Proposal for propId tag "); }
	}
	/**
	 * Set propId.
	 *
	 * @loki.attribute.description
	 * @loki.attribute.required 	true
	 * @loki.attribute.rtexprvalue	true
	 */
	public void setPropId(int propId) throws javax.servlet.jsp.JspTagException {
		// Changes only the key, not commitNeeded. If the Proposal commits later, its update
		// matches rows by this new prop_id.
		try { ((Proposal) findAncestorWithClass(this,Proposal.class)).setPropId(propId); } catch (Exception ee) { ee.printStackTrace(); throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing Proposal for propId tag "); }
	}
}
