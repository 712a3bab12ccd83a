/*
 * Tag handler that repeats its body once for each loki.affiliation row matching the keys supplied
 * by attributes and by enclosing Investigator, Biosketch and Invitation tags. doStartTag builds
 * and runs the query and loads the first row into the four key fields. doAfterBody advances one
 * row per pass and stops when the rows run out. While the body runs, a nested Affiliation reads
 * the current row's keys through the getters, and the page attribute named by var holds the
 * 1-based row number. Static helpers give counts and existence checks that need no tag instance.
 */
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
 * Implementation of <strong>TagHandler</strong> for iterating affiliation
 */
public class AffiliationIterator extends LokiTagLibBodyTagSupport {
// ATTRIBUTES

    int pi = 0;
    int propId = 0;
    int ID = 0;
    int biosketchId = 0;
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
    /**
     * Result set held open between doStartTag and doAfterBody; its cursor position is the loop
     * state.
     */
    ResultSet rs = null;
    String var = null;
    /**
     * Rows handed to the body so far; it is pre-incremented, so the first row is published as 1.
     */
    int rsCount = 0;

    // -- static utility methods --
    public static String affiliationCountByInvestigator(String id) throws JspTagException {
        // A throwaway instance supplies the database connection, which is freed on success and on
        // SQL failure. The id string goes through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException, which this catch does not handle. The count is returned as a
        // decimal string, "0" when nothing matches.
        int i = 0;
        AffiliationIterator temp = new AffiliationIterator();
        try {
            PreparedStatement ps =
                    temp.getConnection().prepareStatement("SELECT count(*) from loki.affiliation where 1=1 and id = ?");
            ps.setInt(1, Integer.parseInt(id));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                i = rs.getInt(1);
            }
            ps.close();
            temp.freeConnection();
        } catch (SQLException s) {
            s.printStackTrace();
            temp.freeConnection();
            throw new JspTagException("Error: JDBC error generating Affiliation iterator");
        }
        return ("" + i);
    }



    public static Boolean investigatorHasAffiliation(String id) throws JspTagException {
        // True unless the count string is exactly "0"; for example, a count of 3 gives "3" and so
        // true.
        return !(affiliationCountByInvestigator(id)).equals("0");
    }

    /**
     * Same pattern as the investigator count, narrowed to one biosketch_id; both strings must
     * parse as int.
     */
    public static String affiliationCountByBiosketch(String id, String biosketchId) throws JspTagException {
        int i = 0;
        AffiliationIterator temp = new AffiliationIterator();
        try {
            PreparedStatement ps =
                    temp.getConnection().prepareStatement("SELECT count(*) from loki.affiliation where 1=1 and id = ? and biosketch_id = ?");
            ps.setInt(1, Integer.parseInt(id));
            ps.setInt(2, Integer.parseInt(biosketchId));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                i = rs.getInt(1);
            }
            ps.close();
            temp.freeConnection();
        } catch (SQLException s) {
            s.printStackTrace();
            temp.freeConnection();
            throw new JspTagException("Error: JDBC error generating Affiliation iterator");
        }
        return ("" + i);
    }

    public static Boolean biosketchHasAffiliation(String id, String biosketchId) throws JspTagException {
        return !(affiliationCountByBiosketch(id, biosketchId)).equals("0");
    }

    /**
     * Counts rows matching all three of pi, prop_id and id, the same key set an Invitation tag
     * supplies.
     */
    public static String affiliationCountByInvitation(String pi, String propId, String id) throws JspTagException {
        int i = 0;
        AffiliationIterator temp = new AffiliationIterator();
        try {
            PreparedStatement ps =
                    temp.getConnection().prepareStatement("SELECT count(*) from loki.affiliation where 1=1 and pi = ? and prop_id = ? and id = ?");
            ps.setInt(1, Integer.parseInt(pi));
            ps.setInt(2, Integer.parseInt(propId));
            ps.setInt(3, Integer.parseInt(id));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                i = rs.getInt(1);
            }
            ps.close();
            temp.freeConnection();
        } catch (SQLException s) {
            s.printStackTrace();
            temp.freeConnection();
            throw new JspTagException("Error: JDBC error generating Affiliation iterator");
        }
        return ("" + i);
    }

    public static Boolean invitationHasAffiliation(String pi, String propId, String id) throws JspTagException {
        return !(affiliationCountByInvitation(pi, propId, id)).equals("0");
    }

    /**
     * Runs the same query as affiliationCountByBiosketch but returns a Boolean, true for any count
     * above zero.
     */
    public static Boolean investigatorBiosketchExists(String id, String biosketchId) throws JspTagException {
        int i = 0;
        AffiliationIterator temp = new AffiliationIterator();
        Boolean bool = false;
        try {
            PreparedStatement ps =
                    temp.getConnection().prepareStatement("SELECT count(*) from loki.affiliation where 1=1 and id = ? and biosketch_id = ?");
            ps.setInt(1, Integer.parseInt(id));
            ps.setInt(2, Integer.parseInt(biosketchId));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                i = rs.getInt(1);
            }
            ps.close();
            temp.freeConnection();
            if (i > 0) {
                bool = true;
            }
        } catch (SQLException s) {
            s.printStackTrace();
            temp.freeConnection();
            throw new JspTagException("Error: JDBC error generating Affiliation iterator");
        }
        return bool;
    }

    /**
     * True only when at least one row matches all four keys at once; each string must parse as
     * int.
     */
    public static Boolean biosketchInvitationExists(String id, String biosketchId, String pi, String propId) throws JspTagException {
        int i = 0;
        AffiliationIterator temp = new AffiliationIterator();
        Boolean bool = false;
        try {
            PreparedStatement ps =
                    temp.getConnection().prepareStatement("SELECT count(*) from loki.affiliation where 1=1 and id = ? and biosketch_id = ? and pi = ? and prop_id = ?");
            ps.setInt(1, Integer.parseInt(id));
            ps.setInt(2, Integer.parseInt(biosketchId));
            ps.setInt(3, Integer.parseInt(pi));
            ps.setInt(4, Integer.parseInt(propId));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                i = rs.getInt(1);
            }
            ps.close();
            temp.freeConnection();
            if (i > 0) {
                bool = true;
            }
        } catch (SQLException s) {
            s.printStackTrace();
            temp.freeConnection();
            throw new JspTagException("Error: JDBC error generating Affiliation iterator");
        }
        return bool;
    }

    /**
     * Parent keys are assigned after attribute setters and override them, in the order
     * Investigator, Biosketch, Invitation, so the last of these to supply ID wins. Unlike
     * AffiliationDeleter, all-zero keys are not rejected: the query then has no key filter and
     * walks the whole table.
     */
    public int doStartTag()
            throws JspException {
        // LOCATE PARENT ENTITY(S)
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

        try {
            // CONSTRUCT PREPARED STATEMENT
            int i = 1;
            // Clauses are appended in the order ID, biosketchId, pi, propId, and the setInt calls
            // below follow that same order so parameter indexes line up; a zero key adds neither a
            // clause nor a parameter. For example, ID 12 and pi 3 give "where 1=1 and id = ? and
            // pi = ?" with 12 at index 1 and 3 at index 2. The ORDER BY keeps the row order
            // repeatable.
            PreparedStatement ps =
                    getConnection().prepareStatement("SELECT prop_id, pi, id, biosketch_id from loki.affiliation where 1=1" +
                    (ID == 0 ? "" : " and id = ?") +
                    (biosketchId == 0 ? "" : " and biosketch_id = ?") +
                    (pi == 0 ? "" : " and pi = ?") +
                    (propId == 0 ? "" : " and prop_id = ?") +
                    " order by prop_id,pi,id,biosketch_id");
            if (ID != 0) {
                ps.setInt(i++, ID);
            }
            if (biosketchId != 0) {
                ps.setInt(i++, biosketchId);
            }
            if (pi != 0) {
                ps.setInt(i++, pi);
            }
            if (propId != 0) {
                ps.setInt(i++, propId);
            }

            rs = ps.executeQuery();
            // IF THERE ISN'T THE START OF A RECORDSET, ABORT
            if (!rs.next()) {
                // An empty result resets the fields and skips the body entirely.
                clearServiceState();
                return SKIP_BODY;
            }
            // The first row's values replace the query keys, so a key left zero for the query now
            // holds that row's real value for nested tags.
            propId = rs.getInt(1);
            pi = rs.getInt(2);
            ID = rs.getInt(3);
            biosketchId = rs.getInt(4);
            // Publishes the row number under the name in var; rsCount is boxed, so the page
            // attribute holds an Integer.
            pageContext.setAttribute(var, ++rsCount);
            // EXIT
            return EVAL_BODY_INCLUDE;

        } catch (SQLException s) {
            s.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error generating Affiliation iterator");
        }
    }

    /**
     * Called after each body pass. Each further row overwrites the four keys and the counter
     * before EVAL_BODY_AGAIN runs the body again, so nested tags always see the current row.
     */
    public int doAfterBody()
            throws JspTagException {
        try {
            // IF RECORDS REMAINING, ITERATE
            if (rs.next()) {
                propId = rs.getInt(1);
                pi = rs.getInt(2);
                ID = rs.getInt(3);
                biosketchId = rs.getInt(4);
                pageContext.setAttribute(var, ++rsCount);
                return EVAL_BODY_AGAIN;
            }
        } catch (SQLException s) {
            s.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error iterating across Affiliation");
        }
        // SINCE RECORDS EXHAUSTED, CLEAN UP
        clearServiceState();
        // Once the rows are exhausted, the fields are cleared and then the connection is freed, so
        // a reused handler starts with zero keys and no result set.
        freeConnection();
        // EXIT
        return SKIP_BODY;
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
