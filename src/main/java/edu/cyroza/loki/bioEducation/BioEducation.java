/*
 * Backs a JSP tag that binds one row of loki.bio_education to this handler's fields so nested
 * column tags can print or change them. The row is keyed by id, biosketch_id and sequence_number.
 * doStartTag takes keys from an enclosing Biosketch tag, then from an enclosing
 * BioEducationIterator, whose values override. It then reads the row, or inserts one when none
 * matches. Column setters raise commitNeeded, and doEndTag writes all five columns back in one
 * update before clearServiceState zeroes every field for this instance's next use. Two static
 * helpers turn objects into Java-serialized bytes and back.
 */
package edu.cyroza.loki.bioEducation;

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

public class BioEducation extends LokiTagLibTagSupport {
    /**
     * Raised by each of the five column setters and never by the key setters. While it is true,
     * doEndTag issues an update, the string getters return an empty string, and the nested column
     * tags print nothing.
     */
    boolean commitNeeded = false;
    boolean newRecord = false;

    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

    /**
     * Key fields, where 0 means not yet given; attribute values set before doStartTag are
     * overwritten by an enclosing Biosketch or iterator.
     */
    int ID = 0;
    int biosketchId = 0;
    int sequenceNumber = 0;

    /**
     * Null or 0 means not yet known, so a value set as an attribute before doStartTag is kept
     * instead of the stored one and later written back.
     */
    String degree = null;
    int dateStarted = 0;
    int dateAwarded = 0;
    String institution = null;
    String fieldOfStudy = null;

    public int doStartTag() throws JspException {
        try {
            // get any needed parent entities
            Biosketch biosketch = (Biosketch) findAncestorWithClass(this,Biosketch.class);


if (biosketch != null) parentEntities.addElement(biosketch);

            // get primary keys from parent entities if possible
if (biosketch != null) {
ID = biosketch.getID();
biosketchId = biosketch.getBiosketchId();
}

            // get primary keys from parent iterator if present
            BioEducationIterator iterator = (BioEducationIterator)
                findAncestorWithClass(this,BioEducationIterator.class);

// Runs after the Biosketch block, so inside an iterator its keys replace those taken from the
// Biosketch.
if (iterator != null) {
sequenceNumber = iterator.getSequenceNumber();
ID = iterator.getID();
biosketchId = iterator.getBiosketchId();
}

            // if sequenceNumber hasn't been set, then generate a new sequence number
            if (iterator == null && biosketch == null && sequenceNumber == 0) {
                sequenceNumber = Sequence.generateID();
	            System.out.println("generating new BioEducation "+sequenceNumber);

                insertEntity();
            } else {
                // read in column values from table into member variables
                boolean found = false;
                PreparedStatement ps = getConnection()
                    .prepareStatement("select degree,date_started,date_awarded,institution,field_of_study from loki.bio_education where id = ? and biosketch_id = ? and sequence_number = ?");
                ps.setInt(1, ID);
ps.setInt(2, biosketchId);
ps.setInt(3, sequenceNumber);
                ResultSet rs = ps.executeQuery();
                
                // Only fields still null or 0 take the stored value. For example, with degree set
                // as an attribute to "PhD" and "MS" stored, degree stays "PhD", and because
                // setDegree raised commitNeeded, doEndTag writes "PhD" back.
                while (rs.next()) {
                    if (degree == null) degree = rs.getString(1);
if (dateStarted == 0) dateStarted = rs.getInt(2);
if (dateAwarded == 0) dateAwarded = rs.getInt(3);
if (institution == null) institution = rs.getString(4);
if (fieldOfStudy == null) fieldOfStudy = rs.getString(5);
                    found = true;
                }
                ps.close();

                // No stored row matches these keys, so one is inserted from the current keys and
                // values.
                if (! found) {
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
            // if any setters were called, then perform an update
            if (commitNeeded) {
                PreparedStatement ps = getConnection()
                    .prepareStatement("update loki.bio_education set degree = ?, date_started = ?, date_awarded = ?, institution = ?, field_of_study = ? where id = ? and biosketch_id = ? and sequence_number = ?");
			ps.setString(1,degree);
ps.setInt(2,dateStarted);
ps.setInt(3,dateAwarded);
ps.setString(4,institution);
ps.setString(5,fieldOfStudy);
ps.setInt(6,ID);
ps.setInt(7,biosketchId);
ps.setInt(8,sequenceNumber);
                ps.executeUpdate();
                ps.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }

        // Also runs when nothing was updated, but is skipped when the update threw.
        clearServiceState();
        return super.doEndTag();

    }


    /**
     * Sets sequenceNumber to one past the highest stored for the same id and biosketch_id, then
     * inserts a row with those keys and the current values. With stored numbers 1, 2 and 5, the
     * new row gets 6. Null strings are stored as empty strings, and dates left at 0 are stored as
     * 0.
     */
    public void insertEntity() throws JspException {
        try {
            // get maximum sequenceNumber
            sequenceNumber = 1;
            PreparedStatement ps = getConnection()
                .prepareStatement("select max(sequence_number) from loki.bio_education where true "+
                " and id = ? and biosketch_id = ? having max(sequence_number) is not null;");
ps.setInt(1,ID);
ps.setInt(2,biosketchId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) sequenceNumber = rs.getInt(1)+1;
            ps.close();

if (degree == null) degree = "";

if (institution == null) institution = "";

if (fieldOfStudy == null) fieldOfStudy = "";


            PreparedStatement insertPs = getConnection()
                .prepareStatement("insert into loki.bio_education(id,biosketch_id,sequence_number,"+
			"degree,date_started,date_awarded,institution,field_of_study) "+
			"values (?,?,?,?,?,?,?,?)");
insertPs.setInt(1,ID);
insertPs.setInt(2,biosketchId);
insertPs.setInt(3,sequenceNumber);
			insertPs.setString(4,degree);
insertPs.setInt(5,dateStarted);
insertPs.setInt(6,dateAwarded);
insertPs.setString(7,institution);
insertPs.setString(8,fieldOfStudy);


            insertPs.executeUpdate();
            insertPs.close();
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

public int getBiosketchId() {
	    return biosketchId;
	}

public void setBiosketchId(int biosketchId) {
	    this.biosketchId = biosketchId;
	}

public int getSequenceNumber() {
	    return sequenceNumber;
	}

public void setSequenceNumber(int sequenceNumber) {
	    this.sequenceNumber = sequenceNumber;
	}

public String getDegree() {
        // Only the string getters mask pending changes this way; the int getters always return the
        // field.
        if (commitNeeded) return "";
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
        if (commitNeeded) return "";
	    return institution;
	}

public void setInstitution(String institution) {
	    this.institution = institution;
        commitNeeded = true;
	}

public String getFieldOfStudy() {
        if (commitNeeded) return "";
	    return fieldOfStudy;
	}

public void setFieldOfStudy(String fieldOfStudy) {
	    this.fieldOfStudy = fieldOfStudy;
        commitNeeded = true;
	}


    /**
     * Returns keys, values and flags to their unset forms, so the next start tag on this instance
     * neither reuses old keys nor keeps old values over stored ones.
     */
    private void clearServiceState() {
	    ID = 0;
biosketchId = 0;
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
     * Uses standard Java serialization. A failure such as a non-serializable object surfaces as a
     * JspException carrying only the message.
     */
    public static byte[] getBytes(Object obj) throws JspException
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            oos.writeObject(obj);

            oos.flush();
            oos.close();
            bos.close();

            return bos.toByteArray();
        }
        catch (IOException e)
        {
            throw new JspException(e.getMessage());
        }
    } 

    /**
     * Reverses getBytes; stream and class-loading errors reach the caller unchanged.
     */
    public static Object getObject(byte[] data)
        throws IOException, ClassNotFoundException
    {
        ObjectInputStream ois = 
            new ObjectInputStream(
                    new ByteArrayInputStream(data));

        return ois.readObject();
    }

}
