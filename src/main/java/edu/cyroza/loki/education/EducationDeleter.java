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

/**
 * Deletes loki.education rows as soon as the tag starts, then renumbers the remaining rows of the
 * ID. The keys come from setID and setSequenceNumber, but an enclosing Investigator's ID overrides
 * setID.
 */
public class EducationDeleter extends LokiTagLibBodyTagSupport {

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
	ResultSet rs = null;
	String var = null;
	int rsCount = 0;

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
		// With no investigator, no ID and no sequence number there is nothing to delete.
		if (ID == 0 && sequenceNumber == 0) {
			return SKIP_BODY;
		}

		try {

			int parameterIndex = 1;
			// A key of 0 adds no filter. ID alone removes every row of that ID.
			PreparedStatement statement = this.getConnection()
					.prepareStatement("DELETE from loki.education where 1=1" +
							(ID == 0 ? "" : " and id = ?") +
							(sequenceNumber == 0 ? "" : " and sequence_number = ?"));
			if (ID != 0) {
				statement.setInt(parameterIndex++, ID);
			}
			if (sequenceNumber != 0) {
				statement.setInt(parameterIndex++, sequenceNumber);
			}
			statement.execute();

			// close the gap left in the sequence numbers
			parameterIndex = 1;
			// Shifts later rows down to close the gap. Deleting 2 from rows 1 to 4 of ID 7 turns 3
			// and 4 into 2 and 3.
			PreparedStatement statement2 = this.getConnection()
					.prepareStatement("update loki.education set sequence_number = sequence_number - 1 where 1=1" +
							(ID == 0 ? "" : " and id = ?") + " and sequence_number > ?");
			if (ID != 0) {
				statement2.setInt(parameterIndex++, ID);
			}
			// Always bound, since the sequence_number clause is always present in this statement.
			statement2.setInt(parameterIndex++, sequenceNumber);
			statement2.execute();

		} catch (SQLException e) {
			e.printStackTrace();
			this.freeConnection();
			throw new JspTagException("Error: JDBC error generating Education deleter");
		}
		// The tag has no body to evaluate; the deletion already happened.
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		// Reset keys so a reused instance does not delete with old values.
		clearServiceState();
		return super.doEndTag();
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
