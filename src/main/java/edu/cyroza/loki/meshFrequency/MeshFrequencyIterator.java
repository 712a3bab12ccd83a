package edu.cyroza.loki.meshFrequency;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.meshLexicon.MeshLexicon;
import edu.cyroza.loki.research.Research;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <p>
 * A Java Server Page tag class used to iterate over a list of MeshFrequency
 * </p>
 */

public class MeshFrequencyIterator extends LokiTagLibBodyTagSupport {

    /**
     * ID parameter is used to return only the desired MeshFrequency
     */
    int ID = 0;
    /**
     * term parameter is used to return only the desired MeshFrequency
     */
    String term = null;
    /**
     * The count parameter associates an integer number with each MeshLexicon term
     * used within the research.
     */
    int count = 0;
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
     * Method used to generate a count of the MeshFrequency belonging to a MeshLexicon
     *
     * @return The count of the record in the MeshFrequency
     */
    public static String meshFrequencyCountByMeshLexicon(String term)
            throws JspTagException {
        // Counts the rows of loki.mesh_frequency whose term equals the argument. A throwaway
        // instance supplies the connection, and the connection is released on both the success
        // path and the error path.
        PreparedStatement stmt;
        ResultSet rs;
        int count = 0;
        MeshFrequencyIterator iterator = new MeshFrequencyIterator();
        try {
            stmt = iterator.getConnection().prepareStatement(
                    "SELECT count(*) from loki.mesh_frequency where 1=1 and term = ?");
            stmt.setString(1, term);
            rs = stmt.executeQuery();
            // A count(*) query without grouping returns one row, so the zero default only stands
            // if no row comes back.
            if (rs.next())
                count = rs.getInt(1);
            stmt.close();
            iterator.freeConnection();
        } catch (SQLException ex) {
            ex.printStackTrace();
            iterator.freeConnection();
            throw new JspTagException(
                    "Error: JDBC error generating MeshFrequency iterator");
        }
        // The count is returned as decimal text, so 3 becomes "3"; the has-methods below test for
        // the text "0".
        return count + "";
    }

    /**
     * Returns true if the MeshLexicon has property child MeshFrequency groups
     *
     * @return True if any child entities exist
     */
    public static Boolean meshLexiconHasMeshFrequency(String term) throws JspTagException {
        Boolean res = true;
        String count = meshFrequencyCountByMeshLexicon(term);
        // Any count other than "0" means rows exist, so a count of 1 and a count of 250 both give
        // true.
        if (count.equals("0")) res = false;
        return res;
    }

    /**
     * Method used to generate a count of the MeshFrequency belonging to a Research
     */
    public static String meshFrequencyCountByResearch(String id)
            throws JspTagException {
        PreparedStatement stmt;
        ResultSet rs;
        int count = 0;
        MeshFrequencyIterator iterator = new MeshFrequencyIterator();
        try {
            stmt = iterator.getConnection().prepareStatement(
                    "SELECT count(*) from loki.mesh_frequency where 1=1 and id = ?");

            // A null or non-numeric id throws NumberFormatException, and the SQLException handler
            // below does not catch it.
            stmt.setInt(1, Integer.parseInt(id));
            rs = stmt.executeQuery();
            if (rs.next())
                count = rs.getInt(1);
            stmt.close();
            iterator.freeConnection();
        } catch (SQLException ex) {
            ex.printStackTrace();
            iterator.freeConnection();
            throw new JspTagException(
                    "Error: JDBC error generating MeshFrequency iterator");
        }
        return count + "";
    }

    /**
     * Returns true if the Research has property child MeshFrequency groups
     *
     * @return True if any child entities exist
     */
    public static Boolean researchHasMeshFrequency(String id) throws JspTagException {
        Boolean res = true;
        String count = meshFrequencyCountByResearch(id);
        if (count.equals("0")) res = false;
        return res;
    }

    /**
     * Tests the validity of the primary key
     *
     * @return True if the lookup is successfull
     * @param term    Primary Key field of the MeshLexicon object
     * @param researchId Primary Key field of the Research object
     */
    public static Boolean meshLexiconResearchExists(String term, String researchId)
            throws JspTagException {
        PreparedStatement stmt;
        ResultSet rs;
        int count = 0;
        MeshFrequencyIterator iterator = new MeshFrequencyIterator();
        boolean res = false;
        try {
            stmt = iterator.getConnection().prepareStatement(
                    "SELECT count(*) from loki.mesh_frequency where 1=1 and term = ? and id = ?");
            stmt.setString(1, term);
            stmt.setInt(2, Integer.parseInt(researchId));
            rs = stmt.executeQuery();
            if (rs.next())
                count = rs.getInt(1);
            stmt.close();
            iterator.freeConnection();
            // True when at least one row matches both the term and the id.
            if (count > 0) res = true;
        } catch (SQLException ex) {
            ex.printStackTrace();
            iterator.freeConnection();
            throw new JspTagException(
                    "Error: JDBC error generating MeshFrequency iterator");
        }
        return res;
    }

    /**
     * Called by the tag container when the start tag is encountered
     */
    public int doStartTag() throws JspException {

        // Register this tag with parent tags
        MeshLexicon ancestorForForeignKey = (MeshLexicon) findAncestorWithClass(
                this, MeshLexicon.class);
        // Enclosing MeshLexicon and Research tags are optional. Each one found is recorded, and
        // its key replaces any term or ID set as a tag attribute.
        if (ancestorForForeignKey != null)
            parentEntities.addElement(ancestorForForeignKey);
        Research ancestorResearch = (Research) findAncestorWithClass(this,
                Research.class);
        if (ancestorResearch != null)
            parentEntities.addElement(ancestorResearch);

        // propagate unspecified keys from any parent tags
        if (ancestorForForeignKey != null)
            this.term = ancestorForForeignKey.getTerm();
        if (ancestorResearch != null)
            this.ID = ancestorResearch.getID();

        // Try and get a result set from the statement
        try {
            PreparedStatement stmt;
            int stmtindex = 1;

            // A null term and an ID of 0 each mean no filter on that column, so with neither set
            // every row is returned. Placeholders are appended term first, then id, and the binds
            // below must keep that order.
            stmt = getConnection()
                    .prepareStatement("SELECT id, term from loki.mesh_frequency where 1=1"
                            + (this.term == null ? "" : " and term = ?")
                            + (this.ID == 0 ? "" : " and id = ?")
                            + " order by ID,term");
            //assign field values to the query parameters
            if (this.term != null)
                stmt.setString(stmtindex++, this.term);
            if (this.ID != 0)
                stmt.setInt(stmtindex++, this.ID);

            // The result set stays open between iterations and is read again in doAfterBody.
            rs = stmt.executeQuery();
            // Each row overwrites ID and term, so nested tags see the current row's keys. The
            // counter stored under var starts at 1, and var must be set because
            // PageContext.setAttribute rejects a null name.
            if (rs.next()) {
                // Make the first MeshFrequency available to the tag body
                this.ID = rs.getInt(1);
                this.term = rs.getString(2);
                // set this here and it will be valid for all nested iterations
                pageContext.setAttribute(var, new Integer(++rsCount));
            } else
                // no data in the results to process
                { clearServiceState(); return SKIP_BODY; }
        } catch (SQLException ex) {
            ex.printStackTrace();
            freeConnection();
            throw new JspTagException(
                    "Error: JDBC error generating MeshFrequency iterator");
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
                // make this MeshFrequency available to enclosed tags
                this.ID = rs.getInt(1);
                this.term = rs.getString(2);
                // The counter becomes 2, 3 and so on for later rows.
                pageContext.setAttribute(var, new Integer(++rsCount));
                return EVAL_BODY_AGAIN;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            freeConnection();
            throw new JspTagException(
                    "Error: JDBC error iterating across MeshFrequency");
        }
        // All done
        clearServiceState();
        // This is reached only once the rows run out. The keys, var and counter have just been
        // reset so a reused instance starts empty, and then the connection is released.
        freeConnection();
        return SKIP_BODY;
    }

    /**
     * Resets the tag's state
     */
    private void clearServiceState() {
        // Setting ID to 0 and term to null restores the no-filter state that doStartTag checks.
        this.ID = 0;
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
     * getter method for the ID field
     */
    public int getID() {
        return this.ID;
    }

    /**
     * setter method for the ID field
     */
    public void setID(int id) {
        this.ID = id;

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
