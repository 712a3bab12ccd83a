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
 *       Use to iterate Mentor entities for a given Trainee id,
 *       entity parent.
 *
 */

public class MentorIterator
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
	 * An instance is created only to obtain a connection. The result is the count as a decimal
	 * string, and "0" when there are no matches. A non-numeric trainee_id throws
	 * NumberFormatException, which is not caught here.
	 */
	public static String mentorCountByTrainee(String trainee_id)
		throws JspTagException {
		int count = 0;
		MentorIterator mi = new MentorIterator();
		try {
			PreparedStatement stmt = mi.getConnection().prepareStatement(
				"SELECT count(*) from loki.mentor" +
				" where 1=1 and trainee_id = ?");
			stmt.setInt(1,Integer.parseInt(trainee_id));
			ResultSet rs = stmt.executeQuery();
			// only return the count for the first returned record
			if (rs.next()) {
				count = rs.getInt(1);
			}
			stmt.close();
			mi.freeConnection();
		} catch (SQLException e) {
			e.printStackTrace();
			mi.freeConnection();
			throw new JspTagException("Error: JDBC error generating Mentor iterator");
		}
		return("" + count);
	}
	// static method
	public static Boolean traineeHasMentor(String trainee_id)
		throws JspTagException {
		// True for any count other than "0".
		String count = mentorCountByTrainee(trainee_id);
		return(!count.equals("0"));
	}
	
	public static String mentorCountByInvestigator(String id)
		throws JspTagException {
		int count = 0;
		MentorIterator mi = new MentorIterator();
		try {
			PreparedStatement stmt = mi.getConnection().prepareStatement(
				"SELECT count(*) from loki.mentor" +
				" where 1=1 and id = ?");
			stmt.setInt(1,Integer.parseInt(id));
			ResultSet rs = stmt.executeQuery();
			// only return the count for the first returned record
			if (rs.next()) {
				count = rs.getInt(1);
			}
			stmt.close();
			mi.freeConnection();
		} catch (SQLException e) {
			e.printStackTrace();
			mi.freeConnection();
			throw new JspTagException("Error: JDBC error generating Mentor iterator");
		}
		return("" + count);
	}
	// static method
	public static Boolean investigatorHasMentor(String id)
		throws JspTagException {
		String count = mentorCountByInvestigator(id);
		return(!count.equals("0"));
	}
	
	/**
	 * Matches only rows having both keys. Each argument must parse as an int.
	 */
	public static Boolean traineeInvestigatorExists(String traineeId, String investigatorId)
		throws JspTagException {
		int count = 0;
		MentorIterator mi = new MentorIterator();
		try {
			PreparedStatement stmt = mi.getConnection().prepareStatement(
				"SELECT count(*) from loki.mentor" +
				" where 1=1 and trainee_id = ? and id = ?");
			stmt.setInt(1,Integer.parseInt(traineeId));
			stmt.setInt(2,Integer.parseInt(investigatorId));
			ResultSet rs = stmt.executeQuery();
			// only return the count for the first returned record
			if (rs.next()) {
				count = rs.getInt(1);
			}
			stmt.close();
			mi.freeConnection();
			if (count > 0)
				return true;
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			mi.freeConnection();
			throw new JspTagException("Error: JDBC error generating Mentor iterator");
		}
	}
	
	/**
	 * Generate the MentorIterator entity, loading or setting values as appropriate.
	 */
	public int doStartTag()
		throws JspException {
			// A Trainee parent supplies traineeId and an Investigator parent supplies ID. A key
			// left at 0 does not filter the query.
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
				
			try {
				int i = 1;
				// Clauses are appended trainee_id first and then id, and the setInt calls below
				// follow the same order. Ordering by id and then trainee_id gives a stable row
				// sequence.
				PreparedStatement stmt = super.getConnection().prepareStatement(
					"SELECT id, trainee_id from loki.mentor" +
					" where 1=1" +
					(traineeId == 0 ? "" : " and trainee_id = ?") +
					(ID == 0 ? "" : " and id = ?") +
					" order by id,trainee_id");
				if (traineeId != 0)
					stmt.setInt(i++,traineeId);
				if (ID != 0)
					stmt.setInt(i++,ID);
				rs = stmt.executeQuery();
				// only return body start if there is a first element
				if (rs.next()) {
					// The current row's keys are stored in these fields, where nested Mentor tags
					// read them through getID and getTraineeId.
					ID = rs.getInt(1);
					traineeId = rs.getInt(2);
					// expose the current row number as a page variable
					pageContext.setAttribute(var, ++rsCount);
					return EVAL_BODY_INCLUDE;
				} else {
					clearServiceState();
					return SKIP_BODY;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				super.freeConnection();
				throw new JspTagException("Error: JDBC error generating Mentor iterator");
			}
	}

	/*
	 * Look for more records to iterate and evaluate the body again if there are, otherwise clean up and skip body
	 * @see javax.servlet.jsp.tagext.Tag#doAfterBody()
	 */
	public int doAfterBody() throws JspTagException {
		try {
			// Each later row replaces the keys and bumps the row number before the body runs
			// again.
			if (rs.next()) {
				ID = rs.getInt(1);
				traineeId = rs.getInt(2);
				// expose the current row number as a page variable
				pageContext.setAttribute(var, ++rsCount);
				return EVAL_BODY_AGAIN;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			super.freeConnection();
			throw new JspTagException("Error: JDBC error iterating across Mentor");
		}
		// The state is reset and the connection released only after the last row has been read.
		clearServiceState();	// throw it all away!
		super.freeConnection();
		return SKIP_BODY;
	}

	// internal service methods...

	/**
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
	 * Set the iterator variable name.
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
