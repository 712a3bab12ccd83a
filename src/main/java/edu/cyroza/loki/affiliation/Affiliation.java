/*
 * Tag handler that makes sure a loki.affiliation row exists for a four-part key (pi, propId, ID,
 * biosketchId) and makes that key available to nested tags. doStartTag gathers key values from
 * attributes, from enclosing Investigator, Biosketch and Invitation tags, and from an enclosing
 * AffiliationIterator. It then either looks up an existing row and fills in zero keys from it, or
 * calls insertEntity to add a row. Nested tags such as AffiliationPi, AffiliationPropId and
 * AffiliationBiosketchId read and write these fields through the getters and setters while the
 * body runs. doEndTag runs an update when commitNeeded is set, then clears every field so a reused
 * handler starts from zero.
 */
package edu.cyroza.loki.affiliation;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.biosketch.Biosketch;
import edu.cyroza.loki.investigator.Investigator;
import edu.cyroza.loki.invitation.Invitation;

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
 * Implementation of <strong>TagHandler</strong> for Affiliation
 */
public class Affiliation extends LokiTagLibTagSupport {

    /**
     * Does an update need to be committed upon doEndTag()?
     */
    boolean commitNeeded = false;

    boolean newRecord = false;

    /**
     * If this entity is nested within another entity, this vector maintains a
     * list of the LokiTagLibTagSupport parenting entities
     */
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
    /**
     * The four key columns of the current row; zero means the value is not known yet, and the
     * lookups in doStartTag fill only keys that are still zero.
     */
    int pi = 0;
    int propId = 0;
    int ID = 0;
    int biosketchId = 0;

    /**
     * Attribute setters run before this method, so a parent tag that supplies a key overwrites any
     * attribute value for it. Assignment order matters: Investigator sets only ID, Biosketch then
     * replaces ID and sets biosketchId, Invitation replaces ID again and sets pi and propId, and
     * an enclosing AffiliationIterator replaces all four last. For example, inside both a
     * Biosketch with ID 4 and an Invitation with ID 9, ID ends as 9.
     */
    public int doStartTag() throws JspException {
        try {
            Investigator investigator =
                    (Investigator) findAncestorWithClass(
                            this, Investigator.class);
            if (investigator != null) {
                parentEntities.addElement(investigator);
            }
            Biosketch biosketch =
                    (Biosketch) findAncestorWithClass(
                            this, Biosketch.class);
            if (biosketch != null) {
                parentEntities.addElement(biosketch);
            }
            Invitation invitation =
                    (Invitation) findAncestorWithClass(
                            this, Invitation.class);


            if (invitation != null) {
                parentEntities.addElement(invitation);
            }

            if (investigator != null) {
                ID = investigator.getID();
            }
            if (biosketch != null) {
                ID = biosketch.getID();
                biosketchId = biosketch.getBiosketchId();
            }


            if (invitation != null) {
                pi = invitation.getPi();
                propId = invitation.getPropId();
                ID = invitation.getID();
            }

            AffiliationIterator iterator =
                    (AffiliationIterator) findAncestorWithClass(
                            this, AffiliationIterator.class);
            if (iterator != null) {
                propId = iterator.getPropId();
                pi = iterator.getPi();
                ID = iterator.getID();
                biosketchId = iterator.getBiosketchId();
            }

            // IF NOT CHILD OF ITERATOR OR PARENT, GENERATE NEW RECORD
            if (iterator == null && investigator == null && biosketch == null && invitation == null && propId == 0) {
                // Reached only with no enclosing tag of any of the four kinds and no propId from
                // an attribute. A fresh propId comes from Sequence.generateID, and a row is
                // inserted with whatever pi, ID and biosketchId the attributes set, zero
                // otherwise. With a propId attribute and no parents, control falls to the final
                // branch instead.
                propId = Sequence.generateID();
                System.out.println("generating new Affiliation " + propId);
                insertEntity();
            }

            // ELSE IF CHILD OF INVESTIGATOR (BUT NOT ITERATOR OR PARENT), PREPARE STATEMENT
            else if (iterator == null && investigator != null && biosketch == null && invitation == null) {
                // Looks up rows by ID alone. Each row fills pi, propId and biosketchId only while
                // they are still zero, so attribute values are kept and the first returned row
                // with a nonzero value wins. For example, attribute pi 7 with rows (5, 11, 2) then
                // (6, 12, 3) gives pi 7, propId 11, biosketchId 2. If nothing matches, a row is
                // inserted with the current values.
                boolean recordExists = false;
                PreparedStatement ps =
                        getConnection().prepareStatement("select pi,prop_id,biosketch_id from loki.affiliation where id = ?");
                ps.setInt(1, ID);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    if (pi == 0) {
                        pi = rs.getInt(1);
                    }
                    if (propId == 0) {
                        propId = rs.getInt(2);
                    }   // ALLOW PARENT ATTRIBUTE TO TAKE PRECEDENCE
                    if (biosketchId == 0) {
                        biosketchId = rs.getInt(3);
                    }   // ALLOW PARENT ATTRIBUTE TO TAKE PRECEDENCE
                    recordExists = true;
                }
                ps.close();
                if (!recordExists) {
                    insertEntity();
                }

            } // ELSE IF CHILD OF BIOSKETCH (BUT NOT ITERATOR OR PARENT), PREPARE STATEMENT
            else if (iterator == null && investigator == null && biosketch != null && invitation == null) {
                // Same pattern keyed on the Biosketch's ID and biosketchId, so only pi and propId
                // can be filled from a matching row.
                boolean recordExists = false;
                PreparedStatement ps =
                        getConnection().prepareStatement("select pi,prop_id from loki.affiliation where id = ? and biosketch_id = ?");
                ps.setInt(1, ID);
                ps.setInt(2, biosketchId);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    if (pi == 0) {
                        pi = rs.getInt(1);
                    }
                    if (propId == 0) {
                        propId = rs.getInt(2);
                    }   // ALLOW PARENT ATTRIBUTE TO TAKE PRECEDENCE
                    recordExists = true;
                }
                ps.close();
                if (!recordExists) {
                    insertEntity();
                }

            } // ELSE IF CHILD OF INVITATION (BUT NOT ITERATOR OR PARENT), PREPARE STATEMENT
            else if (iterator == null && investigator == null && biosketch == null && invitation != null) {
                // Keyed on the Invitation's pi, propId and ID, so only biosketchId can come from a
                // matching row.
                boolean recordExists = false;
                PreparedStatement ps =
                        getConnection().prepareStatement("select biosketch_id from loki.affiliation where pi = ? and prop_id = ? and id = ?");
                ps.setInt(1, pi);
                ps.setInt(2, propId);
                ps.setInt(3, ID);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    if (biosketchId == 0) {
                        biosketchId = rs.getInt(1);
                    }   // ALLOW PARENT ATTRIBUTE TO TAKE PRECEDENCE
                    recordExists = true;
                }
                ps.close();
                if (!recordExists) {
                    insertEntity();
                }
            } // ELSE IF CHILD OF ITERATOR OR PARENT, PREPARE STATEMENT
            else {
                // Covers an enclosing AffiliationIterator, any mix of two or more parent tags, and
                // the no-parent case with a propId attribute. All four keys must match exactly,
                // nothing is filled from the row, and a row is inserted when none matches.
                boolean recordExists = false;
                PreparedStatement ps =
                        getConnection().prepareStatement("select 1 from loki.affiliation where pi = ? and prop_id = ? and id = ? and biosketch_id = ?");
                ps.setInt(1, pi);
                ps.setInt(2, propId);
                ps.setInt(3, ID);
                ps.setInt(4, biosketchId);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    recordExists = true;
                }
                ps.close();
                if (!recordExists) {
                    insertEntity();
                }

            }
            return EVAL_BODY_INCLUDE;
        } catch (SQLException s) {
            s.printStackTrace();
            // The connection is released before the JDBC failure is turned into a tag exception
            // for the page.
            freeConnection();
            throw new JspTagException("Error: JDBC error retrieving propId " + propId);
        }
    }

    public int doEndTag() throws JspException {
        try {
            // The four current key fields select which row this statement touches.
            if (commitNeeded) {
                PreparedStatement ps =
                        getConnection().prepareStatement("update loki.affiliation set where pi = ? and prop_id = ? and id = ? and biosketch_id = ?");
                ps.setInt(1, pi);
                ps.setInt(2, propId);
                ps.setInt(3, ID);
                ps.setInt(4, biosketchId);
                ps.executeUpdate();
                ps.close();
            }
        } catch (SQLException s) {
            s.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }
        // State is cleared after the update and before the superclass end handling, so a reused
        // handler instance starts with zero keys, an empty parent list and commitNeeded false.
        clearServiceState();
        return super.doEndTag();
    }

    /**
     * Inserts a row for the current key values.
     *
     * @throws JspException
     */
    public void insertEntity()
            throws JspException {
        // Writes the four fields as they stand, including zero for any key nothing supplied;
        // doStartTag decides when a row is needed.
        try {
            PreparedStatement ps =
                    getConnection().prepareStatement("insert into" +
                    " loki.affiliation(pi,prop_id,id,biosketch_id)" +
                    " values " +
                    "(?,?,?,?)");
            ps.setInt(1, this.pi);
            ps.setInt(2, this.propId);
            ps.setInt(3, this.ID);
            ps.setInt(4, this.biosketchId);
            ps.executeUpdate();
            ps.close();
        } catch (SQLException s) {
            s.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }
    }

    /**
     * Return the pi.
     */
    public int getPi() {
        return (this.pi);
    }

    /**
     * Set the pi.
     *
     * @param pi The new pi
     */
    public void setPi(int pi) {
        this.pi = pi;
    }

    /**
     * Return the propId.
     */
    public int getPropId() {
        return (this.propId);
    }

    /**
     * Set the propId.
     *
     * @param propId The new propId
     */
    public void setPropId(int propId) {
        this.propId = propId;
    }

    /**
     * Return the ID.
     */
    public int getID() {
        return (this.ID);
    }

    /**
     * Set the ID.
     *
     * @param ID The new ID
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * Return the biosketchId.
     */
    public int getBiosketchId() {
        return (this.biosketchId);
    }

    /**
     * Set the biosketchId.
     *
     * @param biosketchId The new biosketchId
     */
    public void setBiosketchId(int biosketchId) {
        this.biosketchId = biosketchId;
    }

    /**
     * Reset all service state between invocations.
     */
    private void clearServiceState() {
        this.pi = 0;
        this.propId = 0;
        this.ID = 0;
        this.biosketchId = 0;
        newRecord = false;
        commitNeeded = false;
        parentEntities = new Vector<LokiTagLibTagSupport>();
    }

    /**
     * Serializes obj with standard Java object serialization; the streams are flushed and closed
     * before toByteArray so every buffered byte is included. An object that cannot be serialized
     * raises an IOException, which comes back as a JspException carrying only its message.
     */
    public static byte[] getBytes(Object obj) throws JspException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;


            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
            bos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new JspException(e.getMessage());
        }
    }

    /**
     * Reverses getBytes by reading one object from the array; the caller casts the result and
     * handles both checked exceptions.
     */
    public static Object getObject(byte[] data)
            throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(
                new ByteArrayInputStream(data));
        return ois.readObject();
    }
}
