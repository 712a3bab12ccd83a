package edu.cyroza.loki.mentor;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.investigator.Investigator;
import edu.cyroza.loki.trainee.Trainee;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Loki: Behavioral Research Support Infrastructure
 *       Mentor entity definition.
 *
 */
public class Mentor
	extends LokiTagLibTagSupport {

	/**
	 * Only the date and text setters set this. setID and setTraineeId change the keys without
	 * setting it, so they alone never cause an UPDATE.
	 */
	boolean commitNeeded = false;		// do we need to UPDATE a find record
	boolean newRecord = false;			// are we creating a new record
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();		// if we need a parent entity
	
	int ID = 0;
	int traineeId = 0;
	int startDate = 0;
	int endDate = 0;
	String degree = null;
	String projectTitle = null;
	String supportSource = null;

	/**
	 * Generate the Mentor entity, loading or setting values as appropriate.
	 */
	public int doStartTag()
		throws JspException {
		// Keys are resolved in order. A Trainee parent supplies traineeId, an Investigator parent
		// supplies ID, and an enclosing MentorIterator overrides both with its current row.
		try {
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
				
			// we may have a list to iterate over
			MentorIterator iter = (MentorIterator)super.findAncestorWithClass(this, MentorIterator.class);
			if (iter != null) {
				ID = iter.getID();
				traineeId = iter.getTraineeId();
			}
			
			// A new row is generated only when nothing identifies the record. An ID given as an
			// attribute with no parents falls through to the id-and-trainee_id lookup below.
			if (iter == null && parent == null && investigator == null && ID == 0) {
				// we haven't been given any way to identify this record, so create a new one...
				ID = Sequence.generateID();
				System.out.println("generating new Mentor " + ID);
				insertEntity();
			} else if (iter == null && parent != null && investigator == null) {
				// we have a Trainee parent
				boolean foundIt = false;
				// With only a Trainee parent, the lookup is by trainee_id alone. Each field takes
				// the first row's value that is nonzero or non-null, and attribute values set
				// before this tag started are kept. Example: if row 1 has start_date 0 and row 2
				// has 5, startDate ends as 5.
				PreparedStatement stmt = super.getConnection().prepareStatement(
					"select id,start_date,end_date,degree,project_title,support_source" +
					" from loki.mentor" +
					" where trainee_id = ?");
				stmt.setInt(1,traineeId);
				// retrieve the mentor record and use it to hydrate this object
				ResultSet rs = stmt.executeQuery();
				while (rs.next()) {
					foundIt = true;
					if (ID == 0)
						ID = rs.getInt(1);
					if (startDate == 0)
						startDate = rs.getInt(2);
					if (endDate == 0)
						endDate = rs.getInt(3);
					if (degree == null)
						degree = rs.getString(4);
					if (projectTitle == null)
						projectTitle = rs.getString(5);
					if (supportSource == null)
						supportSource = rs.getString(6);
				}
				stmt.close();
				// if we didn't find a database record, then we will need to create one and insert it
				if (!foundIt)
					insertEntity();
			} else if (iter == null && parent == null && investigator != null) {
				// we have an Investigator parent
				boolean foundIt = false;
				// With only an Investigator parent, the lookup is by id alone, with the same
				// first-nonzero-wins filling.
				PreparedStatement stmt = super.getConnection().prepareStatement(
					"select trainee_id,start_date,end_date,degree,project_title,support_source" +
					" from loki.mentor" +
					" where id = ?");
				stmt.setInt(1,ID);
				// retrieve the mentor record and use it to hydrate this object
				ResultSet rs = stmt.executeQuery();
				while (rs.next()) {
					foundIt = true;
					if (traineeId == 0)
						traineeId = rs.getInt(1);
					if (startDate == 0)
						startDate = rs.getInt(2);
					if (endDate == 0)
						endDate = rs.getInt(3);
					if (degree == null)
						degree = rs.getString(4);
					if (projectTitle == null)
						projectTitle = rs.getString(5);
					if (supportSource == null)
						supportSource = rs.getString(6);
				}
				stmt.close();
				// if we didn't find a database record, then we will need to create one and insert it
				if (!foundIt)
					insertEntity();
			} else {
				// use the key to retrieve and hydrate or set an initial state
				boolean foundIt = false;
				// Both keys are used, and either may still be 0 here, for example an attribute ID
				// with no Trainee parent.
				PreparedStatement stmt = super.getConnection().prepareStatement(
					"select start_date,end_date,degree,project_title,support_source" +
					" from loki.mentor" +
					" where id = ? and trainee_id = ?");
				stmt.setInt(1,ID);
				stmt.setInt(2,traineeId);
				// retrieve the mentor record and use it to hydrate this object
				ResultSet rs = stmt.executeQuery();
				while (rs.next()) {
					foundIt = true;
					if (startDate == 0)
						startDate = rs.getInt(1);
					if (endDate == 0)
						endDate = rs.getInt(2);
					if (degree == null)
						degree = rs.getString(3);
					if (projectTitle == null)
						projectTitle = rs.getString(4);
					if (supportSource == null)
						supportSource = rs.getString(5);
				}
				stmt.close();
				// if we didn't find a database record, then we will need to create one and insert it
				if (!foundIt)
					insertEntity();
			}
			return EVAL_BODY_INCLUDE;
		} catch (SQLException e) {
			e.printStackTrace();
			super.freeConnection();
			throw new JspTagException("Error: JDBC error retrieving ID " + ID);
		}
	}

	/**
	 * close this Mentor 
	 */
	public int doEndTag() throws JspException {
		try {
			// The UPDATE is keyed on both id and trainee_id, so changing either key through its
			// setter redirects the write to a different row.
			if (this.commitNeeded) {
				// user has modified mentor record, so UPDATE it
				PreparedStatement stmt = super.getConnection().prepareStatement(
					"update loki.mentor set start_date = ?, end_date = ?, degree = ?, project_title = ?, support_source = ? where id = ? and trainee_id = ?");
				stmt.setInt(1,startDate);
				stmt.setInt(2,endDate);
				stmt.setString(3,degree);
				stmt.setString(4,projectTitle);
				stmt.setString(5,supportSource);
				stmt.setInt(6,ID);
				stmt.setInt(7,traineeId);
				stmt.executeUpdate();
				stmt.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			super.freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
		// On normal exit the state resets whether or not an UPDATE ran, so a reused tag instance
		// starts from zeros and nulls.
		clearServiceState();	// throw it all away!
		return super.doEndTag();
	}

	/**
	 * Insert a new mentor record.
	 */
	public void insertEntity() throws JspException {
		// Null text fields become "" before the insert, and they stay "" on this object afterward.
		try {
			// be gentle with NULL text strings...
			if (degree == null)
				degree = "";
			if (projectTitle == null)
				projectTitle = "";
			if (supportSource == null)
				supportSource = "";
			PreparedStatement stmt = super.getConnection().prepareStatement(
				"insert into loki.mentor(id,trainee_id,start_date,end_date,degree,project_title,support_source) values (?,?,?,?,?,?,?)");
			stmt.setInt(1,ID);
			stmt.setInt(2,traineeId);
			stmt.setInt(3,startDate);
			stmt.setInt(4,endDate);
			stmt.setString(5,degree);
			stmt.setString(6,projectTitle);
			stmt.setString(7,supportSource);
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
			super.freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
	}
	
	// JavaBean properties...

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

	/**
	 * Get the startDate
	 */		
	public int getStartDate() {
		return(startDate);
	}

	/**
	 * Set the startDate
	 */		
	public void setStartDate(int i) {
		startDate = i;
		// Marks the record for UPDATE in doEndTag.
		commitNeeded = true;
	}

	/**
	 * Get the endDate
	 */		
	public int getEndDate() {
		return(endDate);
	}

	/**
	 * Set the endDate
	 */		
	public void setEndDate(int i) {
		endDate = i;
		commitNeeded = true;
	}

	/**
	 * Get the degree
	 */		
	public String getDegree() {
		if (commitNeeded)
			return "";
		return(degree);
	}

	/**
	 * Set the degree
	 */		
	public void setDegree(String a) {
		degree = a;
		commitNeeded = true;
	}

	/**
	 * Get the projectTitle
	 */		
	public String getProjectTitle() {
		if (commitNeeded)
			return "";
		return(projectTitle);
	}

	/**
	 * Set the projectTitle
	 */		
	public void setProjectTitle(String a) {
		projectTitle = a;
		commitNeeded = true;
	}

	/**
	 * Get the supportSource
	 */		
	public String getSupportSource() {
		if (commitNeeded)
			return "";
		return(supportSource);
	}

	/**
	 * Set the supportSource
	 */		
	public void setSupportSource(String a) {
		supportSource = a;
		commitNeeded = true;
	}

	// internal service methods...

	/**
	 * Clear all tag state for reuse.
	 */
	private void clearServiceState() {
		// Restores the field initializers so a pooled tag instance carries nothing over to its
		// next use.
		ID = 0;
		traineeId = 0;
		startDate = 0;
		endDate = 0;
		degree = null;
		projectTitle = null;
		supportSource = null;
		newRecord = false;
		commitNeeded = false;
		parentEntities = new Vector<LokiTagLibTagSupport>();
	}

	/**
	 * getBytes
	 */
	public static byte[] getBytes(Object obj)
		throws JspException {
		try {
			// Standard Java serialization. obj must be Serializable. Any IOException is rethrown
			// as a JspException carrying only its message.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.flush();
			// Closing the object stream flushes its final bytes before toByteArray reads the
			// buffer.
			out.close();
			bos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new JspException(e.getMessage());
		}
	}
	/**
	 * getObject
	 */
	public static Object getObject(byte[] data)
		throws IOException,ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		return in.readObject();
	}



}
