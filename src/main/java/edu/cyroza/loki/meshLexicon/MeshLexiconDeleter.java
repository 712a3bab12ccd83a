package edu.cyroza.loki.meshLexicon;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <p>
 * A Java Server Page tag class used to delete MeshLexicon records
 * </p>
 */

public class MeshLexiconDeleter extends LokiTagLibBodyTagSupport {

    /**
     * term parameter is used to select the MeshLexicon to delete
     */
    String term = null;
    /**
     * The count parameter
     */
    int count = 0;
    /**
     * The sum parameter
     */
    int sum = 0;
    /**
     * Holds a reference to any parent entities
     */
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
    /**
     * Holds a reference to the RecordSet
     */
    ResultSet rs = null;
    /**
     * Used to name the iterator tag
     */
    String var = null;
    /**
     * Used to keep track of the number of record processed
     */
    int rsCount = 0;

    /**
     * Called by the tag container when the start tag is encountered
     */
    public int doStartTag() throws JspException {

        // The delete runs as soon as the start tag is reached, and the body is always skipped.
        // Without a term nothing is deleted.
        if (this.term == null)
            return SKIP_BODY;
        try {
            PreparedStatement stmt;
            int stmtindex = 1;

            stmt = getConnection()
                    .prepareStatement("DELETE from loki.mesh_lexicon where 1=1"
                            + (this.term == null ? "" : " and term = ?"));
            //assign field values to the query parameters
            if (this.term != null)
                stmt.setString(stmtindex++, this.term);
            // A term that matches no row deletes nothing and raises no error.
            stmt.execute();
        } catch (SQLException ex) {
            ex.printStackTrace();
            freeConnection();
            throw new JspTagException(
                    "Error: JDBC error generating MeshLexicon deleter");
        }
        return SKIP_BODY;
    }

    /**
     * Called after end tag is encountered
     */
    @Override
    public int doEndTag() throws JspException {
        // All done
        clearServiceState();
        // continue processing the rest of the page
        return super.doEndTag();
    }

    /**
     * Resets the tag's state
     */
    private void clearServiceState() {
        // Clearing term matters here. A reused instance with no term attribute would otherwise
        // delete the previous term's row, whereas a null term deletes nothing. The count and sum
        // fields take no part in the delete.
        this.term = null;
        parentEntities = new Vector<LokiTagLibTagSupport>();
        this.rs = null;
        this.var = null;
        this.rsCount = 0;
    }

    /**
     * Returns the value of the variable name assigned to the tag iteration
     * count.
     *
     * @return String The value of the variable name assigned to the tag
     * iteration count.
     */
    public String getVar() {
        return var;
    }

    /**
     * Sets the value of the variable name assigned to the tag iteration count.
     *
     * @param var The value of the variable name assigned to the tag iteration
     *            count.
     */
    public void setVar(String var) {
        this.var = var;
    }

    /**
     * getter method for the term field
     */
    public String getTerm() {
        return this.term;
    }

    /**
     * setter method for the term field
     */
    public void setTerm(String term) {
        this.term = term;
    }
}
