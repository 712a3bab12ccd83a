/*
 * Deletes loki.bio_honor rows and closes the gap they leave in the numbering. The key comes from
 * an enclosing Biosketch tag or from attributes. doStartTag runs a delete followed by a
 * renumbering update and always skips the body; doEndTag clears the key so a reused instance
 * starts empty.
 */
package edu.cyroza.loki.bioHonor;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.biosketch.Biosketch;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioHonorDeleter extends LokiTagLibBodyTagSupport {

	// instance variables

	int ID = 0;

	int sequenceNumber = 0;

	int biosketchId = 0;

	int startYear = 0;

	int endYear = 0;

	String description = null;

	// state variables

	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	ResultSet rs = null;

	String var = null;

	int rsCount = 0;

	public int doStartTag() throws JspException {
		Biosketch biosketch = (Biosketch) findAncestorWithClass(this,Biosketch.class);
		if(biosketch != null)
		{
			parentEntities.addElement(biosketch);
		}
		if (biosketch != null) {
			// The ancestor's keys replace any ID and biosketchId set as attributes; sequenceNumber
			// only ever comes from the attribute.
			ID = biosketch.getID();
			biosketchId = biosketch.getBiosketchId();
		}
		// With no biosketch and no key there is nothing to delete.
		if (ID == 0 && sequenceNumber == 0 && biosketchId == 0) return SKIP_BODY;
		try {
			int deleteIndex = 1;
			// Each zero field drops its condition, so a biosketch with no sequenceNumber deletes
			// all of its rows.
			PreparedStatement deletePreparedStatement =
				getConnection().prepareStatement("DELETE from loki.bio_honor where 1=1" +
					((ID == 0) ? "" : " and id = ?") +
					((sequenceNumber == 0) ? "" : " and sequence_number = ?") +
					((biosketchId == 0) ? "" : " and biosketch_id = ?")
				);
			if (ID != 0) deletePreparedStatement.setInt(deleteIndex++,ID);
			if (sequenceNumber != 0) deletePreparedStatement.setInt(deleteIndex++,sequenceNumber);
			if (biosketchId != 0) deletePreparedStatement.setInt(deleteIndex++,biosketchId);
			deletePreparedStatement.execute();
			
			// Rows after the deleted one move down by one: deleting 2 from rows 1 to 4 turns 3
			// into 2 and 4 into 3. With sequenceNumber 0 the test becomes greater than 0, but the
			// delete has already removed every row in that same scope.
			int updateIndex = 1;
			PreparedStatement updatePreparedStatement =
				getConnection().prepareStatement("update loki.bio_honor set sequence_number = sequence_number - 1 where 1=1" +
					((ID == 0) ? "" : " and id = ?") +
					" and sequence_number > ?" +
					((biosketchId == 0) ? "" : " and biosketch_id = ?")
				);
			if (ID != 0) updatePreparedStatement.setInt(updateIndex++,ID);
			// Always bound, unlike the optional conditions, because the greater-than test is
			// always part of the statement.
			updatePreparedStatement.setInt(updateIndex++,sequenceNumber);
			if (biosketchId != 0) updatePreparedStatement.setInt(updateIndex++,biosketchId);
			
			updatePreparedStatement.execute();
			
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			freeConnection();
			throw new JspTagException(
					"Error: JDBC error generating BioHonor deleter");
		}
		
		
			
		return SKIP_BODY;
	}
	
	@Override
	public int doEndTag() throws JspException {
		clearServiceState();	
		return super.doEndTag();
	}
	
	private void clearServiceState() {
		ID = 0;
		sequenceNumber = 0;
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
