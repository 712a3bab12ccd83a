package edu.cyroza.loki.proposal;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;

/**
 * Delete proposals from the proposal() table.
 *
 * @loki.tag.class.name        proposal_deleter
 *
 * @loki.tag.parent_entity *Investigator
 *
 */
public class ProposalDeleter extends LokiTagLibBodyTagSupport {

	int propId = 0;
	int pi = 0;
	String title = null;
	String description = null;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<>();
	ResultSet rs = null;
	String var = null;
	int rsCount = 0;

	/**
	 * The delete filters only on nonzero keys, and an enclosing Investigator supplies pi. With
	 * both keys 0 nothing is deleted.
	 */
	public int doStartTag() throws JspException {
		// look for parent entities
		Investigator investigator;
		investigator = (Investigator)
			findAncestorWithClass(this,Investigator.class);
		if (investigator != null) parentEntities.addElement(investigator);
		if (investigator != null) pi = investigator.getID();
		if (propId == 0 && pi == 0) return SKIP_BODY;

		try {
			int i = 1;
			// Placeholders are bound in the order their clauses are appended, and i tracks the
			// position. For propId=5, pi=0 the result is "... where 1=1 and prop_id = ?" with 5
			// bound at 1.
			PreparedStatement ps = getConnection().prepareStatement("DELETE from loki.proposal where 1=1" + (propId==0?"":" and prop_id = ?") + (pi==0?"":" and pi = ?"));
			if (propId != 0) ps.setInt(i++,propId);
			if (pi != 0) ps.setInt(i++,pi);
			ps.execute();
		} catch (SQLException sqe) {
			sqe.printStackTrace();
			freeConnection();
			throw new javax.servlet.jsp.JspTagException ("Error: JDBC error generating Proposal deleter"); 
		}
		// The body is never evaluated.
		return SKIP_BODY;
	}

	/**
	 * Resets keys, var and the counter so a reused instance deletes nothing left over.
	 */
	public int doEndTag() throws JspException { 
		clearServiceState();
		return super.doEndTag();
	}

	private void clearServiceState() {
		propId = 0;
		pi = 0;
		parentEntities = new Vector<>();
		rs = null;
		var = null;
		rsCount = 0;
	}

	/**
	 * Name of the page variable given to the tag.
   *
	 * @loki.attribute.description	The name of the variable to expose to the page
	 * @loki.attribute.required 	true
	 * @loki.attribute.rtexprvalue	false
   * 
	 * @loki.tag.field.column_name		none
	 * @loki.tag.field.mandatory			false
	 */
	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	/**
	 * PI of the proposals to delete; pi is the foreign key
	 * from proposal to Investigator.
   *
	 * @loki.attribute.description	Foreign key to Investigator
	 * @loki.attribute.required 	false
	 * @loki.attribute.rtexprvalue	true
   * 
	 * @loki.tag.field.column_name pi
	 * @loki.tag.field.type        int
	 * @loki.tag.field.mandatory   false
	 */
	public int getPi() {
		return pi;
	}
	public void setPi(int pi) {
		this.pi = pi;
	}

	/**
	 * Prop Id of the proposal to delete.
   *
	 * @loki.attribute.description	The Prop Id for that entity
	 * @loki.attribute.required 	false
	 * @loki.attribute.rtexprvalue	true
   * 
	 * @loki.tag.field.column_name prop_id
	 * @loki.tag.field.type        int
	 * @loki.tag.field.mandatory   true
	 */
	public int getPropId() {
		return propId;
	}
	public void setPropId(int propId) {
		this.propId = propId;
	}
}
