/*
 * Iterates over loki.bio_publication rows as a JSP body tag, evaluating the body once per row and
 * exposing that row's id, sequence number and biosketch id through the getters. doStartTag builds
 * a query filtered by whichever of ID and biosketchId are nonzero, taking both from an enclosing
 * Biosketch tag when there is one, and loads the first row. doAfterBody advances the same
 * ResultSet held in rs until it runs out. Each row increments rsCount and stores it in the page
 * attribute named by var, so the body sees a 1-based row counter.
 */
package edu.cyroza.loki.bioPublication;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.biosketch.Biosketch;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioPublicationIterator extends LokiTagLibBodyTagSupport {

    //Parameters
    int ID = 0;
    int sequenceNumber = 0;
    int biosketchId = 0;

    //Properties
    String citation = null;

    //Uncommitted parent entities
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

    //Remember state
    ResultSet rs =null;
    /**
     * Name of the page attribute that receives rsCount; clearServiceState nulls it, so a reused
     * instance needs setVar again.
     */
    String var = null;
    int rsCount = 0;

    /**
     * Counts the bio_publication rows matching the given id and biosketch id.
     */
    public static String bioPublicationCountByBiosketch ( String ID, String biosketchId) throws JspTagException {
        int count = 0;
        // A throwaway instance exists only so this static method can call the inherited
        // getConnection and freeConnection.
        BioPublicationIterator temp = new BioPublicationIterator();
        try {
            PreparedStatement stmt = temp.getConnection().prepareStatement("SELECT count(*) from loki.bio_publication where 1=1 and id = ? and biosketch_id = ?");
            // Integer.parseInt throws NumberFormatException for null or non-numeric text; it is
            // not caught here, so it propagates as is rather than as a JspTagException.
            stmt.setInt(1,Integer.parseInt(ID));
            stmt.setInt(2,Integer.parseInt(biosketchId));
            ResultSet rs = stmt.executeQuery();
            if( rs.next() )
                count = rs.getInt(1);
            stmt.close();
            temp.freeConnection();
        } catch (SQLException ex) {
            ex.printStackTrace();
            temp.freeConnection();
            throw new JspTagException("Error: JDBC error generating BioPublication iterator");
        }
        // The count goes back as text, for example 3 becomes "3", which biosketchHasBioPublication
        // compares with "0".
        return ""+count;
    }


    public static Boolean biosketchHasBioPublication( String ID, String biosketchId) throws JspTagException {
        // True when at least one row matches both ids; a count of 0 gives "0" and so false.
        return !(bioPublicationCountByBiosketch(ID, biosketchId).equals("0") );
    }


    public int doStartTag() throws JspException {
        // A found Biosketch overrides any ID and biosketchId set as tag attributes.
        Biosketch biosketchEntity = (Biosketch) findAncestorWithClass(this, Biosketch.class);

        //Track committed parent entities
        if( biosketchEntity != null )
            parentEntities.addElement(biosketchEntity);


        if( biosketchEntity != null ) {   //committed
            ID = biosketchEntity.getID();
            biosketchId = biosketchEntity.getBiosketchId();
        }


        try {
            int count = 1;
            // A zero value drops its filter, so with both zero every row is returned. count tracks
            // the next placeholder index so the bindings line up with the clauses actually
            // appended; for example ID=0 and biosketchId=7 adds one placeholder and binds 7 at
            // index 1.
            PreparedStatement stmt = getConnection().prepareStatement("SELECT id, sequence_number, biosketch_id from loki.bio_publication where 1=1" +
                    (ID==0?"":" and id = ?") +(biosketchId==0?"":" and biosketch_id = ?") +
                    " order by id,sequence_number,biosketch_id");
            if( ID!=0 )
                stmt.setInt(count++, ID);
            if( biosketchId!=0 )
                stmt.setInt(count++, biosketchId);

            rs = stmt.executeQuery();
            // The fields are overwritten with the current row's values, so the getters inside the
            // body reflect that row; with no rows the state is reset and the body is skipped.
            if (rs.next()) {
                //Set the properties
                ID = rs.getInt(1);
                sequenceNumber = rs.getInt(2);
                biosketchId = rs.getInt(3);
                // Pre-increment makes the first row 1.
                pageContext.setAttribute( var, ++rsCount );
                return EVAL_BODY_INCLUDE;
            } else
                { clearServiceState(); return SKIP_BODY; }
        } catch (SQLException ex) {
            ex.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error generating BioPublication iterator");
        }
    }


    /**
     * Next matching data-source row, if any.
     *
     * @return EVAL_BODY_AGAIN if new row available, SKIP_BODY if no more rows
     * @exception JspTagException if JDBC error occurs
     */
    public int doAfterBody() throws JspTagException {
        try {
            // Uses the ResultSet opened by doStartTag; the container calls this only after a body
            // evaluation, which doStartTag allows only when a first row existed.
            if (rs.next()) {
                //Set the properties
                ID = rs.getInt(1);
                sequenceNumber = rs.getInt(2);
                biosketchId = rs.getInt(3);
                pageContext.setAttribute( var, ++rsCount );
                return EVAL_BODY_AGAIN;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error iterating across BioPublication");
        }

        // Rows are exhausted: the fields and counter are reset so a reused instance starts from
        // zero, and then the connection is released.
        clearServiceState();
        freeConnection();
        return SKIP_BODY;
    }

    
    /**
     * Also replaces parentEntities and nulls var, so every per-use attribute must be set again
     * before the next doStartTag.
     */
    private void clearServiceState() {
        ID = 0;
        sequenceNumber = 0;
        biosketchId = 0;
        parentEntities = new Vector<LokiTagLibTagSupport>();

        rs =null;
        var = null;
        rsCount = 0;

    }

    public java.lang.String getVar() {
        return var;
    }
    public void setVar(java.lang.String var) {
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
