/*
 * Moves a bio_publication row from position sequenceNumber to position newNumber by swapping it
 * with whatever row holds newNumber, all inside doStartTag, and renders no body. Three UPDATE
 * statements run in order under the same filters: park the source row at -1, move the row at
 * newNumber to sequenceNumber, then move the parked row to newNumber. The id and biosketch_id
 * filters are appended only when nonzero, and an enclosing Biosketch tag supplies both. doEndTag
 * resets the fields so a reused instance starts clean.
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

public class BioPublicationShifter extends LokiTagLibBodyTagSupport {

    //Parameters
    int ID = 0;
    int sequenceNumber = 0;
    int biosketchId = 0;
    /**
     * Target position, read by doStartTag as the place the source row moves to.
     */
    int newNumber = 0;

    //Uncommitted parent entities
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

    //Remember state
    ResultSet rs =null;
    String var = null;
    int rsCount = 0;


    public int doStartTag() throws JspException {
        Biosketch biosketchEntity = (Biosketch) findAncestorWithClass(this, Biosketch.class);

        //Track committed parent entities
        if( biosketchEntity != null )
            parentEntities.addElement(biosketchEntity);


        if( biosketchEntity != null ) {   //committed
            ID = biosketchEntity.getID();
            biosketchId = biosketchEntity.getBiosketchId();
        }



        try {
            // Park the row at sequenceNumber on -1, move the row at newNumber into its place, then move the parked row to newNumber
            int count = 1;
            // Parking on -1 keeps the source row distinguishable; without it both rows would share
            // sequenceNumber after the second update and the third could not tell them apart. For
            // example, with sequenceNumber=2 and newNumber=5: 2 becomes -1, 5 becomes 2, then -1
            // becomes 5.
            PreparedStatement stmt = getConnection().prepareStatement("update loki.bio_publication set sequence_number = -1 where 1=1" +
                    (ID==0?"":" and id = ?") +
                    " and sequence_number = ?" +
                    (biosketchId==0?"":" and biosketch_id = ?") );
            if( ID!=0 )
                stmt.setInt(count++, ID);
            stmt.setInt(count++, sequenceNumber);
            if( biosketchId!=0 )
                stmt.setInt(count++, biosketchId);

            stmt.execute();

            count = 1;
            // count restarts at 1 because the new value placeholder now comes first, ahead of the
            // optional id binding, so the indexes differ from the first statement.
            stmt = getConnection().prepareStatement("update loki.bio_publication set sequence_number = ? where 1=1" +
                    (ID==0?"":" and id = ?") +
                    " and sequence_number = ?" +
                    (biosketchId==0?"":" and biosketch_id = ?") );
            stmt.setInt(count++, sequenceNumber);
            if( ID!=0 )
                stmt.setInt(count++, ID);
            stmt.setInt(count++, newNumber);
            if( biosketchId!=0 )
                stmt.setInt(count++, biosketchId);

            stmt.execute();

            count = 1;
            stmt = getConnection().prepareStatement("update loki.bio_publication set sequence_number = ? where 1=1" +
                    (ID==0?"":" and id = ?") +
                    " and sequence_number = -1" +
                    (biosketchId==0?"":" and biosketch_id = ?") );
            // Only the parked row matches sequence_number = -1 within the filters, so it alone
            // receives newNumber; if no row held newNumber, the second update changed nothing and
            // this just moves the row.
            stmt.setInt(count++, newNumber);
            if( ID!=0 )
                stmt.setInt(count++, ID);
            if( biosketchId!=0 )
                stmt.setInt(count++, biosketchId);

            stmt.execute();


        } catch (SQLException ex) {
            ex.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error generating BioPublication deleter");
        }

        return SKIP_BODY;
    }

   public int doEndTag() throws JspException {
      // clearServiceState leaves newNumber untouched, so a reused instance keeps the last target
      // unless setNewNumber is called again.
      clearServiceState();
      return super.doEndTag();
   }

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

   public int getNewNumber() {
        return newNumber;
    }
    public void setNewNumber(int newNumber) {
        this.newNumber = newNumber;
    }


}
