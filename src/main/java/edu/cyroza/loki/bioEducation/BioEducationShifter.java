/*
 * Swaps the sequence numbers of two loki.bio_education rows to reorder entries. sequenceNumber and
 * newNumber come from tag attributes, and the id and biosketch id come from an enclosing Biosketch
 * tag when there is one. All the work happens in doStartTag as three updates, and the body is
 * always skipped. doEndTag resets the fields so the next use starts from zero.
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

public class BioEducationShifter extends LokiTagLibBodyTagSupport {
	
	// instance variables

	int sequenceNumber = 0;

	int ID = 0;

	int biosketchId = 0;

	/**
	 * The position whose row trades places with the row at sequenceNumber.
	 */
	int newNumber = 0;
	
	// state variables

	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	ResultSet rs = null;

	String var = null;

	int rsCount = 0;

	// swaps the rows numbered sequenceNumber and newNumber, using -1 as a temporary number
	public int doStartTag() throws JspException {
		Biosketch biosketch = (Biosketch) findAncestorWithClass(this, Biosketch.class);
		if (biosketch != null) {
			parentEntities.addElement(biosketch);
		}
		// The ancestor's keys win over ID and biosketchId set as attributes; a zero key leaves its
		// condition out, which widens each update to every row with that sequence number.
		if (biosketch != null) {
			ID = biosketch.getID();
			biosketchId = biosketch.getBiosketchId();
		}
		try {
			// Parking must come first: if the rows at newNumber moved straight to sequenceNumber,
			// both groups would share one number and could not be told apart. For sequenceNumber 2
			// and newNumber 3, row 2 becomes -1, row 3 becomes 2, then -1 becomes 3.
			int parkIndex = 1;
			PreparedStatement parkPreparedStatement = getConnection()
					.prepareStatement(
							"update loki.bio_education set sequence_number = -1 where 1=1 and sequence_number = ?"
									+ ((ID == 0) ? "" : " and id = ?")
									+ ((biosketchId == 0) ? "" : " and biosketch_id = ?"));
			parkPreparedStatement.setInt(parkIndex++, sequenceNumber);
			if (ID != 0)
				parkPreparedStatement.setInt(parkIndex++, ID);
			if (biosketchId != 0)
				parkPreparedStatement.setInt(parkIndex++, biosketchId);
			
			parkPreparedStatement.execute();
			
			int updateIndex = 1;
			PreparedStatement updatePreparedStatement = getConnection()
			.prepareStatement(
					"update loki.bio_education set sequence_number = ? where 1=1 and sequence_number = ?"
							+ ((ID == 0) ? "" : " and id = ?")
							+ ((biosketchId == 0) ? "" : " and biosketch_id = ?"));
			updatePreparedStatement.setInt(updateIndex++, sequenceNumber);
			updatePreparedStatement.setInt(updateIndex++, newNumber);
			if (ID != 0)
				updatePreparedStatement.setInt(updateIndex++, ID);
			if (biosketchId != 0)
				updatePreparedStatement.setInt(updateIndex++, biosketchId);
			
			updatePreparedStatement.execute();
			
			// Every row in the scope that holds -1 at this point ends up at newNumber.
			int updateIndex2 = 1;
			PreparedStatement updatePreparedStatement2 = getConnection()
			.prepareStatement(
					"update loki.bio_education set sequence_number = ? where 1=1 and sequence_number = -1"
							+ ((ID == 0) ? "" : " and id = ?")
							+ ((biosketchId == 0) ? "" : " and biosketch_id = ?"));
			
			updatePreparedStatement2.setInt(updateIndex2++, newNumber);
			if (ID != 0)
				updatePreparedStatement2.setInt(updateIndex2++, ID);
			if (biosketchId != 0)
				updatePreparedStatement2.setInt(updateIndex2++, biosketchId);
			
			updatePreparedStatement2.execute();

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			freeConnection();
			throw new JspTagException(
					"Error: JDBC error generating BioEducation deleter");
		}

		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		clearServiceState();
		return super.doEndTag();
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

	public int getNewNumber() {
		return this.newNumber;
	}

	public void setNewNumber(int newNumber) {
		this.newNumber = newNumber;
	}

}
