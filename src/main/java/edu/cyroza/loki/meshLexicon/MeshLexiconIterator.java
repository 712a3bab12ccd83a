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
 * A Java Server Page tag class used to iterate over a list of MeshLexicon
 * </p>
 */

public class MeshLexiconIterator extends LokiTagLibBodyTagSupport {

    /**
     * term parameter is used to return only the desired MeshLexicon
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
     * Method used to generate a count of the MeshLexicon not belonging to a Parent.
     *
     * @return The count of the record in the MeshLexicon
     */
    public static String meshLexiconCount()
            throws JspTagException {
        // Counts every row of loki.mesh_lexicon with no filter. The result is returned as decimal
        // text, so 12 becomes "12".
        PreparedStatement stmt;
        ResultSet rs;
        int count = 0;
        MeshLexiconIterator iterator = new MeshLexiconIterator();
        try {
            stmt = iterator.getConnection().prepareStatement(
                    "SELECT count(*) from loki.mesh_lexicon");
            rs = stmt.executeQuery();
            if (rs.next())
                count = rs.getInt(1);
            stmt.close();
            iterator.freeConnection();
        } catch (SQLException ex) {
            ex.printStackTrace();
            iterator.freeConnection();
            throw new JspTagException(
                    "Error: JDBC error generating MeshLexicon iterator");
        }
        return count + "";
    }

    /**
     * Called by the tag container when the start tag is encountered
     */
    public int doStartTag() throws JspException {

        // Try and get a result set from the statement
        try {
            PreparedStatement stmt;

            // Every row is returned, sorted by term, whatever term was set on the tag.
            stmt = getConnection()
                    .prepareStatement("SELECT term from loki.mesh_lexicon where 1=1"
                            + " order by term");

            // The result set stays open between iterations and is read again in doAfterBody.
            rs = stmt.executeQuery();
            // The first row's term is exposed before the body runs, and a nested MeshLexicon tag
            // takes its term from here. The counter stored under var starts at 1, and var must be
            // set because PageContext.setAttribute rejects a null name.
            if (rs.next()) {
                // Make the first MeshLexicon available to the tag body
                this.term = rs.getString(1);
                // set this here and it will be valid for all nested iterations
                pageContext.setAttribute(var, new Integer(++rsCount));
            } else
                // no data in the results to process
                return SKIP_BODY;
        } catch (SQLException ex) {
            ex.printStackTrace();
            freeConnection();
            throw new JspTagException(
                    "Error: JDBC error generating MeshLexicon iterator");
        }
        // process the body the first time
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Perform any needed per iteratation processing
     */
    public int doAfterBody() throws JspTagException {
        try {
            // If there are more rows in the result set, process this iteration
            if (rs.next()) {
                // make this MeshLexicon available to enclosed tags
                this.term = rs.getString(1);
                // The counter becomes 2, 3 and so on as further rows are read.
                pageContext.setAttribute(var, new Integer(++rsCount));
                return EVAL_BODY_AGAIN;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            freeConnection();
            throw new JspTagException(
                    "Error: JDBC error iterating across MeshLexicon");
        }
        // All done
        clearServiceState();
        // After the last row the state has been reset; the connection is released here, and
        // returning SKIP_BODY ends the loop.
        freeConnection();
        return SKIP_BODY;
    }

    /**
     * Resets the tag's state
     */
    private void clearServiceState() {
        // Resetting term to null keeps a reused instance from exposing the previous run's last
        // term to nested tags.
        this.term = null;
        parentEntities = new Vector<LokiTagLibTagSupport>();
        rs = null;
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
