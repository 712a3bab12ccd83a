package edu.cyroza.loki.affiliation;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.biosketch.Biosketch;
import edu.cyroza.loki.investigator.Investigator;
import edu.cyroza.loki.invitation.Invitation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Implementation of <strong>TagHandler</strong> to delete Affiliation
 */
public class AffiliationDeleter extends LokiTagLibBodyTagSupport {

    // ATTRIBUTES
    int pi = 0;
    int propId = 0;
    int ID = 0;
    int biosketchId = 0;
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
    ResultSet rs = null;
    String var = null;
    int rsCount = 0;

    /**
     * Keys from enclosing parents are assigned here, after attribute setters have run, so they
     * override attribute values. Zero keys are left out of the WHERE clause. If all four are zero,
     * nothing is deleted.
     */
    public int doStartTag()
            throws JspException {
        // LOCATE PARENT ENTITIES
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

        // INITALIZE WITH PARENT ATTRIBUTE, IF EXISTS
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
        if (pi == 0 && propId == 0 && ID == 0 && biosketchId == 0) {
            return SKIP_BODY;
        }

        try {
            // CONSTRUCT PREPARED STATEMENT
            int i = 1;
            PreparedStatement ps =
                    getConnection().prepareStatement("DELETE from loki.affiliation where 1=1" +
                    (propId == 0 ? "" : " and prop_id = ?") +
                    (pi == 0 ? "" : " and pi = ?") +
                    (ID == 0 ? "" : " and id = ?") +
                    (biosketchId == 0 ? "" : " and biosketch_id = ?"));
            if (propId != 0) {
                ps.setInt(i++, propId);
            }
            if (pi != 0) {
                ps.setInt(i++, pi);
            }
            if (ID != 0) {
                ps.setInt(i++, ID);
            }
            if (biosketchId != 0) {
                ps.setInt(i++, biosketchId);
            }

            // The deletion happens at the start tag, and SKIP_BODY means the tag body is never
            // evaluated.
            ps.execute();
            // EXIT
            return SKIP_BODY;
        } catch (SQLException s) {
            s.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error generating Affiliation deleter");
        }
    }


    public int doEndTag() throws JspException {
        // Zeroes the keys so that a reused handler instance starts with no filter of its own.
        clearServiceState();
        return super.doEndTag();
    }

    // -- accessor methods --

    public String getVar() {
        return this.var;
    }


    public void setVar(String v) {
        this.var = v;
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

    // -- utility methods --

    private void clearServiceState() {
        this.pi = 0;
        this.propId = 0;
        this.ID = 0;
        this.biosketchId = 0;
        parentEntities = new Vector<LokiTagLibTagSupport>();
        rs = null;
        var = null;
        rsCount = 0;

    }
}
