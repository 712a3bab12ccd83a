/*
 * Loads, creates and saves one loki.biosketch row keyed by id and biosketch_id, as a JSP tag whose
 * nested property tags read and edit it. doStartTag takes the keys from an enclosing Investigator
 * or BiosketchIterator. It generates a new biosketch_id when neither exists and none was set, then
 * either inserts a row or reads stored columns into fields not already set. Setters mark
 * commitNeeded, and doEndTag writes all four columns in one UPDATE only when that flag is set,
 * then resets every field for reuse. Two static helpers convert objects to and from Java
 * serialization bytes.
 */
package edu.cyroza.loki.biosketch;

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
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class Biosketch extends LokiTagLibTagSupport{

   //Uncommitted properties signaled by commitNeeded
   boolean commitNeeded = false;
   boolean newRecord = false;

   //Uncommitted parent entities
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

   //State attributes that will be retrieved from or written to database
   int ID = 0;
   int biosketchId = 0;
   String description = null;
   String position = null;
   Date dateCreated = null;
   Date dateModified = null;

   public int doStartTag() throws JspException {
      try {
         Investigator investigator = (Investigator)findAncestorWithClass(this, Investigator.class);
         if( investigator != null) //track committed parent entities
            parentEntities.addElement(investigator);
         if( investigator != null) //committed
            ID = investigator.getID();
         // The iterator is checked after the Investigator, so its ID wins when both enclose this
         // tag.
         BiosketchIterator iterator = (BiosketchIterator)findAncestorWithClass(this, BiosketchIterator.class);
         if( iterator != null) { //iterated
            ID = iterator.getID();
            biosketchId = iterator.getBiosketchId();
         }

         // The new-record branch runs only with no enclosing tag and no biosketchId attribute; a
         // biosketchId set as an attribute goes to the lookup instead, with ID still 0 unless
         // setID was called.
         if( iterator == null && investigator == null && biosketchId == 0) { //new
            biosketchId = Sequence.generateID();
            System.out.println("generating new Biosketch " + biosketchId);
            insertEntity();
         }

         else { //not new
            boolean found = false;
            PreparedStatement stmt = getConnection().prepareStatement

                                ("select description,position,date_created,date_modified from loki.biosketch where id = ? and biosketch_id = ?");
            stmt.setInt(1, ID);
            stmt.setInt(2, biosketchId);
            ResultSet rs = stmt.executeQuery();
            // Fields already set by attributes before doStartTag keep their values, so a page can
            // override stored columns; a field filled by an earlier row is not overwritten by
            // later ones.
            while( rs.next() ) {
               found = true;
               if( description == null ) //not set, so track as original
                  description = rs.getString(1);
               if( position == null ) //not set, so track as original
                  position = rs.getString(2);
               if( dateCreated == null ) //not set, so track as original
                  dateCreated = rs.getTimestamp(3);
               if( dateModified == null ) //not set, so track as original
                  dateModified = rs.getTimestamp(4);
            }
            stmt.close();

            // A lookup that finds no row inserts one under the current keys, so an unknown
            // biosketchId becomes a new record.
            if( !found )
               insertEntity();
         }

      }
      catch (SQLException ex) {
         ex.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error retrieving biosketchId " + biosketchId);
      }

    return EVAL_BODY_INCLUDE;
  }

  public int doEndTag() throws JspException {
     try {
        // Without pending changes nothing is written; when written, all four columns go out,
        // including values that were only loaded from the row.
        if( commitNeeded ) {
           PreparedStatement stmt = getConnection().prepareStatement
           ("update loki.biosketch set description = ?, position = ?, date_created = ?, date_modified = ?" +
              " where id = ? and biosketch_id = ?");
           stmt.setString(1, description);
           stmt.setString(2, position);
           // java.util.Date is converted to java.sql.Timestamp for JDBC, and a null date is stored
           // as SQL NULL.
           stmt.setTimestamp(3, dateCreated == null ? null : new Timestamp(dateCreated.getTime()));
           stmt.setTimestamp(4, dateModified == null ? null : new Timestamp(dateModified.getTime()));
           stmt.setInt(5, ID);
           stmt.setInt(6, biosketchId);
              stmt.executeUpdate();
           stmt.close();
        }
     }
     catch (SQLException ex) {
          ex.printStackTrace();
          freeConnection();
          throw new JspTagException("Error: IOException while writing to the user");
     }
     // Runs after the write or its skip, so the next use of a reused instance starts with zero
     // keys and null fields.
     clearServiceState();
     return super.doEndTag();
   }

    /**
     * Generates a biosketch_id only if it is still 0, and defaults null description and position
     * to empty strings before inserting; null dates stay null.
     */
    public void insertEntity() throws JspException {
        try {
           if( biosketchId == 0 ) {
              biosketchId = Sequence.generateID();
              System.out.println("generating new Biosketch " + biosketchId);
           }
           if( description == null )
              description="";
           if( position == null )
              position="";
           PreparedStatement stmt = getConnection().prepareStatement
           ("insert into loki.biosketch(id,biosketch_id,description,position,date_created,date_modified) values (?,?,?,?,?,?)");
           stmt.setInt(1, ID);
           stmt.setInt(2, biosketchId);
           stmt.setString(3, description);
           stmt.setString(4, position);
           stmt.setTimestamp(5, dateCreated == null ? null : new Timestamp(dateCreated.getTime()));
           stmt.setTimestamp(6, dateModified == null ? null : new Timestamp(dateModified.getTime()));
           stmt.executeUpdate();
           stmt.close();
        }
        catch (SQLException ex) {
             ex.printStackTrace();
             freeConnection();
             throw new JspTagException("Error: IOException while writing to the user");
        }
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


   /**
    * While changes are pending this returns an empty string instead of the field; doEndTag still
    * writes the field itself.
    */
   public String getDescription() {
      if( commitNeeded )
         return "";
      return description;
   }

   public void setDescription( String description) {
      this.description = description;
      commitNeeded = true;
   }


   public String getPosition() {
      if( commitNeeded )
         return "";
      return position;
   }

   public void setPosition( String position) {
      this.position = position;
      commitNeeded = true;
   }


   public Date getDateCreated() {
      return dateCreated;
   }

   public void setDateCreated( Date dateCreated) {
      this.dateCreated = dateCreated;
      commitNeeded = true;
   }

   /**
    * Uses the current system time and marks the record for update.
    */
   public void setDateCreatedToNow() {
      this.dateCreated = new Date();
      commitNeeded = true;
   }


   public Date getDateModified() {
      return dateModified;
   }

   public void setDateModified( Date dateModified) {
      this.dateModified = dateModified;
      commitNeeded = true;
   }

   public void setDateModifiedToNow() {
      this.dateModified = new Date();
      commitNeeded = true;
   }

   private void clearServiceState() {
      ID = 0;
      biosketchId = 0;
      description = null;
      position = null;
      dateCreated = null;
      dateModified = null;
      newRecord = false;
      commitNeeded = false;
      parentEntities = new Vector<LokiTagLibTagSupport>();
   }

    /**
     * Uses Java object serialization, so obj and everything it references must be Serializable; a
     * NotSerializableException or other IOException is rethrown as a JspException carrying its
     * message.
     */
    public static byte[] getBytes(Object obj) throws JspException {
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
            bos.close();
            return bos.toByteArray();
        }
        catch (IOException ex) {
             throw new JspException(ex.getMessage());
        }
    }


    /**
     * Inverse of getBytes: reads one object and throws ClassNotFoundException if its class cannot
     * be loaded.
     */
    public static Object getObject(byte[] b) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(b);
        ObjectInputStream ois = new ObjectInputStream(bis);
        return ois.readObject();
    }

}
