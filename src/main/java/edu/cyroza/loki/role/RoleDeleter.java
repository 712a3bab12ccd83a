/*
 * Keys come from an enclosing Grant and Investigator in doStartTag, and fall back to values given
 * through setAwardNumber and setID. The delete statement includes only the conditions whose key is
 * present. doEndTag only resets the instance for reuse.
 */
package edu.cyroza.loki.role;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.grant.Grant;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Deletes loki.role rows matching the id and/or award number; with neither it deletes nothing.
 * Its body is never evaluated.
 */
public class RoleDeleter extends LokiTagLibBodyTagSupport {

    int ID = 0;
    String awardNumber = null;
    String description = null;
    int percentageEffort = 0;
    String goals = null;

    Vector<LokiTagLibTagSupport> parentEntities = new Vector<>();
    ResultSet rs = null;
    String var = null;
    int rsCount = 0;

    public RoleDeleter() {
        super();
    }

    public int doStartTag() throws JspException {
        Grant iGrant = (Grant)findAncestorWithClass(this,Grant.class);
        if (iGrant != null)
            parentEntities.addElement(iGrant);
        Investigator iInvestigator = (Investigator)findAncestorWithClass(this,Investigator.class);
        if (iInvestigator != null)
            parentEntities.addElement(iInvestigator);
        // An ancestor's key overrides the attribute value only when that ancestor exists.
        if (iGrant != null)
            awardNumber = iGrant.getAwardNumber();
        if (iInvestigator != null)
            ID = iInvestigator.getID();
        if ((ID == 0) && (awardNumber == null))
            return SKIP_BODY;

        try {
            int i = 1;


            // Delete the matching role(s)
            PreparedStatement pstmt = getConnection().prepareStatement(
                "DELETE from loki.role where 1=1" +
                ((ID != 0) ? " and id = ?" : "") +
                ((awardNumber != null) ? " and award_number = ?" : ""));

            // Parameters are bound in the same order the conditions were appended: id first, then
            // award number.
            if (ID != 0)
                pstmt.setInt(i++, ID);
            if (awardNumber != null)
                pstmt.setString(i++, awardNumber);

            pstmt.execute();

            // The body is skipped even after a successful delete.
            return SKIP_BODY;

        } catch (SQLException sqle) {
            sqle.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error generating Role deleter");
        }
    }

    public int doEndTag() throws JspException {
        clearServiceState();
        return super.doEndTag();
    }

    /**
     * Resets the keys and iteration fields so a reused instance does not delete by old keys.
     */
    private void clearServiceState() {
        ID = 0;
        awardNumber = null;
        parentEntities = new Vector<>();
        rs = null;
        var = null;
        rsCount = 0;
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

}
