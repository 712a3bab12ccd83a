/*
 * Deletes loki.support rows matched by keys taken from enclosing Biosketch and Role tags and from
 * its own attributes, then closes the gap in sequence numbers left behind. All the work happens in
 * doStartTag, which always skips the body; doEndTag only resets the fields. A key that is zero or
 * null is left out of both statements, so fewer keys widen the match.
 */
package edu.cyroza.loki.support;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.biosketch.Biosketch;
import edu.cyroza.loki.role.Role;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class SupportDeleter extends LokiTagLibBodyTagSupport {

    /**
     * Key fields; zero or null means unset and drops the matching clause from the SQL.
     */
    int ID = 0;
    int biosketchId = 0;
    int sequenceNumber = 0;
    String awardNumber = null;
    String mode = null;
    Vector<LokiTagLibTagSupport> parentEntities = new Vector();
    ResultSet rs = null;
    String var = null;
    int rsCount = 0;

    public int doStartTag() throws JspException {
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
        // Role is applied after Biosketch, so its ID wins when both enclose the tag;
        // sequenceNumber can only come from the tag attribute.
        if (parentRole != null) {
            this.ID = parentRole.getID();
            this.awardNumber = parentRole.getAwardNumber();
        }
        if (this.ID == 0 && this.biosketchId == 0 && this.sequenceNumber == 0 && this.awardNumber == null) {
            return SKIP_BODY;
        }
        try {
            int i = 1;
            // Each key adds its clause only when set (non-zero, or non-null for award_number).
            // With no key set, nothing is deleted or renumbered (see above).
            PreparedStatement pstmt = getConnection().prepareStatement("DELETE from loki.support"
                    + " where 1=1"
                    + (this.ID == 0 ? "" : " and id = ?")
                    + (this.biosketchId == 0 ? "" : " and biosketch_id = ?")
                    + (this.sequenceNumber == 0 ? "" : " and sequence_number = ?")
                    + (this.awardNumber == null ? "" : " and award_number = ?"));
            // Placeholders are bound in the same order and under the same conditions as their
            // clauses were appended, so i always lines up with the right '?'.
            if (this.ID != 0) {
                pstmt.setInt(i++, this.ID);
            }
            if (this.biosketchId != 0) {
                pstmt.setInt(i++, this.biosketchId);
            }
            if (this.sequenceNumber != 0) {
                pstmt.setInt(i++, this.sequenceNumber);
            }
            if (this.awardNumber != null) {
                pstmt.setString(i++, this.awardNumber);
            }
            pstmt.execute();
            i = 1;
            // Renumbering uses the same scope minus the sequence clause. For example, deleting 2
            // from 1,2,3,4 turns 3 into 2 and 4 into 3, leaving 1,2,3. With sequenceNumber 0 the
            // delete has already removed every row in that scope, so nothing is left to shift.
            pstmt = getConnection().prepareStatement("update loki.support set sequence_number = sequence_number - 1 where 1=1"
                    + (this.ID == 0 ? "" : " and id = ?")
                    + (this.biosketchId == 0 ? "" : " and biosketch_id = ?")
                    //shift down the sequence numbers above the deleted one
                    + " and sequence_number > ?"
                    + (this.awardNumber == null ? "" : " and award_number = ?"));
            if (this.ID != 0) {
                pstmt.setInt(i++, this.ID);
            }
            if (this.biosketchId != 0) {
                pstmt.setInt(i++, this.biosketchId);
            }
            //the sequence number placeholder is always present
            pstmt.setInt(i++, this.sequenceNumber);
            if (this.awardNumber != null) {
                pstmt.setString(i++, this.awardNumber);
            }
            pstmt.execute();
        } catch (SQLException e) {
            e.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error generating Support deleter");
        }
        return SKIP_BODY;
    }


    @Override
    public int doEndTag() throws JspException {
        // This runs on every use, including the early SKIP_BODY when no key is set, so attribute
        // values are not carried into the next use of the handler.
        clearServiceState();
        return super.doEndTag();
    }

    private void clearServiceState() {
        this.ID = 0;
        this.biosketchId = 0;
        this.sequenceNumber = 0;
        this.awardNumber = null;
        this.parentEntities = new Vector();
        this.rs = null;
        this.var = null;
        this.rsCount = 0;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getAwardNumber() {
        return awardNumber;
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
    
}
