/*
 * Runs a JSP body once for each row of loki.bio_education, in sequence-number order. Nested tags
 * read each row's sequence number, id and biosketch id through the getters, and the page attribute
 * named by var holds a 1-based row counter. doStartTag takes the key from an enclosing Biosketch
 * tag or from the tag attributes, runs the query and loads the first row. doAfterBody advances the
 * same open ResultSet until it runs out, then resets the fields and releases the connection. Two
 * static helpers count matching rows without needing a tag instance.
 */
package edu.cyroza.loki.bioEducation;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.biosketch.Biosketch;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioEducationIterator extends LokiTagLibBodyTagSupport {

	// instance variables
	
	int sequenceNumber = 0;

	int ID = 0;

	int biosketchId = 0;

	String degree = null;

	int dateStarted = 0;

	int dateAwarded = 0;

	String institution = null;

	String fieldOfStudy = null;

	// state variables

	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	ResultSet rs = null;

	String var = null;

	/**
	 * Counts the rows handed to the body so far, so the page attribute is 1 for the first row, 2
	 * for the second, and so on.
	 */
	int rsCount = 0;

	public static String bioEducationCountByBiosketch(String id, String biosketchId) throws JspTagException {
		int result = 0;
		// A fresh instance is created only to borrow a connection, which is released on both the
		// success path and the SQL error path.
		BioEducationIterator bioEducationIterator = new BioEducationIterator();
		try {
			PreparedStatement statement = bioEducationIterator.getConnection().prepareStatement(
					"SELECT count(*) from loki.bio_education where 1=1 and id = ? and biosketch_id = ?");
			// A non-numeric argument makes Integer.parseInt throw NumberFormatException, which
			// passes through because only SQLException is caught here.
			statement.setInt(1, Integer.parseInt(id));
			statement.setInt(2, Integer.parseInt(biosketchId));
			ResultSet rs = statement.executeQuery();
			if (rs.next()) {
				result = rs.getInt(1);
			}
			statement.close();
			bioEducationIterator.freeConnection();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			bioEducationIterator.freeConnection();
			throw new JspTagException(
					"Error: JDBC error generating BioEducation iterator");
		}
		// The count is returned as a decimal string, e.g. 3 becomes "3".
		return result + "";
	}
	
	public static Boolean biosketchHasBioEducation(String id, String biosketchId) throws JspTagException
	{
		// True for any count other than zero; this relies on the count method returning exactly
		// "0" when no row matches.
		return !bioEducationCountByBiosketch(id,biosketchId).equals("0");
	}

	public int doStartTag() throws JspException {
		Biosketch biosketch = (Biosketch) findAncestorWithClass(this,
				Biosketch.class);
		if (biosketch != null) {
			parentEntities.addElement(biosketch);
		}
		// An enclosing Biosketch replaces any ID and biosketchId that were set as attributes.
		if (biosketch != null) {
			ID = biosketch.getID();
			biosketchId = biosketch.getBiosketchId();
		}
		try {
			int qsIndex = 1;
			// A zero key leaves its condition out, so with both keys zero every row in the table
			// is listed; placeholders are bound in the same order the conditions are appended.
			PreparedStatement statement = getConnection().prepareStatement(
					"SELECT sequence_number, id, biosketch_id from loki.bio_education where 1=1"
							+ ((ID == 0) ? "" : " and id = ?")
							+ ((biosketchId == 0) ? "" : " and biosketch_id = ?")
							+ " order by sequence_number,id,biosketch_id");
			if (ID != 0)
				statement.setInt(qsIndex++, ID);
			if (biosketchId != 0)
				statement.setInt(qsIndex++, biosketchId);
			rs = statement.executeQuery();
			// With no rows the body is skipped and the state is reset, so doAfterBody is never
			// reached.
			if (rs.next()) {
				sequenceNumber = rs.getInt(1);
				ID = rs.getInt(2);
				biosketchId = rs.getInt(3);
			} else
				{ clearServiceState(); return SKIP_BODY; }
			pageContext.setAttribute(var, ++rsCount);
			return EVAL_BODY_INCLUDE;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			freeConnection();
			throw new JspTagException(
					"Error: JDBC error generating BioEducation iterator");
		}
	}

	/**
	 * The ResultSet must stay open between calls, which is why it is kept in rs and the connection
	 * is freed only once the rows run out.
	 */
	public int doAfterBody() throws JspTagException {
		try {
			if (rs.next()) {
				sequenceNumber = rs.getInt(1);
				ID = rs.getInt(2);
				biosketchId = rs.getInt(3);
				pageContext.setAttribute(var, ++rsCount);
				return EVAL_BODY_AGAIN;
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			freeConnection();
			throw new JspTagException(
					"Error: JDBC error iterating across BioEducation");
		}
		clearServiceState();
		freeConnection();
		return SKIP_BODY;
	}

	private void clearServiceState() {
		sequenceNumber = 0;
		ID = 0;
		biosketchId = 0;
		parentEntities = new Vector<LokiTagLibTagSupport>();
		rs = null;
		var = null;
		rsCount = 0;
	}

	public String getVar() {
		return this.var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public int getID() {
		return this.ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public int getBiosketchId() {
		return this.biosketchId;
	}

	public void setBiosketchId(int biosketchId) {
		this.biosketchId = biosketchId;
	}

	public int getSequenceNumber() {
		return this.sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

}
