package edu.cyroza.loki.education;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.investigator.Investigator;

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
 * Tag bound to one loki.education row keyed by (ID, sequenceNumber). It loads the row in
 * doStartTag and, if any setter ran, writes every field back in doEndTag.
 */
public class Education extends LokiTagLibTagSupport {

	/**
	 * Set by every setter except setID and setSequenceNumber. When true, doEndTag runs the update
	 * and the string getters return "".
	 */
	boolean commitNeeded = false;
	boolean newRecord = false;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	// The actual service state
	int ID = 0;
	int sequenceNumber = 0;
	String degree = null;
	int dateStarted = 0;
	int dateAwarded = 0;
	String institution = null;
	String fieldOfStudy = null;

	public int doStartTag() throws JspException {
		try {
			// Find enclosing entities to get their context
			Investigator investigatorEntity = (Investigator) findAncestorWithClass(this, Investigator.class);
			if (investigatorEntity != null) {
				parentEntities.addElement(investigatorEntity);
			}

			// ... then, take their current keys as default
			if (investigatorEntity != null) {
				ID = investigatorEntity.getID();
			}

			// find immediately enclosing iterator
			EducationIterator educationIteratorEntity = (EducationIterator) findAncestorWithClass(this,
					EducationIterator.class);

			// The iterator is looked up after the investigator, so its keys override the
			// investigator's ID and also supply sequenceNumber.
			if (educationIteratorEntity != null) {
				ID = educationIteratorEntity.getID();
				sequenceNumber = educationIteratorEntity.getSequenceNumber();
			}

			// if not iterator, load value by pk or setup for adding new aggregated
			// value
			if (educationIteratorEntity == null && investigatorEntity == null && sequenceNumber == 0) {
				// no enclosing iterator or container entity, add new record
				sequenceNumber = Sequence.generateID();
				// Reached only with no enclosing Investigator or iterator and sequenceNumber still
				// 0. insertEntity replaces the generated number with the next number within ID.
				System.out.println("generating new Education " + sequenceNumber);
				insertEntity();
			} else { // have context, just load now
				boolean loaded = false;
				PreparedStatement statement = this.getConnection()
						.prepareStatement("select degree,date_started,date_awarded,institution,field_of_study " +
								"from loki.education where id = ? and sequence_number = ?");

				statement.setInt(1, ID);
				statement.setInt(2, sequenceNumber);
				ResultSet resultSet = statement.executeQuery();

				// A field that is already set keeps its value; the row only fills fields still
				// null, or 0 for dates. A stored date of 0 therefore counts as unset.
				while (resultSet.next()) {

					// Save these values if not already set by an override
					// from a more immediately enclosing container
					if (degree == null) { // This is the first occurrence of
											// degree field
						degree = resultSet.getString(1);
					}

					if (dateStarted == 0) { // This is the first occurrence of
											// dateStarted field
						dateStarted = resultSet.getInt(2);
					}

					if (dateAwarded == 0) { // This is the first occurrence of
											// dateAwarded field
						dateAwarded = resultSet.getInt(3);
					}

					if (institution == null) { // This is the first occurrence of
												// institution field
						institution = resultSet.getString(4);
					}

					if (fieldOfStudy == null) { // This is the first occurrence
												// of fieldOfStudy field
						fieldOfStudy = resultSet.getString(5);
					}

					loaded = true;
				}
				statement.close();

				// no matching row found, so insert a new one
				if (!loaded) {
					// No row for (ID, sequenceNumber). insertEntity picks its own sequenceNumber,
					// so the new row may not carry the number that was requested.
					insertEntity();
				}

			} // end of "else if need to load"
			return EVAL_BODY_INCLUDE;
		} catch (SQLException e) {
			e.printStackTrace();
			// Release the connection before rethrowing so a failed load does not hold it.
			this.freeConnection();
			throw new JspTagException("Error: JDBC error retrieving sequenceNumber " + sequenceNumber);
		}
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			// Write out modified entity to database if required
			if (commitNeeded) {
				PreparedStatement statement = this.getConnection()
						.prepareStatement("update loki.education set " +
								"degree = ?, date_started = ?, date_awarded = ?, institution = ?, field_of_study = ? " +
								"where id = ? and sequence_number = ?");
				statement.setString(1, degree);
				statement.setInt(2, dateStarted);
				statement.setInt(3, dateAwarded);
				statement.setString(4, institution);
				statement.setString(5, fieldOfStudy);
				statement.setInt(6, ID);
				statement.setInt(7, sequenceNumber);
				statement.executeUpdate();
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			this.freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
		// doStartTag treats null and 0 as unset, so a reused tag instance must start from these
		// values again.
		clearServiceState();
		return super.doEndTag();
	}

	// apply defaults to fields, then insert them in database
	public void insertEntity() throws JspException {
		// Sequence numbers are per ID and start at 1. With rows 1, 2 and 3 for ID 7, the new row
		// gets 4. The having clause yields no row when the ID has none, leaving 1.
		try {

			// next sequence number within this id, starting at 1
			sequenceNumber = 1;

			PreparedStatement statement = this.getConnection()
					.prepareStatement("select max(sequence_number) from loki.education " +
							"where true " +
							" and id = ? having max(sequence_number) is not null;");

			statement.setInt(1, ID);
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				sequenceNumber = resultSet.getInt(1) + 1;
			}
			statement.close();

			// default field values for the insert
			if (degree == null) {
				degree = "";
			}
			if (institution == null) {
				institution = "";
			}
			if (fieldOfStudy == null) {
				fieldOfStudy = "";
			}

			// insert into database
			PreparedStatement statement2 = this.getConnection()
					.prepareStatement("insert into loki.education(id,sequence_number,degree,date_started,date_awarded,institution,field_of_study) " +
							"values (?,?,?,?,?,?,?)");

			// Unset strings have become "" above; unset dates go in as 0.
			statement2.setInt(1, ID);
			statement2.setInt(2, sequenceNumber);
			statement2.setString(3, degree);
			statement2.setInt(4, dateStarted);
			statement2.setInt(5, dateAwarded);
			statement2.setString(6, institution);
			statement2.setString(7, fieldOfStudy);
			statement2.executeUpdate();
			statement2.close();

		} catch (SQLException e) {
			e.printStackTrace();
			this.freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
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

	public String getDegree() {
		// While a change is pending, string getters return "". The int getters always return the
		// field.
		if (commitNeeded) {
			return "";
		}
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
		commitNeeded = true;
	}

	public int getDateStarted() {
		return dateStarted;
	}

	public void setDateStarted(int dateStarted) {
		this.dateStarted = dateStarted;
		commitNeeded = true;
	}

	public int getDateAwarded() {
		return dateAwarded;
	}

	public void setDateAwarded(int dateAwarded) {
		this.dateAwarded = dateAwarded;
		commitNeeded = true;
	}

	public String getInstitution() {
		if (commitNeeded) {
			return "";
		}
		return institution;
	}

	public void setInstitution(String institution) {
		this.institution = institution;
		commitNeeded = true;
	}

	public String getFieldOfStudy() {
		if (commitNeeded) {
			return "";
		}
		return fieldOfStudy;
	}

	public void setFieldOfStudy(String fieldOfStudy) {
		this.fieldOfStudy = fieldOfStudy;
		commitNeeded = true;
	}

	// The actual service state
	private void clearServiceState() {
		// Restores exactly the unset values that doStartTag and insertEntity test for.
		ID = 0;
		sequenceNumber = 0;
		degree = null;
		dateStarted = 0;
		dateAwarded = 0;
		institution = null;
		fieldOfStudy = null;

		newRecord = false;
		commitNeeded = false;
		parentEntities = new Vector<LokiTagLibTagSupport>();
	}

	/**
	 * Standard Java serialization. A non-serializable o raises an IOException, rethrown as a
	 * JspException carrying only its message.
	 */
	public static byte[] getBytes(Object o) throws JspException {
		try {
			ByteArrayOutputStream bteOut = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(bteOut);
			objOut.writeObject(o);
			objOut.flush();
			objOut.close();
			bteOut.close();
			return bteOut.toByteArray();
		} catch (IOException e) {
			throw new JspException(e.getMessage());
		}

	}

	/**
	 * Reverses getBytes; b must hold one serialized object whose class is on the classpath.
	 */
	public static Object getObject(byte[] b) throws
			IOException, ClassNotFoundException {
		ObjectInputStream objIn = new ObjectInputStream(new ByteArrayInputStream(b));
		return objIn.readObject();
	}

}
