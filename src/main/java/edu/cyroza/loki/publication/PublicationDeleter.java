/*
 * Deletes publication rows and closes the gap left in the sequence numbers. The ID comes from an
 * enclosing Investigator, which overrides any ID attribute, and the sequence number comes from the
 * attribute. With both set, one row is removed and every higher number for that ID moves down by
 * one, so the numbers stay contiguous. For rows 1 to 4 of ID 7, deleting 2 turns 3 and 4 into 2
 * and 3. The body is never evaluated, and doEndTag resets the fields.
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

public class PublicationDeleter extends LokiTagLibBodyTagSupport {
       
       int  ID = 0;
       int  sequenceNumber = 0;
       String  citation = null;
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
	    // With no investigator, no ID and no sequence number there is nothing to delete.
	    if( ID == 0 && sequenceNumber == 0 ){
		return SKIP_BODY;
	    }

	    try{
                // s tracks the next parameter index, because a placeholder is added only for a
                // nonzero filter. A value of 0 means no filter, so with sequenceNumber 0 every row
                // of the ID is deleted.
                int s = 1;
		PreparedStatement sql = this.getConnection().prepareStatement(
		    "DELETE from loki.publication where " +
                    "1=1"+(ID==0?"":" and id = ?")+(sequenceNumber==0?"":" and sequence_number = ?")
		);
                if(ID!=0){
			sql.setInt(s++, this.ID );
		}
                if(sequenceNumber!=0){
			sql.setInt(s++, this.sequenceNumber );
		}
		// The delete must run first. Renumbering first would move the next row onto the deleted
		// number, and the delete would then remove that row too.
		sql.execute();

                s = 1;
		// When sequenceNumber is 0, every row of the ID was just deleted, so this update finds
		// nothing to renumber. When ID is 0, it renumbers rows of every ID above the deleted
		// number.
		sql = this.getConnection().prepareStatement(
		    "update loki.publication set sequence_number = sequence_number - 1 where " +
                    "1=1"+(ID==0?"":" and id = ?")+(sequenceNumber==0?"":" and sequence_number > ?")
		);
                if(ID!=0){
			sql.setInt(s++, this.ID );
		}
                if(sequenceNumber!=0){
			sql.setInt(s++, this.sequenceNumber );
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
	    // Resets the key so a reused handler does not delete with stale values.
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
    

}
