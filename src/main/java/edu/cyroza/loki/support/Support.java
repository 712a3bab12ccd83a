/*
 * Maps one row of loki.support onto a JSP tag whose body holds nested field tags that read and
 * edit it. At start it takes keys from enclosing Biosketch, Role and SupportIterator tags, then
 * either loads the matching row to fill the fields that are still blank or inserts a new row
 * through insertEntity. Nested tags call the getters and setters while the body runs. setMode
 * marks the record dirty, and doEndTag writes the mode back only in that case and then resets
 * every field. The two static helpers turn an object into Java-serialized bytes and back.
 */
package edu.cyroza.loki.support;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.biosketch.Biosketch;
import edu.cyroza.loki.role.Role;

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

public class Support extends LokiTagLibTagSupport {

    /**
     * Set only by setMode. While it is true, getAwardNumber and getMode return "" and doEndTag
     * issues the update.
     */
    boolean commitNeeded = false;
    boolean newRecord = false;
    Vector<LokiTagLibTagSupport> parentEntities = new Vector();
    /**
     * ID, awardNumber, biosketchId and sequenceNumber together form the row key used by the
     * lookups, the update and the insert; zero or null means not yet known.
     */
    int ID = 0;
    String awardNumber = null;
    int biosketchId = 0;
    int sequenceNumber = 0;
    String mode = null;

    public int doStartTag() throws JspException {
        //collect parent data elements
        try {
            Biosketch parentBiosketch = (Biosketch) findAncestorWithClass(this, Biosketch.class);
            if (parentBiosketch != null) {
                parentEntities.addElement(parentBiosketch);
            }
            Role parentRole = (Role) findAncestorWithClass(this, Role.class);
            if (parentRole != null) {
                parentEntities.addElement(parentRole);
            }
            //assign keys from any immediate supervisors
            if (parentBiosketch != null) {
                this.ID = parentBiosketch.getID();
                this.biosketchId = parentBiosketch.getBiosketchId();
            }
            // Role is applied after Biosketch, so when both enclose this tag the Role's ID wins,
            // while biosketchId still comes from the Biosketch.
            if (parentRole != null) {
                this.ID = parentRole.getID();
                this.awardNumber = parentRole.getAwardNumber();
            }
            //collect sequence keys from supervising iterator
            SupportIterator supportIt = (SupportIterator) findAncestorWithClass(this, SupportIterator.class);
            if (supportIt != null) {
                this.ID = supportIt.getID();
                this.biosketchId = supportIt.getBiosketchId();
                this.sequenceNumber = supportIt.getSequenceNumber();
                this.awardNumber = supportIt.getAwardNumber();
            }
            // Branch choice, for example: no ancestors and no sequenceNumber attribute creates a
            // new row. A Biosketch alone looks up by id and biosketch_id, and a Role alone looks
            // up by id and award_number. Anything else goes to the full-key lookup: an iterator,
            // both parents, or a sequenceNumber attribute with no parents.
            if ((supportIt == null && parentBiosketch == null && parentRole == null) && (this.sequenceNumber == 0)) {
                //get the next available sequence number and create the table entry
                this.sequenceNumber = Sequence.generateID();
                System.out.println("generating new Support " + this.sequenceNumber);
                insertEntity();
            } else if (supportIt == null && parentBiosketch != null && parentRole == null) {
                //if we just have biosketch id, retrieve children base on that
                //and fill in the blanks
                Boolean hasData = false;
                PreparedStatement pstmt = getConnection().prepareStatement("select award_number,sequence_number,mode from loki.support where id = ? and biosketch_id = ?");
                pstmt.setInt(1, this.ID);
                pstmt.setInt(2, this.biosketchId);
                ResultSet rs = pstmt.executeQuery();
                //if there is a result override any setting not yet set
                while (rs.next()) {
                    if (this.awardNumber == null) {
                        this.awardNumber = rs.getString(1);
                    }
                    if (this.sequenceNumber == 0) {
                        this.sequenceNumber = rs.getInt(2);
                    }
                    if (this.mode == null) {
                        this.mode = rs.getString(3);
                    }
                    hasData = true;
                }
                pstmt.close();
                // With no matching row, a new one is inserted from the keys gathered so far; an
                // award number not set by attribute stays null.
                if (!hasData) {
                    //make sure we fill out fields not set by the ancestors
                    //get the sequence number and create the entity
                    insertEntity();
                }
            } else if (supportIt == null && parentBiosketch == null && parentRole != null) {
                //if we just have role id, retrieve children base on that
                //and fill in the blanks
                Boolean hasData = false;
                PreparedStatement pstmt = getConnection().prepareStatement("select biosketch_id,sequence_number,mode from loki.support where id = ? and award_number = ?");
                pstmt.setInt(1, this.ID);
                pstmt.setString(2, this.awardNumber);
                ResultSet rs = pstmt.executeQuery();
                //if there is a result override any setting not yet set
                while (rs.next()) {
                    if (this.biosketchId == 0) {
                        this.biosketchId = rs.getInt(1);
                    }
                    if (this.sequenceNumber == 0) {
                        this.sequenceNumber = rs.getInt(2);
                    }
                    if (this.mode == null) {
                        this.mode = rs.getString(3);
                    }
                    hasData = true;
                }
                pstmt.close();
                // Same as the Biosketch case: biosketchId stays 0 here unless it was set by
                // attribute, and that 0 also scopes insertEntity's max query.
                if (!hasData) {
                    //make sure we fill out fields not set by the ancestors
                    //get the sequence number and create the entity
                    insertEntity();
                }
            } else {
                //to get here, all keys have been set so we must be expecting an extisting row
                Boolean hasData = false;
                PreparedStatement pstmt = getConnection().prepareStatement("select mode from loki.support where id = ? and award_number = ? and biosketch_id = ? and sequence_number = ?");
                pstmt.setInt(1, this.ID);
                pstmt.setString(2, this.awardNumber);
                pstmt.setInt(3, this.biosketchId);
                pstmt.setInt(4, this.sequenceNumber);
                ResultSet rs = pstmt.executeQuery();
                //if there is a result override any setting not yet set
                while (rs.next()) {
                    if (this.mode == null) {
                        this.mode = rs.getString(1);
                    }
                    hasData = true;
                }
                pstmt.close();
                // insertEntity recomputes sequenceNumber, so the inserted row can carry a
                // different sequence number from the one that was just searched for.
                if (!hasData) {
                    //make sure we fill out fields not set by the ancestors
                    //get the sequence number and create the entity
                    insertEntity();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error retrieving sequenceNumber " + this.sequenceNumber);
        }
        // EVAL_BODY_INCLUDE runs the nested field tags against the fields loaded above.
        return EVAL_BODY_INCLUDE;

    }

    @Override
    public int doEndTag() throws JspException {

        try {
            // The WHERE keys use the raw awardNumber field rather than getAwardNumber, which
            // returns "" while commitNeeded is set.
            if (this.commitNeeded) {//an edit should have been made
                PreparedStatement pstmt = getConnection().prepareStatement("update loki.support set mode = ? where id = ? and award_number = ? and biosketch_id = ? and sequence_number = ?");
                pstmt.setString(1, this.mode);
                pstmt.setInt(2, this.ID);
                pstmt.setString(3, this.awardNumber);
                pstmt.setInt(4, this.biosketchId);
                pstmt.setInt(5, this.sequenceNumber);
                pstmt.executeUpdate();
                pstmt.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }
        // The reset runs whether or not an update happened, so no key is carried into the next use
        // of a pooled handler.
        clearServiceState();
        return super.doEndTag();
    }

    public void insertEntity() throws JspException {

        try {
            // The default of 1 survives only when no row matches: the HAVING clause makes the max
            // query return no row instead of one null, so the loop never runs. For example,
            // existing numbers 1, 2 and 5 for the same id and biosketch_id give 6. Numbering is
            // scoped by id and biosketch_id only, not by award number.
            this.sequenceNumber = 1;//set the default
            PreparedStatement pstmt = getConnection().prepareStatement("select max(sequence_number) from loki.support where true  and id = ? and biosketch_id = ? having max(sequence_number) is not null;");
            pstmt.setInt(1, this.ID);
            pstmt.setInt(2, this.biosketchId);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                this.sequenceNumber = rs.getInt(1) + 1;
            }
            pstmt.close();
            if (this.mode == null) {
                this.mode = "";//defaults to empty string
            }
            PreparedStatement pstmtInsert = getConnection().prepareStatement("insert into loki.support(id,award_number,biosketch_id,sequence_number,mode) values (?,?,?,?,?)");
            pstmtInsert.setInt(1, this.ID);
            pstmtInsert.setString(2, this.awardNumber);
            pstmtInsert.setInt(3, this.biosketchId);
            pstmtInsert.setInt(4, this.sequenceNumber);
            pstmtInsert.setString(5, this.mode);
            pstmtInsert.executeUpdate();
            pstmtInsert.close();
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

    public String getAwardNumber() {
        if (this.commitNeeded) {
            return ""; //projected value is out of sync with underlying data so return blank
        } else {
            return awardNumber;
        }
    }

    public void setAwardNumber(String awardNumber) {
        this.awardNumber = awardNumber;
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

    public String getMode() {
        if (this.commitNeeded) {
            return ""; //projected value is out of sync with underlying data so return blank
        } else {
            return mode;
        }
    }

    /**
     * This is the only setter that marks the record dirty. Changing the award number, the IDs or
     * the sequence number alters the in-memory keys without causing an update at doEndTag.
     */
    public void setMode(String mode) {
        this.mode = mode;
        this.commitNeeded = true;
    }

    private void clearServiceState() {
        this.ID = 0;
        this.awardNumber = null;
        this.biosketchId = 0;
        this.sequenceNumber = 0;
        this.mode = null;
        this.newRecord = false;
        this.commitNeeded = false;
        this.parentEntities = new Vector();
    }

    /**
     * Uses standard Java object serialization. A non-Serializable object graph makes writeObject
     * throw an IOException, which is rethrown as a JspException carrying only its message.
     */
    public static byte[] getBytes(Object object) throws JspException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.flush();
            oos.close();
            baos.close();
            return baos.toByteArray();
        } catch (java.io.IOException e) {
            throw new JspException(e.getMessage());
        }
    }

    /**
     * Inverse of getBytes, reading one object from the array. It throws ClassNotFoundException
     * when the class is not on the classpath and IOException for malformed or truncated data, and
     * the caller must cast the result.
     */
    public static Object getObject(byte[] raw) throws java.io.IOException,
            java.lang.ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(raw);
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }
    
}
