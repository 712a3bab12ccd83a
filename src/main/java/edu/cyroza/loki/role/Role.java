/*
 * Tag that finds or creates one loki.role row keyed by investigator id and grant award number,
 * exposes its fields to nested tags, and writes edits back at the end tag. doStartTag gathers keys
 * from an enclosing Grant, Investigator or RoleIterator. It then loads stored values using
 * whichever keys are present, inserting a row when none match. The setters for description,
 * percentage effort and goals set commitNeeded. That flag makes doEndTag issue an update and makes
 * the nested output tags print nothing. doEndTag then resets the instance through
 * clearServiceState.
 */
package edu.cyroza.loki.role;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.grant.Grant;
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

public class Role extends LokiTagLibTagSupport {

    /**
     * Set by the description, percentage effort and goals setters. It drives the update in
     * doEndTag and blanks output in the nested tags.
     */
    boolean commitNeeded = false;
    boolean newRecord = false;

    Vector<LokiTagLibTagSupport> parentEntities = new Vector<>();
    int ID = 0;
    String awardNumber = null;
    String description = null;
    int percentageEffort = 0;
    String goals = null;

    public Role() {
        super();
    }

    public int doStartTag() throws JspException {
        try {
            int i = 1;

            // take the keys from an enclosing grant and/or investigator
            Grant iGrant = (Grant)findAncestorWithClass(this,Grant.class);
            if (iGrant != null)
                parentEntities.addElement(iGrant);
            Investigator iInvestigator = (Investigator)findAncestorWithClass(this,Investigator.class);
            if (iInvestigator != null)
                parentEntities.addElement(iInvestigator);
            // The key fields are filled only from ancestors that exist; otherwise values set
            // through setID or setAwardNumber stay in place.
            if (iGrant != null)
                awardNumber = iGrant.getAwardNumber();
            if (iInvestigator != null)
                ID = iInvestigator.getID();

            // part of the iterator object ?
            RoleIterator iRole = (RoleIterator)findAncestorWithClass(this,RoleIterator.class);
            // Checked after Grant and Investigator, so an enclosing RoleIterator's current row
            // overrides both of their keys.
            if (iRole != null) {
                ID = iRole.getID();
                awardNumber = iRole.getAwardNumber();
            }

            // No enclosing tags and no ID: a fresh id comes from Sequence and a row is inserted
            // with whatever awardNumber was set, which may be null.
            if ((iRole == null) && (iGrant == null) && (iInvestigator == null) && (ID == 0)) {
                ID = Sequence.generateID();
                System.out.println("generating new Role " + ID);
                insertEntity();
            } else if ((iRole == null) && (iGrant != null) && (iInvestigator == null)) {
                boolean found = false;
                PreparedStatement pstmt = getConnection().prepareStatement(
                    "select id,description,percentage_effort,goals from loki.role where award_number = ?");

                pstmt.setString(i++, awardNumber);
                ResultSet rs = pstmt.executeQuery();

                while (rs.next()) {
                    // Values already supplied through setters before doStartTag take precedence
                    // over stored ones. A percentage effort of 0 counts as unset and is replaced.
                    if (ID == 0)
                        ID = rs.getInt(1);
                    if (description == null)
                        description = rs.getString(2);
                    if (percentageEffort == 0)
                        percentageEffort = rs.getInt(3);
                    if (goals == null)
                        goals = rs.getString(4);

                    found = true;
                }
                pstmt.close();
                if (!found)
                    insertEntity();
            } else if ((iRole == null) && (iGrant == null) && (iInvestigator != null)) {
                boolean found = false;
                PreparedStatement pstmt = getConnection().prepareStatement(
                    "select award_number,description,percentage_effort,goals from loki.role where id = ?");

                pstmt.setInt(i++, ID);
                ResultSet rs = pstmt.executeQuery();

                while (rs.next()) {
                    if (awardNumber == null)
                        awardNumber = rs.getString(1);
                    if (description == null)
                        description = rs.getString(2);
                    if (percentageEffort == 0)
                        percentageEffort = rs.getInt(3);
                    if (goals == null)
                        goals = rs.getString(4);

                    found = true;
                }

                pstmt.close();
                if (!found)
                    insertEntity();
            } else {
                // look up by both keys
                boolean found = false;
                PreparedStatement pstmt = getConnection().prepareStatement(
                    "select description,percentage_effort,goals from loki.role where id = ? and award_number = ?");

                pstmt.setInt(i++, ID);
                pstmt.setString(i++, awardNumber);
                ResultSet rs = pstmt.executeQuery();

                while (rs.next()) {
                    if (description == null)
                        description = rs.getString(1);
                    if (percentageEffort == 0)
                        percentageEffort = rs.getInt(2);
                    if (goals == null)
                        goals = rs.getString(3);

                    found = true;
                }
                pstmt.close();
                // When no row matches the key pair, a row is inserted under the current key
                // values.
                if (!found)
                    insertEntity();
            }
            // The body runs so that nested tags can read and set the loaded fields.
            return EVAL_BODY_INCLUDE;
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error retrieving ID " + ID);
        }
    }

    public int doEndTag() throws JspException {
        try {
            // The update runs only after a setter has marked a change. It matches on both id and
            // award number, so both keys must still identify the row that was loaded or inserted.
            if (commitNeeded) {
                PreparedStatement pstmt = getConnection().prepareStatement(
                    "update loki.role set " +
                    "description = ?, " +
                    "percentage_effort = ?, " +
                    "goals = ? " +
                    "where id = ? and award_number = ?");
                pstmt.setString(1,description);
                pstmt.setInt(2,percentageEffort);
                pstmt.setString(3,goals);
                pstmt.setInt(4,ID);
                pstmt.setString(5,awardNumber);

                pstmt.executeUpdate();
                pstmt.close();
            }

        } catch (SQLException sqle) {
            sqle.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }

        // State is reset before the superclass end handling, so a reused instance does not carry
        // keys or pending edits into its next use.
        clearServiceState();
        return super.doEndTag();
    }

    /**
     * Null description and goals are stored as empty strings; percentageEffort and awardNumber go
     * in as they are.
     */
    public void insertEntity() throws JspException {
        try {
            if (description == null)
                description = "";
            if (goals == null)
                goals = "";

            PreparedStatement pstmt = getConnection().prepareStatement(
                "insert into loki.role(id,award_number,description,percentage_effort,goals) values (?,?,?,?,?)");
            pstmt.setInt(1,ID);
            pstmt.setString(2,awardNumber);
            pstmt.setString(3,description);
            pstmt.setInt(4,percentageEffort);
            pstmt.setString(5,goals);
            pstmt.executeUpdate();

            pstmt.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }
    }

    /**
     * Property ID
     */
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * Property awardNumber
     */
    public String getAwardNumber() {
        // The award number is a key that enclosed tags use, so it is always returned. While edits
        // are pending, description and goals return "" instead of the new value.
        return awardNumber;
    }

    public void setAwardNumber(String awardNumber) {
        this.awardNumber = awardNumber;
    }

    /**
     * Property description
     */
    public String getDescription() {
        // Returns "" while edits are pending instead of the new value.
        return (commitNeeded) ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
        commitNeeded = true;
    }

    /**
     * Property percentageEffort
     */
    public int getPercentageEffort() {
        // Unlike description and goals, this value is returned even while edits are pending.
        return percentageEffort;
    }

    public void setPercentageEffort(int percentageEffort) {
        this.percentageEffort = percentageEffort;
        commitNeeded = true;
    }

    /**
     * Property goals
     */
    public String getGoals() {
        return (commitNeeded) ? "" : goals;
    }

    public void setGoals(String goals) {
        this.goals = goals;
        commitNeeded = true;
    }

    /**
     * Clears keys, field values and both flags so that the next use of the instance starts from
     * nothing.
     */
    private void clearServiceState() {
        ID = 0;
        awardNumber = null;
        description = null;
        percentageEffort = 0;
        goals = null;
        newRecord = false;
        commitNeeded = false;
        parentEntities = new Vector<>();

    }

    /**
     * Serializes any object with Java serialization. A non-serializable object raises an
     * IOException, which is rethrown as JspException carrying the same message. Closing a
     * ByteArrayOutputStream keeps its contents, so toByteArray still works after close.
     */
    public static byte[] getBytes(Object o) throws JspException {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeObject(o);
            so.flush();
            so.close();
            bo.close();
            return bo.toByteArray();
        } catch (IOException ioe) {
            throw new JspException(ioe.getMessage());
        }
    }

    /**
     * Inverse of getBytes: rebuilds an object from serialized bytes. The caller must cast the
     * result and handle the checked exceptions.
     */
    public static Object getObject(byte[] b)
            throws IOException, ClassNotFoundException {
        return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
    }
}
