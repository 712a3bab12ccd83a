/*
 * Body tag that loops over loki.role rows as id and award-number pairs, filtered by keys from an
 * enclosing Grant and Investigator. It also offers static count and existence queries. doStartTag
 * builds the query from whichever filters are present and loads the first row. doAfterBody
 * advances through the remaining rows. A nested Role reads the current pair through getID and
 * getAwardNumber. Each static helper creates a throwaway instance only to borrow its connection,
 * then frees it.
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

public class RoleIterator extends LokiTagLibBodyTagSupport {

    /**
     * ID and awardNumber act as filters before the query and hold the current row's keys during
     * iteration.
     */
    int ID = 0;
    String awardNumber = null;
    String description = null;
    int percentageEffort = 0;
    String goals = null;

    Vector<LokiTagLibTagSupport> parentEntities = new Vector<>();
    /**
     * Result set kept open across body passes; it is positioned on the row copied into ID and
     * awardNumber.
     */
    ResultSet rs = null;
    String var = null;
    int rsCount = 0;


    public RoleIterator() {
        super();
    }

    /**
     * Returns the number of roles on an award as a decimal string, for example "3".
     */
    public static String roleCountByGrant(String awardNumber) throws JspTagException {
        int count = 0;
        RoleIterator iterator = new RoleIterator();

        try {
            // Count the matching role(s)
            PreparedStatement pstmt = iterator.getConnection().prepareStatement(
                "SELECT count(*) from loki.role where 1=1 and award_number = ?");
            pstmt.setString(1, awardNumber);
            ResultSet rs = pstmt.executeQuery();
            // count(*) returns a single row; if none came back, count would stay 0.
            if (rs.next())
                count = rs.getInt(1);
            pstmt.close();
            iterator.freeConnection();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            iterator.freeConnection();
            throw new JspTagException("Error: JDBC error generating Role iterator");
        }
        return (new Integer(count)).toString();

    }

    /**
     * True when the count string is anything other than "0": a count of "3" gives true and "0"
     * gives false.
     */
    public static Boolean grantHasRole(String awardNumber) throws JspTagException {
        return (!(new Integer(0).toString()).equals(roleCountByGrant(awardNumber)));
    }


    /**
     * ID arrives as a string and is parsed with Integer.parseInt. Non-numeric text throws
     * NumberFormatException, which the SQLException handler below does not catch.
     */
    public static String roleCountByInvestigator(String ID) throws JspTagException {
        int count = 0;
        RoleIterator iterator = new RoleIterator();

        try {
            // Count the matching role(s)
            PreparedStatement pstmt = iterator.getConnection().prepareStatement(
                "SELECT count(*) from loki.role where 1=1 and id = ?");
            pstmt.setInt(1, Integer.parseInt(ID));
            ResultSet rs = pstmt.executeQuery();
            if (rs.next())
                count = rs.getInt(1);
            pstmt.close();
            iterator.freeConnection();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            iterator.freeConnection();
            throw new JspTagException("Error: JDBC error generating Role iterator");
        }
        return (new Integer(count)).toString();

    }

    public static Boolean investigatorHasRole(String ID) throws JspTagException {
        return (!(new Integer(0).toString()).equals(roleCountByInvestigator(ID)));
    }

    /**
     * True when at least one row matches both the award number and the parsed id.
     */
    public static Boolean grantInvestigatorExists(String awardNumber, String ID) throws JspTagException {
        int count = 0;
        RoleIterator iterator = new RoleIterator();
        boolean result = false;

        try {
            // Count the matching role(s)
            PreparedStatement pstmt = iterator.getConnection().prepareStatement(
                "SELECT count(*) from loki.role where 1=1 and award_number = ? and id = ?");
            pstmt.setString(1, awardNumber);
            pstmt.setInt(2, Integer.parseInt(ID));
            ResultSet rs = pstmt.executeQuery();
            if (rs.next())
                count = rs.getInt(1);
            pstmt.close();
            iterator.freeConnection();
            result = (count > 0);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            iterator.freeConnection();
            throw new JspTagException("Error: JDBC error generating Role iterator");
        }
        return new Boolean(result);

    }

    public int doStartTag() throws JspException {
        // Ancestor keys override values set through setAwardNumber or setID only when the ancestor
        // exists. With neither, the query lists every role.
        Grant iGrant = (Grant)findAncestorWithClass(this,Grant.class);
        if (iGrant != null)
            parentEntities.addElement(iGrant);
        Investigator iInvestigator = (Investigator)findAncestorWithClass(this,Investigator.class);
        if (iInvestigator != null)
            parentEntities.addElement(iInvestigator);
        if (iGrant != null)
            awardNumber = iGrant.getAwardNumber();
        if (iInvestigator != null)
            ID = iInvestigator.getID();

        try {
            int i = 1;

            // Filters are appended award number first, then id. Example with only an award: "...
            // where 1=1 and award_number = ? order by id,award_number". Ordering by both columns
            // keeps iteration stable across pairs.
            PreparedStatement pstmt = getConnection().prepareStatement(
              "SELECT id, award_number from loki.role where 1=1" +
                ((awardNumber != null) ? " and award_number = ?" : "") +
                ((ID != 0) ? " and id = ?" : "") +
               " order by id,award_number");

            // Binding order must match the order in which the conditions were appended above.
            if (awardNumber != null)
                pstmt.setString(i++, awardNumber);
            if (ID != 0)
                pstmt.setInt(i++, ID);

            rs = pstmt.executeQuery();

            // No matching rows: state is reset and the body skipped.
            if (! rs.next())
                { clearServiceState(); return SKIP_BODY; }

            // From here on, ID and awardNumber hold the row's values rather than the filter
            // values, which is what nested Role tags read.
            ID = rs.getInt(1);
            awardNumber = rs.getString(2);

            pageContext.setAttribute(var, ++rsCount);

            return EVAL_BODY_INCLUDE;

        } catch (SQLException sqle) {
            sqle.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error generating Role iterator");
        }
    }

    /**
     * Copies the next row's keys and asks for another body pass; once the rows run out, it resets
     * and frees the connection.
     */
    public int doAfterBody() throws JspTagException {
        try {
            if (rs.next()) {
                ID = rs.getInt(1);
                awardNumber = rs.getString(2);

                pageContext.setAttribute(var, ++rsCount);

                return EVAL_BODY_AGAIN;
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error iterating across Role");
        }

        clearServiceState();
        this.freeConnection();
        return SKIP_BODY;
    }

    /**
     * Clears keys, the result set and the counter, so the next use builds its filters fresh.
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
