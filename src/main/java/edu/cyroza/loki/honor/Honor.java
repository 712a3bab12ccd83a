/*
 * Loads, creates and saves one row of loki.honor keyed by id and sequence_number, as a JSP tag
 * whose nested child tags read and set its fields. doStartTag takes the id from an enclosing
 * Investigator and both keys from an enclosing HonorIterator, then reads the matching row or
 * inserts a new one. The year and description setters mark commitNeeded, and doEndTag writes those
 * fields back in one update before resetting every field so the tag instance can be reused.
 */
package edu.cyroza.loki.honor;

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

public class Honor extends LokiTagLibTagSupport {
    /**
     * Set by setStartYear, setEndYear and setDescription; child tags read it directly to stop
     * printing, and doEndTag writes the row only when it is true.
     */
    boolean commitNeeded = false;

    boolean newRecord = false;
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
    
    int ID = 0;
    int sequenceNumber = 0;
    int startYear = 0;
    int endYear = 0;
    String description = null;
    

    public int doStartTag()  throws JspException {
    	try {

			Investigator investigator = (Investigator) findAncestorWithClass( this, Investigator.class );

			if (investigator != null) {
				parentEntities.addElement( investigator );
			}
			if (investigator != null) {
				ID = investigator.getID();
			}
			// An enclosing iterator wins over the investigator, supplying both the id and the
			// sequence number of its current row.
			HonorIterator iterator = (HonorIterator) findAncestorWithClass( this,HonorIterator.class);
			if (iterator != null) {
				ID = iterator.getID();
				sequenceNumber = iterator.getSequenceNumber();
			}
			// Only a tag with no enclosing Investigator or HonorIterator and no sequence number
			// skips the lookup and inserts directly; any other combination looks the row up first.
			if (((iterator == null) && (investigator == null)) && (sequenceNumber == 0)) {
				sequenceNumber = Sequence.generateID();
				System.out.println("generating new Honor "+sequenceNumber);
				insertEntity();
			} else {
				boolean found = false;
				PreparedStatement ps = getConnection().prepareStatement("select start_year,end_year,description from loki.honor where id = ? and sequence_number = ?");
				ps.setInt(1, ID);
				ps.setInt(2, sequenceNumber);
				ResultSet rst = ps.executeQuery();
				while (rst.next()) {
					// Each field is taken from the row only while it still holds its default, so a
					// value already given by attribute is kept and later written back.
					if (startYear == 0) {
						startYear = rst.getInt(1);
					}
					if (endYear == 0) {
						endYear = rst.getInt(2);
					}
					if (description == null) {
						description = rst.getString(3);
					}
					found = true;
				}
				ps.close();
				// A key pair with no stored row gets a fresh row, with its sequence number
				// recomputed by insertEntity.
				if (!found) {
					insertEntity();
				}
			}
			return EVAL_BODY_INCLUDE;
		} catch (SQLException e) {
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error retrieving sequenceNumber " + sequenceNumber);
		}
	}

    public int doEndTag() throws JspException {
			try {
				if (commitNeeded) {
					PreparedStatement ps = getConnection().prepareStatement("update loki.honor set start_year = ?, end_year = ?, description = ? where id = ? and sequence_number = ?");
					ps.setInt(1, startYear);
					ps.setInt(2, endYear);
					ps.setString(3,description);
					ps.setInt(4,ID);
					ps.setInt(5,sequenceNumber);
					ps.executeUpdate();
					ps.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				freeConnection();
				throw new JspTagException("Error: IOException while writing to the user");
			}
			// Runs after the update so every field, including commitNeeded, is back at its default
			// before a container reuses this instance.
			clearServiceState();
			return super.doEndTag();
    }

    /**
     * Always replaces sequenceNumber with one more than the highest stored for this id, so a value
     * set earlier is not kept; for example, existing rows 1, 2 and 3 give 4.
     */
    public void insertEntity() throws JspException{
			try {
				sequenceNumber = 1;
				// The HAVING clause yields no row when the id has none, so the loop never runs and
				// sequenceNumber stays 1.
				PreparedStatement ps = getConnection().prepareStatement("select max(sequence_number) from loki.honor where true  and id = ? having max(sequence_number) is not null;");
				ps.setInt(1, ID);
				ResultSet rst = ps.executeQuery();
				while (rst.next()) {
					sequenceNumber = rst.getInt(1) + 1;
				}
				ps.close();
				if (description == null) {description = "";}
				PreparedStatement ps2 = getConnection().prepareStatement("insert into loki.honor(id,sequence_number,start_year,end_year,description) values (?,?,?,?,?)");
				ps2.setInt(1, ID);
				ps2.setInt(2, sequenceNumber);
				ps2.setInt(3, startYear);
				ps2.setInt(4, endYear);
				ps2.setString(5, description);
				ps2.executeUpdate();
				ps2.close();
			} catch (SQLException e) {
				e.printStackTrace();
				freeConnection();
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

	public int getStartYear() {
		return startYear;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
		commitNeeded = true;
	}

	public int getEndYear() {
		return endYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
		commitNeeded = true;
	}

	/**
	 * While changes are pending this returns an empty string instead of the stored text.
	 */
	public String getDescription() {
		if (commitNeeded) { return "";}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		commitNeeded = true;
	}

	private void clearServiceState() {
	    ID = 0;
		sequenceNumber = 0;
		startYear = 0;
		endYear = 0;
		description = null;
		newRecord = false;
	    commitNeeded = false;
	    parentEntities = new Vector<LokiTagLibTagSupport>();
	}

	/**
	 * Uses Java object serialization, so obj and everything it reaches must be Serializable; any
	 * IOException is rethrown as a JspException carrying only its message.
	 */
	public static byte[] getBytes(final Object obj) throws JspException {
		try {
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			bos.close();
			return bos.toByteArray();
		} catch (final IOException ex) {
			throw new JspException(ex.getMessage());
		}
	}

	/**
	 * Reverses getBytes; the caller casts the result and handles a class that cannot be found as
	 * ClassNotFoundException.
	 */
	public static Object getObject(final byte[] bytes) throws IOException, ClassNotFoundException  {
		return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
	}
}
