/*
 * Body tag that loops over loki.bio_honor rows filtered by id and biosketch id, running its body
 * once per row. doStartTag takes both filters from an enclosing Biosketch when there is one, runs
 * the query and loads the first row into the fields. doAfterBody advances the shared ResultSet and
 * repeats the body until rows run out, then resets state and releases the connection. The 1-based
 * row number goes into the page attribute named by var. Two static helpers count rows for an id
 * and biosketch pair.
 */
package edu.cyroza.loki.bioHonor;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.biosketch.Biosketch;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioHonorIterator extends LokiTagLibBodyTagSupport {

    /**
     * Acts as a query filter before doStartTag and holds the current row's id after it; 0 means no
     * id filter.
     */
    int ID = 0;

    int sequenceNumber = 0;

    int biosketchId = 0;

    int startYear = 0;

    int endYear = 0;

    String description = null;

    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

    ResultSet rs = null;

    String var = null;

    /**
     * Rows visited so far; published under var before each body pass.
     */
    int rsCount = 0;

    /**
     * Returns the count as a string, e.g. "0" when no row matches both ids; a non-numeric argument
     * makes Integer.parseInt throw NumberFormatException, which this catch does not handle.
     */
    public static String bioHonorCountByBiosketch(String id,
            String useBiosketchId) throws JspTagException {
        int count = 0;
        // A throwaway instance only supplies getConnection and freeConnection for the static
        // query.
        BioHonorIterator dummyIter = new BioHonorIterator();
        try {
            PreparedStatement stmt = dummyIter.getConnection()
                    .prepareStatement(
                            "SELECT count(*) from loki.bio_honor where 1=1 and id = ? and biosketch_id = ?");
            stmt.setInt(1, Integer.parseInt(id));
            stmt.setInt(2, Integer.parseInt(useBiosketchId));
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
            stmt.close();
            dummyIter.freeConnection();
            dummyIter = null;
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            dummyIter.freeConnection();
            throw new JspTagException(
                    "Error: JDBC error generating BioHonor iterator");
        }
        return "" + count;
    }

    public static Boolean biosketchHasBioHonor(String id, String useBiosketchId)
            throws JspTagException {
        Boolean r = false;
        // Compares against the string "0" because the count helper returns text.
        if (!bioHonorCountByBiosketch(id, useBiosketchId).equals("0")) {
            r = true;
        }
        return r;
    }

    public int doStartTag() throws JspException {
        try {
            Biosketch parent = (Biosketch) findAncestorWithClass(this,
                    Biosketch.class);
            if (parent != null) {
                parentEntities.addElement(parent);
            }
            // An enclosing Biosketch overrides any id or biosketchId set as tag attributes.
            if (parent != null) {
                ID = parent.getID();
                biosketchId = parent.getBiosketchId();
            }
            int parmCounter = 1;
            // Each filter is added only for a nonzero value; e.g. ID 5 with biosketchId 0 yields
            // "... where 1=1 and id = ? order by ..." and binds one parameter.
            PreparedStatement stmt = this
                    .getConnection()
                    .prepareStatement(
                            "SELECT id, sequence_number, biosketch_id from loki.bio_honor where 1=1"
                                    + (ID == 0 ? "" : " and id = ?")
                                    + (biosketchId == 0 ? ""
                                            : " and biosketch_id = ?")
                                    + " order by id,sequence_number,biosketch_id");
            // parmCounter keeps the binds in the same order as the placeholders appended above.
            if (ID != 0) {
                stmt.setInt(parmCounter++, ID);
            }
            if (biosketchId != 0) {
                stmt.setInt(parmCounter++, biosketchId);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                ID = rs.getInt(1);
                sequenceNumber = rs.getInt(2);
                biosketchId = rs.getInt(3);
                // The fields now hold the first row's values, and var receives 1 since rsCount
                // starts at 0.
                pageContext.setAttribute(var, ++rsCount);
                return EVAL_BODY_INCLUDE;
            } else {
                clearServiceState();
                return SKIP_BODY;
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            this.freeConnection();
            throw new JspTagException(
                    "Error: JDBC error generating BioHonor iterator");
        }
    }

    public int doAfterBody() throws JspTagException {
        try {
            if (rs.next()) {
                ID = rs.getInt(1);
                sequenceNumber = rs.getInt(2);
                biosketchId = rs.getInt(3);
                pageContext.setAttribute(var, ++rsCount);
                return EVAL_BODY_AGAIN;
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            this.freeConnection();
            throw new JspTagException(
                    "Error: JDBC error iterating across BioHonor");
        }
        this.clearServiceState();
        this.freeConnection();
        return SKIP_BODY;
    }

    private void clearServiceState() {
        ID = 0;
        sequenceNumber = 0;
        biosketchId = 0;
        parentEntities = new Vector<LokiTagLibTagSupport>();
        rs = null;
        var = null;
        rsCount = 0;
    }

    public String getVar() {
        return this.var;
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
