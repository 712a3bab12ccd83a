/*
 * Loads, creates and saves one loki.bio_honor row, keyed by id, biosketch id and sequence number,
 * and holds its start year, end year and description for nested property tags. doStartTag takes
 * the key from an enclosing Biosketch, then from an enclosing BioHonorIterator, reads the row, and
 * inserts one if it is missing. The setters mark commitNeeded; doEndTag then writes the fields
 * back with an update and clears every field for the next use. Static helpers turn an object into
 * Java-serialized bytes and back.
 */
package edu.cyroza.loki.bioHonor;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.biosketch.Biosketch;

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

public class BioHonor extends LokiTagLibTagSupport {

	// instance variables

	boolean commitNeeded = false;

	boolean newRecord = false;

	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	int ID = 0;

	int biosketchId = 0;

	int sequenceNumber = 0;

	int startYear = 0;

	int endYear = 0;

	String description = null;

	public int doStartTag() throws JspException {
		try {
			Biosketch biosketch = (Biosketch) findAncestorWithClass(this,Biosketch.class);
			if(biosketch != null)
			{
				parentEntities.addElement(biosketch);
			}
			if (biosketch != null) {
				ID = biosketch.getID();
				biosketchId = biosketch.getBiosketchId();
			}
			// Values from an enclosing iterator override those from the Biosketch, including the
			// current row's sequence number.
			BioHonorIterator iterator = (BioHonorIterator) findAncestorWithClass(this,BioHonorIterator.class);
			if(iterator != null)
			{
				ID = iterator.getID();
				sequenceNumber = iterator.getSequenceNumber();
				biosketchId = iterator.getBiosketchId();
			}
			// Only a standalone tag with no sequence number gets a generated value, and
			// insertEntity then replaces it with the next free position in the scope.
			if (iterator == null && biosketch == null && sequenceNumber == 0) {
				sequenceNumber = Sequence.generateID();
				System.out.println("generating new BioHonor " + sequenceNumber);
				insertEntity();
			} else {
				boolean found = false;
				PreparedStatement statement = getConnection().prepareStatement(
						"select start_year,end_year,description from loki.bio_honor where id = ? and biosketch_id = ? and sequence_number = ?");
				statement.setInt(1, ID);
				statement.setInt(2, biosketchId);
				statement.setInt(3, sequenceNumber);
				ResultSet rs = statement.executeQuery();
				while (rs.next()) {
					// Fields already set as attributes keep their values; only fields still at
					// their defaults (0 or null) are filled from the row.
					if (startYear == 0)
						startYear = rs.getInt(1);
					if (endYear == 0)
						endYear = rs.getInt(2);
					if (description == null)
						description = rs.getString(3);
					found = true;
				}			
				statement.close();
				// A key with no matching row gets an insert, so the tag always ends up backed by a
				// stored record, under a newly computed sequence number.
				if(found == false)
				{
					insertEntity();
				}
			}
			// The body is included so nested property tags can read and write this record before
			// doEndTag commits it.
			return(EVAL_BODY_INCLUDE);
		} catch(SQLException sqle) {
			sqle.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error retrieving sequenceNumber " + sequenceNumber);
		}
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			if (commitNeeded) {
				PreparedStatement updatePreparedStatement = getConnection()
						.prepareStatement(
								"update loki.bio_honor set start_year = ?, end_year = ?, description = ? where id = ? and biosketch_id = ? and sequence_number = ?");
				updatePreparedStatement.setInt(1, startYear);
				updatePreparedStatement.setInt(2, endYear);
				updatePreparedStatement.setString(3, description);
				updatePreparedStatement.setInt(4, ID);
				updatePreparedStatement.setInt(5, biosketchId);
				updatePreparedStatement.setInt(6, sequenceNumber);
				updatePreparedStatement.executeUpdate();
				updatePreparedStatement.close();
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
		// Runs whether or not an update was needed, because the tag instance may be reused and
		// must not carry this row's key into the next use.
		clearServiceState();
		return super.doEndTag();
	}
	
	public void insertEntity() throws JspException
	{
		try {

			// Defaults to 1 because the having clause returns no row when the scope has no honors
			// yet; with rows numbered 1 to 3 the query returns 3 and the new row gets 4.
			sequenceNumber = 1;
			String sequenceNumberStatement = "select max(sequence_number) from loki.bio_honor where true ";
			sequenceNumberStatement += " and id = ?";
			sequenceNumberStatement += " and biosketch_id = ?";
			sequenceNumberStatement += " having max(sequence_number) is not null;";
			PreparedStatement sequenceNumberPreparedStatement = getConnection().prepareStatement(sequenceNumberStatement);
			sequenceNumberPreparedStatement.setInt(1, ID);
			sequenceNumberPreparedStatement.setInt(2, biosketchId);
			ResultSet sequenceNumberResultSet = sequenceNumberPreparedStatement.executeQuery();
			while ((sequenceNumberResultSet != null) && sequenceNumberResultSet.next()) {
				sequenceNumber = sequenceNumberResultSet.getInt(1) + 1;
			}
			sequenceNumberPreparedStatement.close();

			// A missing description is stored as the empty string.
			if (description == null) {
				description = "";
			}
			PreparedStatement insertPreparedStatement = getConnection()
					.prepareStatement(
							"insert into loki.bio_honor(id,biosketch_id,sequence_number,start_year,end_year,description) values (?,?,?,?,?,?)");
			insertPreparedStatement.setInt(1, ID);
			insertPreparedStatement.setInt(2, biosketchId);
			insertPreparedStatement.setInt(3, sequenceNumber);
			insertPreparedStatement.setInt(4, startYear);
			insertPreparedStatement.setInt(5, endYear);
			insertPreparedStatement.setString(6, description);
			insertPreparedStatement.executeUpdate();
			insertPreparedStatement.close();

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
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

	public int getStartYear() {
		return this.startYear;

	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
		commitNeeded = true;
	}

	public int getEndYear() {
		return this.endYear;

	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
		commitNeeded = true;
	}

	public String getDescription() {
		// Once any setter has run, an empty string is returned instead of the pending value;
		// otherwise the loaded description is returned.
		if (commitNeeded) {
			return ("");
		} else {
			return (description);
		}
	}

	public void setDescription(String description) {
		this.description = description;
		commitNeeded = true;
	}
	
	private void clearServiceState()
	{
		ID = 0;

		biosketchId = 0;

		sequenceNumber = 0;

		startYear = 0;

		endYear = 0;

		description = null;

		newRecord = false;

		commitNeeded = false;

		parentEntities = new Vector<LokiTagLibTagSupport>();

	}

	/* Begin Object I/O */

	public static byte[] getBytes(Object obj) throws JspException {
		// Writes obj into memory with Java serialization and returns the bytes; obj and everything
		// it references must be Serializable, and an IOException surfaces as a JspException
		// carrying only its message.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			bos.close();
			return bos.toByteArray();
		} catch (IOException ioe) {
			throw new JspException(ioe.getMessage());
		}
	}

	public static Object getObject(byte[] bytes) throws IOException,
			ClassNotFoundException {
		// Reads back one object written by getBytes; the caller casts it and handles IOException
		// and ClassNotFoundException.
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bis);
		return ois.readObject();
	}

	/* End Object I/O */

}
