/*
 * Body tag that swaps two sequence numbers among loki.bio_honor rows in a single doStartTag pass,
 * with no body evaluated. The id and biosketch id filters come from an enclosing Biosketch when
 * present, otherwise from tag attributes, and the sequenceNumber and newNumber attributes name the
 * two positions. Three UPDATE statements run in order on one connection, and doEndTag then resets
 * the per-use fields.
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

public class BioHonorShifter extends LokiTagLibBodyTagSupport {

    int ID = 0;

    int sequenceNumber = 0;

    int biosketchId = 0;

    /**
     * Target position supplied as a tag attribute; it is never taken from the Biosketch parent.
     */
    int newNumber = 0;

    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

    ResultSet rs = null;

    String var = null;

    int rsCount = 0;

    // Swaps sequenceNumber and newNumber, parking the first row at -1 meanwhile.
    public int doStartTag() throws JspException {
        try {
            Biosketch parent = (Biosketch) findAncestorWithClass(this,
                    Biosketch.class);
            if (parent != null) {
                parentEntities.addElement(parent);
            }
            // A Biosketch parent replaces any id and biosketchId attributes; a zero value drops
            // that filter from all three statements.
            if (parent != null) {
                ID = parent.getID();
                biosketchId = parent.getBiosketchId();
            }
            int parmCounter = 1;
            // Step one: rows at sequenceNumber move to -1, so step two can reuse that number
            // without the two groups mixing.
            PreparedStatement stmt = this
                    .getConnection()
                    .prepareStatement(
                            "update loki.bio_honor set sequence_number = -1 where 1=1"
                                    + (ID == 0 ? "" : " and id = ?")
                                    + " and sequence_number = ?"
                                    + (biosketchId == 0 ? ""
                                            : " and biosketch_id = ?"));
            if (ID != 0) {
                stmt.setInt(parmCounter++, ID);
            }
            stmt.setInt(parmCounter++, sequenceNumber);
            if (biosketchId != 0) {
                stmt.setInt(parmCounter++, biosketchId);
            }
            stmt.execute();
            parmCounter = 1;
            // Step two: rows at newNumber take sequenceNumber. The first bind is the new value, so
            // the parameter order here differs from step one.
            stmt = this
                    .getConnection()
                    .prepareStatement(
                            "update loki.bio_honor set sequence_number = ? where 1=1"
                                    + (ID == 0 ? "" : " and id = ?")
                                    + " and sequence_number = ?"
                                    + (biosketchId == 0 ? ""
                                            : " and biosketch_id = ?"));
            stmt.setInt(parmCounter++, sequenceNumber);
            if (ID != 0) {
                stmt.setInt(parmCounter++, ID);
            }
            stmt.setInt(parmCounter++, newNumber);
            if (biosketchId != 0) {
                stmt.setInt(parmCounter++, biosketchId);
            }
            stmt.execute();
            parmCounter = 1;
            // Step three: the rows parked at -1 take newNumber. E.g. sequenceNumber 2, newNumber
            // 3: row 2 goes to -1, row 3 to 2, then -1 to 3. If both numbers are equal, the rows
            // end where they began.
            stmt = this
                    .getConnection()
                    .prepareStatement(
                            "update loki.bio_honor set sequence_number = ? where 1=1"
                                    + (ID == 0 ? "" : " and id = ?")
                                    + " and sequence_number = -1"
                                    + (biosketchId == 0 ? ""
                                            : " and biosketch_id = ?"));
            stmt.setInt(parmCounter++, newNumber);
            if (ID != 0) {
                stmt.setInt(parmCounter++, ID);
            }
            if (biosketchId != 0) {
                stmt.setInt(parmCounter++, biosketchId);
            }
            // Each execute is a separate statement; this method issues no commit or rollback
            // itself.
            stmt.execute();
            return SKIP_BODY;
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            this.freeConnection();
            throw new JspTagException(
                    "Error: JDBC error generating BioHonor deleter");
        }
    }

    /**
     * Resets the filter fields so the next use of this handler starts without the previous ids.
     */
    public int doEndTag() throws JspException {
        this.clearServiceState();
        return super.doEndTag();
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

    public int getNewNumber() {
        return newNumber;
    }

    public void setNewNumber(int newNumber) {
        this.newNumber = newNumber;
    }

}
