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
 * 
 * A proposal for research support. Investigators can have many
 * proposals
 *
 * @loki.tag.class.name        proposal
 *
 * @loki.tag.parent_entity     *Investigator
 *
 * @loki.tag.mandatory_table   proposal
 * @loki.tag.pk_sequence       loki.objects.id
 * @loki.tag.field.column_name pi
 * @loki.tag.field.type        int
 * @loki.tag.field.mandatory   true
 * @loki.tag.field.column_name prop_id
 * @loki.tag.field.type        int
 * @loki.tag.field.mandatory   true
 * @loki.tag.field.column_name title
 * @loki.tag.field.type        String
 * @loki.tag.field.mandatory   false
 * @loki.tag.field.column_name description
 * @loki.tag.field.type        String
 * @loki.tag.field.mandatory   false
 */
public class ProposalIterator extends LokiTagLibBodyTagSupport {
	int propId = 0;
	int pi = 0;
	String title = null;
	String description = null;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<>();
	ResultSet rs = null;
	String var = null;
	int rsCount = 0;
	
	/**
	 * Counts the proposals of one investigator.
	 */
	public static String proposalCountByInvestigator(String id) throws javax.servlet.jsp.JspTagException {
		int rowCount = 0;
		ProposalIterator proposalIterator = new ProposalIterator();
		try {
			//This is the default query we're going to make
			PreparedStatement ps;
			ps = proposalIterator.getConnection().prepareStatement(
				"SELECT count(*) " +
				"from loki.proposal " +
				"where 1=1 and pi = ?");
			ps.setInt(1,Integer.parseInt(id));
			ResultSet rs = ps.executeQuery();
			if ( rs.next() ) {
				rowCount = rs.getInt(1);
			}
			ps.close();
			proposalIterator.freeConnection();
		} catch (SQLException sqe) {
			sqe.printStackTrace();
			proposalIterator.freeConnection();
			throw new javax.servlet.jsp.JspTagException ("Error: JDBC error generating Proposal iterator"); 
		}
		return ( "" + rowCount );
	}

	public static Boolean investigatorHasProposal(String id) throws javax.servlet.jsp.JspTagException{
		// True for any count other than "0".
		return !(ProposalIterator.proposalCountByInvestigator(id).equals("0"));
	}
	/**
	 * A pi from an enclosing Investigator or the attribute restricts the query, and pi 0 lists
	 * every proposal. Rows come ordered by prop_id, then pi. An empty result skips the body
	 * entirely.
	 */
	public int doStartTag() throws JspException {
		// look for parent entities
		Investigator investigator;
		investigator = (Investigator)
			findAncestorWithClass(this,Investigator.class);
		if (investigator != null) parentEntities.addElement(investigator);
		if (investigator != null) pi = investigator.getID();

		try {
			int i = 1;
			PreparedStatement ps;
			String sql = "SELECT prop_id, pi from loki.proposal where 1=1" + (pi==0?"":" and pi = ?")  + " order by prop_id,pi";
			ps = getConnection().prepareStatement(sql);
			if (pi != 0) {ps.setInt(i++,pi);}

			rs = ps.executeQuery();
			// doStartTag
			if (! rs.next()) { clearServiceState(); return SKIP_BODY; }
			propId = rs.getInt(1);
			pi = rs.getInt(2);
			// var gets the 1-based row number, so the first row sets 1.
			pageContext.setAttribute(var, ++rsCount );
			return EVAL_BODY_INCLUDE;
		} catch (SQLException sqe) {
			sqe.printStackTrace();
			freeConnection();
			throw new javax.servlet.jsp.JspTagException ("Error: JDBC error generating Proposal iterator"); 
		}
	}

	/**
	 * Each further row reloads propId and pi and evaluates the body again. Once rows run out,
	 * state is cleared, including var, and the connection is freed.
	 */
	public int doAfterBody() throws javax.servlet.jsp.JspTagException {
		// doAfterBody
		try {
			if (rs.next()) {
				propId = rs.getInt(1);
				pi = rs.getInt(2);
				pageContext.setAttribute(var, ++rsCount );
				return EVAL_BODY_AGAIN;
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
			freeConnection();
			throw new javax.servlet.jsp.JspTagException ("Error: JDBC error iterating across Proposal"); 
		}
		clearServiceState();
		freeConnection();
		
		return SKIP_BODY;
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
	 * Var is the named variable that will contain the number of rows
	 * returned in the query.
	 *
	 * @loki.attribute.description	The name of the variable to expose to the page
	 * @loki.attribute.required 	true
	 * @loki.attribute.rtexprvalue	false
	 */
	public String getVar() {
		return var;
	}
	public void setVar(String var) {
		this.var = var;
	}
	/**
	 * 
	 * PI
	 * 
	 * @loki.attribute.description
	 * @loki.attribute.required 	false
	 * @loki.attribute.rtexprvalue	true
	 */
	public int getPi() {
		return pi;
	}
	public void setPi(int pi) {
		this.pi = pi;
	}
	/**
	 * 
	 * Prop Id
	 * 
	 * @loki.attribute.description
	 * @loki.attribute.required 	false
	 * @loki.attribute.rtexprvalue	true
	 */
	public int getPropId() {
		return propId;
	}
	public void setPropId(int propId) {
		this.propId = propId;
	}
}
