/*
 * Checks whether a keyword row exists for the current research record and inserts one if it does
 * not, then renders the tag body. The ID and keyword come from an enclosing Research tag, an
 * enclosing KeywordIterator, or the tag's own attributes, in that order of precedence. At the end
 * tag it runs an update when commitNeeded is set, then resets its fields so the handler can be
 * reused. Two static helpers turn any object into Java-serialized bytes and back.
 */
package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibTagSupport;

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

public class Keyword extends LokiTagLibTagSupport
  {
   boolean commitNeeded = false;
   boolean newRecord = false;
   /**
    * Holds the Research ancestor found in doStartTag until clearServiceState swaps in an empty
    * vector.
    */
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
   int ID=0;
   String keyword=null;


   public int doStartTag() throws JspException {
      try{
         // A Research ancestor supplies the ID, which overrides any ID set through setID.
         edu.cyroza.loki.research.Research parentResearch = (edu.cyroza.loki.research.Research)findAncestorWithClass(this,edu.cyroza.loki.research.Research.class);
         if (parentResearch != null) parentEntities.addElement(parentResearch);
         if (parentResearch != null) ID = parentResearch.getID();
         KeywordIterator parentKeywordIterator = (KeywordIterator)findAncestorWithClass(this,KeywordIterator.class);
         // The iterator is checked after the Research tag, so its current row wins. Example:
         // inside Research 7 and an iterator on row (7, "genomics"), ID becomes 7 and keyword
         // "genomics".
         if (parentKeywordIterator != null) ID = parentKeywordIterator.getID();
         if (parentKeywordIterator != null) keyword = parentKeywordIterator.getKeyword();
         // With no ancestor and no keyword attribute, a row is inserted at once with the current
         // ID (0 unless setID ran) and a null keyword, without checking for an existing row.
         if ((parentKeywordIterator==null) && (parentResearch==null) && (keyword==null)) {
            keyword=null;
            System.out.println("generating new Keyword "+keyword);
            insertEntity();
         } else {//retrieve values, see if they exist
            boolean recordFound=false;
            // "is not distinct from" lets a null keyword match a null column, which plain "="
            // would never do.
            PreparedStatement ps = getConnection().prepareStatement("select 1 from loki.keyword where id = ? and keyword is not distinct from ?");
            ps.setInt(1,ID);
            ps.setString(2,keyword);
            ResultSet rs = ps.executeQuery();
            // Any matching row counts as found; the loop only drains the result set. A null keyword
            // matches a row whose keyword is null.
            while (rs.next()) {
               recordFound = true;
            }
            ps.close();
            // Inserting only when nothing matched stops repeated rendering of the same page from
            // adding duplicate rows.
            if (!recordFound) {
               insertEntity();
            }
         }
         // The body is written straight to the output, and nested tags can read ID and keyword
         // through the getters.
         return EVAL_BODY_INCLUDE;
      } catch (SQLException e) {
         e.printStackTrace();
         // The connection is released before the exception is rethrown, so a failed query does not
         // keep it.
         freeConnection();
         throw new javax.servlet.jsp.JspTagException("Error: JDBC error retrieving keyword "+keyword);
      }
   }

   public int doEndTag() throws JspException {
      try{
         if (commitNeeded) {//save values
            PreparedStatement ps = getConnection().prepareStatement("update loki.keyword set where id = ? and keyword = ?");
            ps.setInt(1,ID);
            ps.setString(2,keyword);
            ps.executeUpdate();
            ps.close();
         }
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new javax.servlet.jsp.JspTagException("Error: IOException while writing to the user");
      }
      // Without this reset, a pooled handler instance would carry the last ID, keyword and flags
      // into its next use.
      clearServiceState();
      return super.doEndTag();
   }

   /**
    * Adds one row with the current ID and keyword. It is called from doStartTag only after the
    * fields are resolved.
    */
   public void insertEntity() throws JspException {
      try{
         PreparedStatement ps = getConnection().prepareStatement("insert into loki.keyword(id,keyword) values (?,?)");
         ps.setInt(1,ID);
         ps.setString(2,keyword);
         ps.executeUpdate();
         ps.close();
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new javax.servlet.jsp.JspTagException("Error: IOException while writing to the user");
      }
   }

   public int getID() {
      return ID;
   }
   public void setID(int ID) {
      this.ID=ID;
   }
   public String getKeyword() {
      if (commitNeeded) return "";
      return keyword;
   }
   public void setKeyword(String keyword) {
      this.keyword=keyword;
   }
   private void clearServiceState() {
      ID=0;
      keyword=null;
      newRecord=false;
      commitNeeded=false;
      parentEntities = new Vector<LokiTagLibTagSupport>();
   }





   /**
    * Writes the object with Java serialization and returns the bytes. An IOException, such as one
    * from a non-serializable object, becomes a JspException that keeps only the message.
    */
   public static byte[] getBytes( Object object ) throws JspException {
     try {

       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       ObjectOutputStream oos = new ObjectOutputStream( baos );
       oos.writeObject( object );
       oos.flush();
       oos.close();
       baos.close();
       return baos.toByteArray();
    } catch (IOException e) {
        throw new javax.servlet.jsp.JspException(e.getMessage());
    }
 }

 /**
  * Reverses getBytes by reading one object from the array; the caller has to cast the result.
  */
 public static Object getObject( byte[] bytes )
                          throws IOException, ClassNotFoundException {

  return new ObjectInputStream( new ByteArrayInputStream( bytes ) ).readObject();
 }


}
