/*
 * Iterating body tag that lists up to 25 MeSH terms for one research record, ranked by a weight
 * the SQL computes. doStartTag takes the record id from an enclosing Research tag, runs the query
 * and loads the first row. doAfterBody advances the same ResultSet until it runs out. Nested tags
 * read the current row through getTerm and getCount. Each loaded row increments rsCount and
 * publishes it as the page attribute named by var.
 */
package edu.cyroza.loki.research;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ResearchMeSHList extends LokiTagLibBodyTagSupport {

    String term = null;
    int count = 0;
    /**
     * Research record id used as the query filter; filled from an enclosing Research tag or from
     * setID.
     */
    int ID = 0;
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<>();
    /**
     * Open result set shared between doStartTag and doAfterBody; it stays positioned on the row
     * whose values sit in term and count.
     */
    ResultSet rs = null;
    String var = null;
    int rsCount = 0;

    public ResearchMeSHList() {
        super();
    }

    public int doStartTag() throws JspException {
        try {
            int i = 1;
            Research research = (Research) findAncestorWithClass(this, Research.class);
            // Without an enclosing Research tag, ID keeps the value given through setID, or 0.
            if (research != null) ID = research.getID();
            // Weight is frequency count times log2(total research rows / lexicon count of the
            // term). Example: count 3, 1000 research rows, lexicon count 125 gives 3 * log2(8) =
            // 9. Rows come back highest weight first, at most 25.
            PreparedStatement pstmt = getConnection().prepareStatement(
            "select mesh_frequency.term,mesh_frequency.count*log((aggr*1.0)/mesh_lexicon.count)/log(2.0) " +
            "from loki.mesh_frequency,loki.mesh_lexicon,(select count(*) as aggr from loki.research) as foo " +
            "where mesh_frequency.term=mesh_lexicon.term " +
            "and mesh_frequency.id=? " +
            "order by 2 desc limit 25");

            pstmt.setInt(i++, ID);

            rs = pstmt.executeQuery();

            // An empty result resets all state and skips the body, so the body is never shown with
            // stale values.
            if (! rs.next())
                { clearServiceState(); return SKIP_BODY; }

            term = rs.getString(1);
            // The weight is read through getInt, so count holds an integer form of it rather than
            // the full value.
            count = rs.getInt(2);

            // rsCount is 1-based: the first row publishes 1 under var.
            pageContext.setAttribute(var, ++rsCount);

            return EVAL_BODY_INCLUDE;

        } catch (SQLException sqle) {
            sqle.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error generating NameList iterator");
        }
    }

    /**
     * Runs after each body pass: loads the next row and asks for another pass, or ends the loop
     * once the result set is exhausted.
     */
    public int doAfterBody() throws JspTagException {
        try {
            if (rs.next()) {
                term = rs.getString(1);
                count = rs.getInt(2);

                pageContext.setAttribute(var, ++rsCount);

                return EVAL_BODY_AGAIN;
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error iterating across NameList");
        }

        // Resetting clears var as well, so a reused tag instance needs var set again before its
        // next use.
        clearServiceState();
        this.freeConnection();
        return SKIP_BODY;
    }

    /**
     * Returns every field to its initial value so a reused tag instance starts its next run clean.
     */
    private void clearServiceState() {
        term = null;
        count = 0;
        ID = 0;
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


    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }


}
