/*
 * Swaps the positions of two support rows in loki.support, optionally limited to the enclosing
 * Biosketch's ID and biosketch id and the enclosing Role's ID and award number. doStartTag does
 * all the work in three updates: rows at sequenceNumber are parked at -1, rows at newNumber take
 * sequenceNumber, and the parked rows take newNumber. The body is never evaluated. doEndTag resets
 * the filters so the tag can be reused.
 */
package edu.cyroza.loki.support;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.biosketch.Biosketch;
import edu.cyroza.loki.role.Role;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 *	Shift the sequence number of a set of supports around an arbitrary one
 *	including, optionally, a Biosketch id and Role award
 */
public class SupportShifter extends LokiTagLibBodyTagSupport {

 	/**
 	 * ID, biosketchId and awardNumber act as row filters; zero or null drops that clause from
 	 * every update, widening it to all rows.
 	 */
 	int ID = 0;
 	int biosketchId = 0;
 	int sequenceNumber = 0;
 	String awardNumber = null;
 	/**
 	 * Target position; the rows found here trade places with those at sequenceNumber.
 	 */
 	int newNumber = 0;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	ResultSet rs = null;

	String var = null;

 	int rsCount = 0;

	public SupportShifter() { }

	public int doStartTag() throws JspException {

		Biosketch bio = (Biosketch)findAncestorWithClass(this, Biosketch.class);
		if (bio != null) parentEntities.addElement(bio);

		Role rl
			= (Role)findAncestorWithClass(this, Role.class);
		if (rl != null) parentEntities.addElement(rl);

        if(bio != null) {
        	ID = bio.getID();
        	biosketchId = bio.getBiosketchId();
        }

        // Role is read after Biosketch, so when both enclose the tag, the Role's ID replaces the
        // Biosketch's ID.
        if(rl != null) {
            ID = rl.getID();
            awardNumber = rl.getAwardNumber();
        }

		// Example: with sequenceNumber 2 and newNumber 5, rows at 2 become -1, rows at 5 become 2,
		// then rows at -1 become 5.
		try {
// negate the supports we're going to move out of range
			PreparedStatement rsStat
         		=getConnection().prepareStatement("update loki.support"
         		+ " set sequence_number = -1"
				+ " where 1=1"
				+ (ID == 0 ? "" : " and id = ?")
				+ (biosketchId == 0 ? "" : " and biosketch_id = ?")
				+ " and sequence_number = ?"
				+ (awardNumber == null ? "" : " and award_number = ?")
				);

			// The counter binds values in the same order the optional clauses were appended, so
			// each index matches its placeholder.
			int i = 1;
        	if (ID != 0) rsStat.setInt(i++, ID);
			if (biosketchId != 0) rsStat.setInt(i++, biosketchId);
			rsStat.setInt(i++, sequenceNumber);
			if (awardNumber != null) rsStat.setString(i++, awardNumber);

			rsStat.execute();

// move something into the missing number
			PreparedStatement rsStat2
         		=getConnection().prepareStatement("update loki.support"
         		+ " set sequence_number = ?"
				+ " where 1=1"
				+ (ID == 0 ? "" : " and id = ?")
				+ (biosketchId == 0 ? "" : " and biosketch_id = ?")
				+ " and sequence_number = ?"
				+ (awardNumber == null ? "" : " and award_number = ?")
				);

			int j = 1;
			rsStat2.setInt(j++, sequenceNumber);
        	if (ID != 0) rsStat2.setInt(j++, ID);
			if (biosketchId != 0) rsStat2.setInt(j++, biosketchId);
			// Here newNumber selects the rows and sequenceNumber, bound first, is the value they
			// receive.
			rsStat2.setInt(j++, newNumber);
			if (awardNumber != null) rsStat2.setString(j++, awardNumber);

			rsStat2.execute();

// move the catspaw up
			PreparedStatement rsStat3
         		=getConnection().prepareStatement("update loki.support"
         		+ " set sequence_number = ?"
				+ " where 1=1"
				+ (ID == 0 ? "" : " and id = ?")
				+ (biosketchId == 0 ? "" : " and biosketch_id = ?")
				+ " and sequence_number = -1"
				+ (awardNumber == null ? "" : " and award_number = ?")
				);

			int k = 1;
			rsStat3.setInt(k++, newNumber);
        	if (ID != 0) rsStat3.setInt(k++, ID);
			if (biosketchId != 0) rsStat3.setInt(k++, biosketchId);
			if (awardNumber != null) rsStat3.setString(k++, awardNumber);

			// Every matching row holding -1 moves to newNumber, so this relies on no row in the
			// filtered set already sitting at -1.
			rsStat3.execute();

		} catch(SQLException e) {
			e.printStackTrace();
			// The connection is released before the error propagates, since doEndTag may not run.
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Support deleter");
		}

        return SKIP_BODY;

	}

	public int doEndTag() throws JspException {

    	// Filters are cleared before the container reuses this instance, so a later tag does not
    	// inherit them.
    	clearServiceState();
		return super.doEndTag();

	}

	private void clearServiceState() {

		ID = 0;
 		biosketchId = 0;
 		sequenceNumber = 0;
 		awardNumber = null;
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

    public int getID() { return ID; }
    public void setID(int val) { ID = val; }

    public String getAwardNumber() { return awardNumber; }
    public void setAwardNumber(String val) { awardNumber = val; }

    public int getBiosketchId() { return biosketchId; }
    public void setBiosketchId(int val) { biosketchId = val; }

    public int getSequenceNumber() { return sequenceNumber; }
    public void setSequenceNumber(int val) { sequenceNumber = val; }

    public int getNewNumber() { return newNumber; }
    public void setNewNumber(int val) { newNumber = val; }

}

/* end class */
