/*
 * Binds a JSP tag to one row of loki.publication, keyed by id and sequence_number, and holds that
 * row's citation while the tag body runs. doStartTag takes the key from an enclosing Investigator
 * or PublicationIterator and loads the citation. It inserts a row when the key has none or when
 * the tag stands alone. Nested citation, ID and sequence-number tags read and write through the
 * getters and setters. setCitation marks the row dirty, and doEndTag writes it back and then
 * resets the fields; getBytes and getObject are separate Java-serialization helpers.
 */
package edu.cyroza.loki.publication;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.investigator.Investigator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class Publication extends LokiTagLibTagSupport{
    /**
     * Set only by setCitation. While it is true, doEndTag issues an update, getCitation returns an
     * empty string and the nested display tags print nothing.
     */
    boolean commitNeeded = false;
    boolean newRecord = false;
    /**
     * Holds the enclosing Investigator, if any, and is replaced with an empty vector at the end of
     * each tag.
     */
    Vector<LokiTagLibTagSupport> parentEntities = new Vector <LokiTagLibTagSupport>();
    
       /**
        * Key of the row; it stays 0 until an attribute or an enclosing tag supplies one.
        */
       int  ID = 0;
       int  sequenceNumber = 0;
       String  citation = null;
       
       
/* 
   Creates a new Publication in the database when a new Publication tag is encountered 
   and does nothing if the current Publication tag corresponds to a record already in the table
   /////////////////////////////////////////////////////////////////////////////////////////////
*/

    public int doStartTag () throws JspException { 
        try{
            Investigator theInvestigator = (Investigator ) findAncestorWithClass
	     (this,Investigator.class);
	    
	    if( theInvestigator != null ){
	        
		parentEntities.addElement(theInvestigator) ;
	    }
	    
            if ( theInvestigator != null ){
                 this.ID =  theInvestigator.getID();   
            }
            
            // This lookup runs after the Investigator lookup, so inside an iterator the iterator's
            // current ID and sequence number win.
            PublicationIterator theParent = (PublicationIterator ) findAncestorWithClass
	     (this,PublicationIterator.class);
	         
            if ( theParent != null ){
               this.ID = theParent.getID(); 
               this.sequenceNumber = theParent.getSequenceNumber();
	    }
            
            // Only a tag with no enclosing Investigator or iterator and no sequenceNumber
            // attribute creates a row here. insertEntity then replaces the generated number with
            // the next number for the current ID.
            if ( theParent  == null && theInvestigator == null && this.sequenceNumber==0){
                
               this.sequenceNumber = Sequence.generateID() ;
               System.out.println("generating new Publication " + this.sequenceNumber );
	       this.insertEntity();
               
            }else{
           
                  PreparedStatement sql = this.getConnection().prepareStatement(
                   "select " +
		   "citation" +
   
                   " from loki.publication" +
                   " where " +
                   "id = ? and " +
                   "sequence_number = ?"
              );
   
              sql.setInt(1,this.ID);
              sql.setInt(2,this.sequenceNumber);
              ResultSet rs = sql.executeQuery();
              
             
              boolean foundData = false;
              while(rs.next()){
                  // A citation set as an attribute before doStartTag is kept instead of the stored
                  // value. That setter also set commitNeeded, so the new value is written back at
                  // the end tag.
                  if(this.citation == null ){
                 this.citation  = rs.getString(1);    }
                 foundData = true;
              }
              
              sql.close();
              // There is no row for this key, so one is inserted, and insertEntity recomputes the
              // sequence number.
              if (! foundData  ){
                  this.insertEntity();
                  
              }
       
                
            }
          
          
         
        }catch( SQLException e){
            e.printStackTrace();
             // The connection is released before the error is rethrown as a tag exception.
             this.freeConnection();
             throw new JspTagException("Error: JDBC error retrieving sequenceNumber " + this.sequenceNumber );
        }   
               
        // The body is included once, so nested tags can reach this handler through
        // findAncestorWithClass.
        return EVAL_BODY_INCLUDE;
    }

/* 
    At the end of the Publication tag, if the state of the attributes of the tag 
    have changed, then the corresponding record in the table is changed to reflect the changes. 
    If there was a database error a JspTagException is thrown; otherwise the tag state is cleared
    and the default doEndTag ( ) method is called.
    ///////////////////////////////////////////////////////////////////////////////////////////////////
*/

   public int doEndTag() throws JspException {
     try{
         // Without a setCitation call nothing is written back.
         if( this.commitNeeded ){
         PreparedStatement sql = this.getConnection().prepareStatement(
             "update loki.publication set" +
             " citation = ?" +
             
             " where id = ? and sequence_number = ?"
         
         );
         
         sql.setString(1, this.citation);
         
         sql.setInt(2,this.ID);
         sql.setInt(3,this.sequenceNumber); 
         sql.executeUpdate();
         sql.close();
         
         }
         
     }catch(SQLException e){
                e.printStackTrace();
                this.freeConnection();
                throw new JspTagException("Error: IOException while writing to the user");
     
     }
     
      
     // Fields are reset before returning, so a reused handler does not carry this row's key or
     // citation into its next tag.
     this.clearServiceState(); 
     return super.doEndTag(); 
   }
   

/*
     Inserts a publication in the database if a new  publication tag record with the current attribute values 
     needs to be added to the database table.
     /////////////////////////////////////////////////////////////////
*/

   public void insertEntity()throws JspException{
                 
       try{
         
       // Sequence numbers are assigned per ID: 1 when the ID has no rows, otherwise one past the
       // largest. The HAVING clause returns no row instead of a null maximum, so the loop leaves 1
       // in place. Example: rows 1, 2 and 5 for the ID give 6.
       this.sequenceNumber = 1;
       PreparedStatement sql = this.getConnection().prepareStatement(
            "select max(sequence_number) from loki.publication where true "  + " and id = ? having max(sequence_number) is not null;"
       );
       sql.setInt(1,this.ID );
       
       ResultSet rs = sql.executeQuery();
       while(rs.next()){
            this.sequenceNumber = 1 + rs.getInt(1);
       }
       sql.close();
         
         
                      
        // A missing citation is stored as an empty string rather than null.
        if( this.citation == null){
            this.citation = ""  ;
        }
              sql = this.getConnection().prepareStatement(
               "insert into loki.publication(" +
               "id,sequence_number,citation)" +
               " values (?,?,?)"
               
            ); 
            
            sql.setInt(1,this.ID);
            sql.setInt(2,this.sequenceNumber);
            sql.setString(3,this.citation)  ;
           
          
            sql.executeUpdate();
            sql.close();
             
            
        
              
       }catch(SQLException e){
                 e.printStackTrace();
                 this.freeConnection();
                 throw new JspTagException("Error: IOException while writing to the user");
         }
        
    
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
    public String getCitation(){
        // Returns an empty string, not the new value, while a citation change is pending.
        if(this.commitNeeded){
            return "";
        }
        return this.citation;
    }
    
      public void setCitation(String citation){
         
           
           this.citation = citation;
     
 
    this.commitNeeded = true;
      }
    
    
    private void clearServiceState(){
    
        this.ID = 0;
        this.sequenceNumber = 0;
        this.citation = null;
        this.newRecord = false;
        this.commitNeeded = false;
        this.parentEntities = new Vector<LokiTagLibTagSupport>();

    
    }
    
    /**
     * Uses standard Java object serialization, so a non-serializable object surfaces as a
     * JspException carrying the IOException message. The streams are closed before toByteArray so
     * every buffered byte is included.
     */
    public static byte [ ] getBytes(Object object) throws JspException{
     try{
            
         ByteArrayOutputStream  bout = new ByteArrayOutputStream();
         ObjectOutputStream  out = new ObjectOutputStream(bout);
         out.writeObject(object);
         out.flush();
         
         out.close();
         bout.close();
         
 
         
         return bout.toByteArray();
    
    
     }catch(IOException e){
     
         throw new JspException( e.getMessage() );
 
     }
     
     
     
 
   }
    
    /**
     * Reverses getBytes. If the stored object's class cannot be loaded, ClassNotFoundException
     * reaches the caller.
     */
    public static Object  getObject( byte[ ] bytes)throws IOException, ClassNotFoundException { 
	   
	    
	     ByteArrayInputStream b = new ByteArrayInputStream(bytes);
	     ObjectInputStream objIn = new ObjectInputStream(b);
	     return objIn.readObject();
	 
	}
  

}
