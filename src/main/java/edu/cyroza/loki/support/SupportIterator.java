/*
 * Loops its JSP body once per loki.support row that matches the keys of enclosing Biosketch and
 * Role tags. Each row's four key columns are exposed through getters so that a nested Support tag
 * can load that row. doStartTag runs the query and loads the first row, and doAfterBody advances
 * the same ResultSet until it runs out, then resets state and frees the connection. The page
 * attribute named by var holds the 1-based position of the current row. The static helpers count
 * rows or test for a row, each using a throwaway instance only for its connection.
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

public class SupportIterator extends LokiTagLibBodyTagSupport {

    int ID = 0;
    int biosketchId = 0;
    int sequenceNumber = 0;
    String awardNumber = null;
    String mode = null;
    Vector<LokiTagLibTagSupport> parentEntities = new Vector();
    /**
     * Held open from doStartTag through every doAfterBody; its cursor position is the iteration
     * state.
     */
    ResultSet rs = null;
    String var = null;
    /**
     * Pre-incremented before it is published, so the first row sets var to 1, the second to 2, and
     * so on.
     */
    int rsCount = 0;
    
    /**
     * Returns the count as a decimal string, such as "3". ID and biosketchId go through
     * Integer.parseInt, so non-numeric input throws a NumberFormatException that this method does
     * not catch.
     */
    public static String supportCountByBiosketch(String ID,String biosketchId) throws JspTagException {
        int rsCount = 0;
        SupportIterator iterator = new SupportIterator();
        try {
            PreparedStatement pstmt = iterator.getConnection().prepareStatement("SELECT count(*) from loki.support where 1=1" 
            + " and id = ?"                                            
            + " and biosketch_id = ?"                                            
            );
                    pstmt.setInt(1, Integer.parseInt(ID));
                    pstmt.setInt(2, Integer.parseInt(biosketchId));
            ResultSet rs = pstmt.executeQuery();
            //can be only one
            while (rs.next()) { rsCount = rs.getInt(1); }
            pstmt.close();
            iterator.freeConnection();
        } catch (SQLException e) {
            e.printStackTrace();
            iterator.freeConnection();
            throw new JspTagException("Error: JDBC error generating Support iterator");
        }
        return ""+rsCount;
    }
    public static Boolean biosketchHasSupport(String ID,String biosketchId) throws JspTagException {
        Boolean b = true;
        // Compares against "0", which relies on supportCountByBiosketch formatting the count as a
        // plain decimal string.
        if(supportCountByBiosketch (ID,biosketchId).equals("0")) {
            b = false;
        }
        return b;
    }

    /**
     * Same count as supportCountByBiosketch but keyed on award_number, which is bound as a string
     * without parsing.
     */
    public static String supportCountByRole(String ID,String awardNumber) throws JspTagException {
        int rsCount = 0;
        SupportIterator iterator = new SupportIterator();
        try {
            PreparedStatement pstmt = iterator.getConnection().prepareStatement("SELECT count(*) from loki.support where 1=1" 
            + " and id = ?"                                            
            + " and award_number = ?"                                            
            );
                    pstmt.setInt(1, Integer.parseInt(ID));
                    pstmt.setString(2, awardNumber);
            ResultSet rs = pstmt.executeQuery();
            //can be only one
            while (rs.next()) { rsCount = rs.getInt(1); }
            pstmt.close();
            iterator.freeConnection();
        } catch (SQLException e) {
            e.printStackTrace();
            iterator.freeConnection();
            throw new JspTagException("Error: JDBC error generating Support iterator");
        }
        return ""+rsCount;
    }
    
    public static Boolean roleHasSupport(String ID,String awardNumber) throws JspTagException {
        Boolean b = true;
        if(supportCountByRole (ID,awardNumber).equals("0")) {
            b = false;
        }
        return b;
    }
    
    /**
     * Returns a boolean directly rather than a count string: true when at least one row matches
     * all three keys.
     */
    public static Boolean biosketchRoleExists(String ID, String biosketchId, String awardNumber ) throws JspTagException {
        Boolean b = false;
        int rsCount = 0;
        SupportIterator iterator = new SupportIterator();
        try {
            PreparedStatement pstmt = iterator.getConnection().prepareStatement("SELECT count(*) from loki.support where 1=1" 
            + " and id = ?" 
            + " and biosketch_id = ?"                                            
            + " and award_number = ?"                                            
            );
                    pstmt.setInt(1, Integer.parseInt(ID));
                    pstmt.setInt(2, Integer.parseInt(biosketchId));
                    pstmt.setString(3, awardNumber);
            ResultSet rs = pstmt.executeQuery();
            //can be only one
            while (rs.next()) { rsCount = rs.getInt(1); }
            pstmt.close();
            iterator.freeConnection();
            b = (rsCount > 0);
        } catch (SQLException e) {
            e.printStackTrace();
            iterator.freeConnection();
            throw new JspTagException("Error: JDBC error generating Support iterator");
        }
        return b;
    }
    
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
        // Role is applied after Biosketch, so its ID wins when both enclose the tag.
        if (parentRole != null) {
            this.ID = parentRole.getID();
            this.awardNumber = parentRole.getAwardNumber();
        }
        try {
            int i = 1;
            // sequence_number never filters; it only orders rows. For example, sequence numbers 3,
            // 1, 2 under one id and biosketch come out as 1, 2, 3.
            PreparedStatement pstmt = getConnection().prepareStatement("SELECT id, biosketch_id, sequence_number, award_number from loki.support"
                    + " where 1=1"
                    + (this.ID == 0 ? "" : " and id = ?")
                    + (this.biosketchId == 0 ? "" : " and biosketch_id = ?")
                    + (this.awardNumber == null ? "" : " and award_number = ?")
                    + " order by id,biosketch_id,sequence_number,award_number");
            // Placeholders are bound in the same order and under the same conditions as their
            // clauses were appended, so i matches each '?'.
            if (this.ID != 0) {
                pstmt.setInt(i++, this.ID);
            }
            if (this.biosketchId != 0) {
                pstmt.setInt(i++, this.biosketchId);
            }
            if (this.awardNumber != null) {
                pstmt.setString(i++, this.awardNumber);
            }
            this.rs = pstmt.executeQuery();
            // Only the first row is read here and the rest come from doAfterBody, so rs must stay
            // open while the body is evaluated.
            if (rs.next()) {
                this.ID = rs.getInt(1);
                this.biosketchId = rs.getInt(2);
                this.sequenceNumber = rs.getInt(3);
                this.awardNumber = rs.getString(4);
                pageContext.setAttribute(this.var, ++rsCount);
                return EVAL_BODY_INCLUDE;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error generating Support iterator");
        }
        // With no matching row, state is reset and the body is skipped, so doAfterBody never runs.
        clearServiceState();
        return SKIP_BODY;
    }

    public int doAfterBody() throws JspTagException {
        try {
            // Each call moves to the next row and reloads all four keys, and EVAL_BODY_AGAIN makes
            // the container evaluate the body again with them.
            if (rs.next()) {
                this.ID = rs.getInt(1);
                this.biosketchId = rs.getInt(2);
                this.sequenceNumber = rs.getInt(3);
                this.awardNumber = rs.getString(4);
                //assign scripting variable with iteration counter
                pageContext.setAttribute(this.var, ++rsCount);
                return EVAL_BODY_AGAIN;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error iterating across Support");
        }
        // Once the rows run out, state is reset first and then the connection is freed, ending the
        // loop.
        clearServiceState();
        freeConnection();
        return SKIP_BODY;
    }

    /**
     * var is cleared along with the keys, so a reused handler has no attribute name until var is
     * set again.
     */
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
