/*
 * Swaps the rows at two sequence numbers, sequenceNumber and newNumber, for the enclosing
 * Investigator's ID. When there is no Investigator and no ID is set, it works across every ID. It
 * runs three updates and parks the first row at -1, so the two rows never share a number. Example
 * for ID 7 with sequenceNumber 2 and newNumber 5: row 2 becomes -1, row 5 becomes 2, then row -1
 * becomes 5. If no row sits at newNumber, the row simply moves there. The body is skipped.
 */
package edu.cyroza.loki.publication;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PublicationShifter extends LokiTagLibBodyTagSupport {
       
       int  ID = 0;
       int  sequenceNumber = 0;
       int  newNumber = 0;
       Vector<LokiTagLibTagSupport> parentEntities = new Vector <LokiTagLibTagSupport>();
       ResultSet rs = null;
       String var = null;
       int rsCount = 0;
       
        public int doStartTag () throws JspException { 
	    Investigator theInvestigator = (Investigator ) findAncestorWithClass
		(this,Investigator.class);
	    if( theInvestigator != null ){
		parentEntities.addElement(theInvestigator) ;
	    }
	    if ( theInvestigator != null ){
		this.ID =  theInvestigator.getID();   
	    }

	    try{
                // s is the next placeholder index, because the id placeholder exists only for a
                // nonzero ID.
                int s = 1;
		PreparedStatement sql = this.getConnection().prepareStatement(
		    "update loki.publication set sequence_number = -1 where " +
                    "1=1"+(ID==0?"":" and id = ?")+" and sequence_number = ?"
		);
                if(ID!=0){
			sql.setInt(s++, this.ID );
		}
		sql.setInt(s++, this.sequenceNumber );
		sql.execute();

                s = 1;
		sql = this.getConnection().prepareStatement(
		    "update loki.publication set sequence_number = ? where " +
                    "1=1"+(ID==0?"":" and id = ?")+" and sequence_number = ?"
		);
		// Placeholders are bound in the order they appear: the new value, then the ID, then the
		// number being matched.
		sql.setInt(s++, this.sequenceNumber );
                if(ID!=0){
			sql.setInt(s++, this.ID );
		}
		sql.setInt(s++, this.newNumber );
		sql.execute();

                s = 1;
		sql = this.getConnection().prepareStatement(
		    "update loki.publication set sequence_number = ? where " +
                    "1=1"+(ID==0?"":" and id = ?")+" and sequence_number = -1"
		);
		// Moves every row of the ID that sits at -1, so -1 must not already be in use as a real
		// sequence number.
		sql.setInt(s++, this.newNumber );
                if(ID!=0){
			sql.setInt(s++, this.ID );
		}
		sql.execute();
		
	    }catch( SQLException e){
		e.printStackTrace();
                this.freeConnection();
		throw new JspTagException("Error: JDBC error generating Publication deleter");
	    }

	    return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
	    // Resets the key so a reused handler starts from a zero ID and sequence number.
	    this.clearServiceState();
	    return super.doEndTag();
	}

       
       
      private void clearServiceState(){
    
        this.ID = 0;
        this.sequenceNumber = 0;
        this.parentEntities = new Vector<LokiTagLibTagSupport>();
        this.rs = null;
        this.var = null;
        this.rsCount = 0;
        
      }
      
      public String getVar(){
          return this.var;
      }
      public void setVar(String var){
          this.var = var;
      }
      
     public int getID(){
        return this.ID;
    }
    
     public void setID(int  ID){
        this.ID = ID;
       
    }
     public int getSequenceNumber(){
        return this.sequenceNumber;
    }
    
     public void setSequenceNumber(int  sequenceNumber){
        this.sequenceNumber = sequenceNumber;
       
    }
     public int getNewNumber(){
        return this.newNumber;
    }
    
     public void setNewNumber(int  newNumber){
        this.newNumber = newNumber;
       
    }
    

}
