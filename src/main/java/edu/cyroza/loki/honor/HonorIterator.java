/*
 * Walks loki.honor rows ordered by id and sequence number, exposing each row's keys to nested tags
 * such as Honor through getID and getSequenceNumber. The id filter comes from an enclosing
 * Investigator, and no filter applies when no id is given. doStartTag loads the first row,
 * doAfterBody advances, and the page attribute named by var holds the 1-based position of the
 * current row. Two static helpers count an investigator's rows.
 */
package edu.cyroza.loki.honor;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class HonorIterator extends LokiTagLibBodyTagSupport {
	int ID = 0;
	int sequenceNumber = 0;
	int startYear = 0;
	int endYear = 0;
	String description = null;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
    ResultSet rs = null;
    String var = null;
    int rsCount = 0;

	/**
	 * Borrows a connection through a throwaway instance and releases it on both paths. A
	 * non-numeric ID throws NumberFormatException, which is not converted. The count comes back as
	 * a string, for example "3".
	 */
	public static String honorCountByInvestigator(final String ID) throws JspTagException {
		int count = 0;
		HonorIterator dummy = new HonorIterator();
		try {
			PreparedStatement ps = dummy.getConnection().prepareStatement( "SELECT count(*) from loki.honor where 1=1" + " and id = ?" );
			ps.setInt(1,Integer.parseInt(ID));
			ResultSet rst = ps.executeQuery();
			if (rst.next()) {
				count = rst.getInt(1);
			}
			ps.close();
			dummy.freeConnection();
		} catch (SQLException e) {
			e.printStackTrace();
			dummy.freeConnection();
			throw new JspTagException("Error: JDBC error generating Honor iterator");
		}
		return "" + count;
	}

	public static Boolean investigatorHasHonor(final String ID) throws JspTagException {

		// True when the count is anything but "0"; each call costs one count query.
		return !honorCountByInvestigator(ID).equals("0");
	}

    public int doStartTag() throws JspException {

		Investigator investigator = (Investigator) findAncestorWithClass(this,	Investigator.class);

		if (investigator != null) {
			parentEntities.addElement( investigator );
		}
		// Without an enclosing investigator, ID keeps any value set by attribute, and zero selects
		// every row.
		if (investigator != null) {ID = investigator.getID();}

		try {
			int i = 1;
			PreparedStatement ps = getConnection().prepareStatement("SELECT id, sequence_number from loki.honor where 1=1"
					+ ((ID == 0) ? "" : " and id = ?" ) + " order by id,sequence_number");
			if (ID != 0) {ps.setInt(i++,ID);}
				this.rs = ps.executeQuery();
				// An empty result skips the body entirely.
				if (this.rs.next() == false) {
					clearServiceState();
					return SKIP_BODY;
				}
				// ID is overwritten with each row's id, which differs between rows only when no id
				// filter was applied.
				ID = rs.getInt(1);
				sequenceNumber = rs.getInt(2);
				pageContext.setAttribute( var, new Integer(++rsCount));
				return EVAL_BODY_INCLUDE;
			} catch (SQLException se) {
				se.printStackTrace();
				freeConnection();
				throw new JspTagException("Error: JDBC error generating Honor iterator");
			}
		}

    public int doAfterBody() throws JspTagException {
		try {
			if (rs.next()) {
				ID = rs.getInt(1);
				sequenceNumber = rs.getInt(2);
				pageContext.setAttribute(var,new Integer(++rsCount));
				return EVAL_BODY_AGAIN;
			}
		} catch (SQLException se) {
			se.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across Honor");
		}
		// Past the last row the state is reset and the connection freed before the loop ends.
		clearServiceState();
		freeConnection();
		return SKIP_BODY;
    }

    private void clearServiceState() {
	    ID = 0;
		sequenceNumber = 0;
	    parentEntities = new Vector<LokiTagLibTagSupport>();
		rs = null;
		var = null;
		rsCount = 0;
	}

   public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
