package edu.cyroza.loki.mentor;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;
import edu.cyroza.loki.trainee.Trainee;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Loki: Behavioral Research Support Infrastructure
 *       Use to delete Mentor records from the system.
 *
 */

public class MentorDeleter
	extends LokiTagLibBodyTagSupport {

	int ID = 0;
	int traineeId = 0;
	int startDate = 0;
	int endDate = 0;
	String degree = null;
	String projectTitle = null;
	String supportSource = null;

	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();		// if we need a parent entity

	ResultSet rs = null;
	String var = null;
	int rsCount = 0;
	

	/**
	 * Generate the MentorDeleter entity, loading or setting values as appropriate.
	 */
	public int doStartTag()
		throws JspException {
			// A Trainee parent supplies traineeId and an Investigator parent supplies ID. Either
			// overrides any attribute value set for that key.
			Trainee parent = (Trainee)super.findAncestorWithClass(this, Trainee.class);
			if (parent != null)
				parentEntities.addElement(parent);
			Investigator investigator = (Investigator)super.findAncestorWithClass(this, Investigator.class);
			if (investigator != null)
				parentEntities.addElement(investigator);
				
			if (parent != null)
				traineeId = parent.getTraineeId();
			if (investigator != null)
				ID = investigator.getID();
			// With no parent and no key attribute nothing is deleted.
			if (ID == 0 && traineeId == 0)
				return SKIP_BODY;
				
			// Each key adds a clause only when it is nonzero. The "1=1" lets every optional clause
			// begin with "and", and i advances only for clauses added, so the placeholders line
			// up. Example: ID 7 and traineeId 0 give "where 1=1 and id = ?" with 7 at index 1.
			try {
				int i = 1;
				PreparedStatement stmt = super.getConnection().prepareStatement(
					"DELETE from loki.mentor" +
					" where 1=1" +
					(ID == 0 ? "" : " and id = ?") +
					(traineeId == 0 ? "" : " and trainee_id = ?"));
				if (ID != 0)
					stmt.setInt(i++,ID);
				if (traineeId != 0)
					stmt.setInt(i++,traineeId);
				stmt.execute();
				// The delete runs at the start tag, and the body is never evaluated.
				return SKIP_BODY;
			} catch (SQLException e) {
				e.printStackTrace();
				super.freeConnection();
				throw new JspTagException("Error: JDBC error generating Mentor deleter");
			}
	}

	/*
	 * End tag for MentorDeleter.
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		// Resets the keys, parents and cursor fields so a reused instance starts from zero.
		clearServiceState();	// throw it all away!
		return super.doEndTag();
	}

	// internal service methods...

	/*
	 * Clear all tag state for reuse.
	 */
	private void clearServiceState() {
		this.ID = 0;
		this.traineeId = 0;
		this.parentEntities = new Vector<LokiTagLibTagSupport>();
		this.rs = null;
		this.var = null;
		this.rsCount = 0;
	}

	// JavaBean properties...
	
	/**
	 * Get the variable name.
	 */		
	public String getVar() {
		return(var);
	}

	/**
	 * Set the variable name.
	 */		
	public void setVar(String a) {
		var = a;
	}
	
	/**
	 * Get the ID
	 */		
	public int getID() {
		return(ID);
	}

	/**
	 * Set the ID
	 */		
	public void setID(int id) {
		ID = id;
	}

	/**
	 * Get the traineeId
	 */		
	public int getTraineeId() {
		return(traineeId);
	}

	/**
	 * Set the traineeId
	 */		
	public void setTraineeId(int a) {
		traineeId = a;
	}

}
