/*
 * Loops over education rows as a JSP body tag and exposes each row's key to nested Education tags.
 * doStartTag runs a single query for the keys, ordered by id and then sequence number, and
 * filtered to the enclosing Investigator's ID when that ID is nonzero. doAfterBody advances the
 * same ResultSet. On each pass the row's id and sequence number go into fields that
 * Education.doStartTag reads through getID and getSequenceNumber, and the row counter goes into
 * the page attribute named by var. Two static helpers count an investigator's rows, using a
 * throwaway instance only for its connection.
 */
package edu.cyroza.loki.education;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class EducationIterator extends LokiTagLibBodyTagSupport {

	// The actual service state
	int ID = 0;
	int sequenceNumber = 0;
	String degree = null;
	int dateStarted = 0;
	int dateAwarded = 0;
	String institution = null;
	String fieldOfStudy = null;

	// setup for joining across entities
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
	/**
	 * Open cursor over the selected keys, kept from doStartTag across every doAfterBody call.
	 */
	ResultSet rs = null;
	/**
	 * Name of the page attribute that receives the row counter. PageContext.setAttribute needs it
	 * to be non-null.
	 */
	String var = null;
	/**
	 * Rows handed to the body so far: 1 on the first pass, 2 on the second, and so on.
	 */
	int rsCount = 0;

	// class method returns the number of Education records of an investigator
	public static String educationCountByInvestigator(String scopeInvestigatorID)
			throws JspTagException {
		// The count stays 0 if the query returns no row.
		int cnt = 0;
		// for database access
		EducationIterator e = new EducationIterator();
		try {
			PreparedStatement statement = e.getConnection()
					.prepareStatement("SELECT count(*) from loki.education where 1=1" +
							" and id = ?");
			// A non-numeric ID throws NumberFormatException, which the SQLException handler does
			// not catch, so it propagates as is.
			statement.setInt(1, Integer.parseInt(scopeInvestigatorID));
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next()) {
				cnt = resultSet.getInt(1);
			}
			statement.close();
			e.freeConnection();
		} catch (SQLException ex) {
			ex.printStackTrace();
			e.freeConnection();
			throw new JspTagException("Error: JDBC error generating Education iterator");
		}
		// The count is returned as text, e.g. "3", or "0" when the investigator has no education
		// rows.
		return "" + cnt;
	}

	public static Boolean investigatorHasEducation(String scopeInvestigatorID)
			throws JspTagException {
		String v = educationCountByInvestigator(scopeInvestigatorID);
		// Compares the text form, so "0" gives false and any other count gives true.
		return !v.equals("0");
	}

	public int doStartTag() throws JspException {

		// Find enclosing entities to get their context
		Investigator investigatorEntity = (Investigator) findAncestorWithClass(this, Investigator.class);
		if (investigatorEntity != null) {
			parentEntities.addElement(investigatorEntity);
		}

		// ... then, take their current keys as default
		if (investigatorEntity != null) {
			ID = investigatorEntity.getID();
		}

		try {

			// Placeholders are numbered from 1 and added only when ID is nonzero. With ID 0 the
			// query has none and lists every education row.
			int parameterIndex = 1;
			PreparedStatement statement = this.getConnection()
					.prepareStatement("SELECT id, sequence_number " +
							"from loki.education where 1=1" +
							(ID == 0 ? "" : " and id = ?")
							+ " order by id,sequence_number");
			if (ID != 0)
				statement.setInt(parameterIndex++, ID);

			rs = statement.executeQuery();

			// Only the first row is taken here. Later rows are fetched in doAfterBody after each
			// body pass.
			if (rs.next()) {
				ID = rs.getInt(1);
				sequenceNumber = rs.getInt(2);
				rsCount++;
				pageContext.setAttribute(var, rsCount);

				return EVAL_BODY_INCLUDE;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			this.freeConnection();
			throw new JspTagException("Error: JDBC error generating Education iterator");
		}
		// if got no beans, don't draw children
		clearServiceState();
		// With no rows the state is cleared here, because doAfterBody, the other place that clears
		// it, does not run after SKIP_BODY.
		return SKIP_BODY;
	}

	public int doAfterBody() throws JspTagException {

		try {
			// Each call moves one row further. EVAL_BODY_AGAIN repeats the body with the new key.
			if (rs.next()) {
				ID = rs.getInt(1);
				sequenceNumber = rs.getInt(2);
				rsCount++;
				pageContext.setAttribute(var, rsCount);
				return EVAL_BODY_AGAIN;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			this.freeConnection();
			throw new JspTagException("Error: JDBC error iterating across Education");
		}

		// Clear this servlet's service state before exiting
		clearServiceState();
		// The connection is released only after the last row, once the ResultSet is no longer
		// read.
		this.freeConnection();
		return SKIP_BODY;
	}

	private void clearServiceState() {
		ID = 0;
		sequenceNumber = 0;

		// A fresh vector and a reset counter let the next use of this tag object start with an
		// empty loop.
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
