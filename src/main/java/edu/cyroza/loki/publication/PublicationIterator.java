/*
 * Repeats its body once per row of loki.publication, ordered by id and then by sequence number,
 * and limited to the enclosing Investigator's ID when there is one. Before each pass it stores the
 * row's key in ID and sequenceNumber, which a nested Publication tag reads in its doStartTag. It
 * also sets the page attribute named by var to a counter starting at 1. The ResultSet stays open
 * in rs between doStartTag and doAfterBody. The static helpers count an investigator's rows and
 * use a short-lived instance only for its connection.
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

public class PublicationIterator extends LokiTagLibBodyTagSupport {
                
       int  ID = 0;
       int  sequenceNumber = 0;
       String  citation = null;
       Vector<LokiTagLibTagSupport> parentEntities = new Vector <LokiTagLibTagSupport>();
       ResultSet rs = null;
       String var = null;
       int rsCount = 0;

        /**
         * ID is parsed with Integer.parseInt, so a non-numeric value fails with
         * NumberFormatException. The count is returned as a string, which is "0" when there are no
         * rows.
         */
        public static String publicationCountByInvestigator(String ID) throws JspTagException {
	    int count = 0;
	    PublicationIterator publicationIterator = new PublicationIterator();

	    try{
		PreparedStatement sql = publicationIterator.getConnection().prepareStatement(
		    "SELECT count(*) from loki.publication where " +
                    "1=1"+" and id = ?"
		);
                sql.setInt(1, Integer.parseInt(ID) );
		ResultSet rs = sql.executeQuery();
		if(rs.next()){
                    count = rs.getInt(1);
		}
                sql.close();
                publicationIterator.freeConnection();

	    }catch( SQLException e){
		e.printStackTrace();
                publicationIterator.freeConnection();
		throw new JspTagException("Error: JDBC error generating Publication iterator");
	    }

	    return count+"";
	}

	public static Boolean investigatorHasPublication(String ID) throws JspTagException {
	    // True when the string count is anything other than "0".
	    return !publicationCountByInvestigator(ID).equals("0");
	}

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
                int s = 1;
		PreparedStatement sql = this.getConnection().prepareStatement(
		    "SELECT id, sequence_number from loki.publication where " +
                    "1=1"+(ID==0?"":" and id = ?")+" order by ID,sequence_number"
		);
                if(ID!=0){
			sql.setInt(s++, this.ID );
		}
		rs = sql.executeQuery();
		if(rs.next()){
                    this.ID = rs.getInt(1);
                    this.sequenceNumber = rs.getInt(2);
		    // The counter is stored under the name in var, so var must be set on the tag.
		    pageContext.setAttribute(this.var, ++rsCount);
		    // The body is included here for the first row; doAfterBody decides whether further
		    // passes run.
		    return EVAL_BODY_INCLUDE;
		}
		
	    }catch( SQLException e){
		e.printStackTrace();
                this.freeConnection();
		throw new JspTagException("Error: JDBC error generating Publication iterator");
	    }

	    // No rows matched, so the body is skipped and the state is reset.
	    clearServiceState();
	    return SKIP_BODY;
	}

	public int doAfterBody() throws JspTagException {
	    try{
		// Example: three rows give three passes, with var set to 1, 2 and 3. The next call finds
		// no row and ends the loop.
		if(this.rs.next()){
                    this.ID = rs.getInt(1);
                    this.sequenceNumber = rs.getInt(2);
		    pageContext.setAttribute(this.var, ++rsCount);
		    return EVAL_BODY_AGAIN;
		}
	    }catch(SQLException e){
		e.printStackTrace();
                this.freeConnection();
		throw new JspTagException("Error: JDBC error iterating across Publication");
	    }
	    // After the last row, the fields and the connection are released so the handler can be
	    // reused.
	    this.clearServiceState();
            this.freeConnection();
	    return SKIP_BODY;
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
