package edu.cyroza.loki.thumbnail;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.research.Research;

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

/**
 *  Creates a record in the thumbnail table
 *  May contain only one thumbnail for each research.
 */
public class Thumbnail extends LokiTagLibTagSupport
{
  /**
   * Set by every setter except setID and checked in doEndTag; the field tags print nothing while
   * it is true.
   */
  boolean commitNeeded = false;
  boolean newRecord = false;

  Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
  int ID = 0;
  int size = 0;
  byte[] photo = null;
  String photoName = null;

  /** 
  * Create a new record in the thumbnail table, or find and return the 
  * first instance of the same ID
  */
  public int doStartTag() throws JspException
  {
    try
    {
      // Get the enclosing Research object fields if present
      Research research = (Research)findAncestorWithClass(this, Research.class);
      if(research !=  null) parentEntities.addElement(research);

      if(research != null) ID = research.getID();

      // Get the enclosing iterator object
      // If present, we override any exiting ID value
      ThumbnailIterator iter = (ThumbnailIterator)findAncestorWithClass(this, ThumbnailIterator.class);
      // An enclosing iterator's ID takes precedence over the Research ID.
      if(iter != null) ID = iter.getID();

      // If there's no enclosing Research class and no enclosing iterator class,
      //  this is a new Thumbnail record, so use the insert method to set up the table.
      if((iter == null) && (research == null) && (ID == 0))
      {
        // A fresh ID is generated only when nothing encloses this tag and no ID attribute was
        // given.
        ID = Sequence.generateID();
        System.out.println("generating new Thumbnail " + ID );
        insertEntity();
      }

      else
      {
        // Create an object that starts with data from an existing record
        int done = 0;
        PreparedStatement stmt = getConnection().prepareStatement(
         "select size,photo,photo_name from loki.thumbnail where id = ?");
        stmt.setInt(1, ID);
        ResultSet rs = stmt.executeQuery();
        while (rs.next()) {

          // Values already assigned through setters are kept; only fields still at their defaults
          // are filled from the row.
          if(size == 0)
            size = rs.getInt(1);
          if(photo == null)
            photo = rs.getBytes(2);
          if(photoName == null)
            photoName = rs.getString(3);
          done = 1;
        }
        stmt.close();

        // If we can't find one, insert a new record in the Thumbnail table
        // to work with
        if(done == 0) insertEntity();
      }

      // Inform the JSP container that the body should be interpreted, 
      // so that it can process the field tags, and any nested tags.
      return EVAL_BODY_INCLUDE;
    }
    catch(SQLException sqle)
    {
      sqle.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error retrieving ID " + ID);
    }
  }


  /** 
    * If anything in this object's data has changed, update the database record
    */
  public int doEndTag() throws JspException
  {
    try
    {
    // The row is rewritten only when a setter changed a field; setID alone does not trigger the
    // update.
    if(commitNeeded) {
      // Update the database record with any changes held in the tag object
    PreparedStatement stmt = getConnection().prepareStatement("update loki.thumbnail set size = ?, photo = ?, photo_name = ? where id = ?");
    stmt.setInt(1, size);
    // photo is stored as it is; a null photo stays null.
    stmt.setBytes(2, photo);
    stmt.setString(3, photoName);
    stmt.setInt(4, ID);

    stmt.executeUpdate();

      stmt.close();
    }
    }
    catch(SQLException sqle)
    {
      sqle.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: IOException while writing to the user");
    }

	// finished with this record now, so clean it out
    // in preparation for possible reuse of this tag in this page.
    clearServiceState();

    // Continue processing this page
    return super.doEndTag();
  }


  /** 
    * Insert a new thumbnail record with the current field values.
  */
  public void insertEntity() throws JspException
  {
    try
    {
    // Create an entity with default everything
      if(photoName == null) photoName = "";

    // A null photoName has just been replaced by an empty string, so the inserted name is never
    // null.
    PreparedStatement stmt = getConnection().prepareStatement("insert into loki.thumbnail(id,size,photo,photo_name) values (?,?,?,?)");
    stmt.setInt(1, ID);
    stmt.setInt(2, size);
    stmt.setBytes(3, photo);
    stmt.setString(4, photoName);

      stmt.executeUpdate();
      stmt.close();
    }
    catch(SQLException sqle)
    {
      sqle.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: IOException while writing to the user");
    }
  }


  public int getID() { return ID; }
  public void setID(int val) { ID = val; }
  public int getSize() { return size; }
  public void setSize(int  val) { size = val; commitNeeded = true; }
  public byte[] getPhoto() { return photo; }
  public void setPhoto(byte[]  val) { photo = val; commitNeeded = true; }
  /**
   * Returns an empty string rather than the stored name while an update is pending.
   */
  public String getPhotoName() { if(commitNeeded) return ""; else return photoName; }
  public void setPhotoName(String  val) { photoName = val; commitNeeded = true; }

  /** 
    * Clean out the instance private data before returning this tag to the pool.
  */
  private void clearServiceState()
  {
	  // Reset so a pooled instance does not carry this record's fields into the next use.
	  ID = 0;
  	size = 0;
  	photo = null;
  	photoName = null;

    newRecord = false;
    commitNeeded = false;
    parentEntities = new Vector<LokiTagLibTagSupport>();
  }

  /** 
   * Serializes a passed object into a byte array.
   * Use the inverse method to fetch it out again.
   *
   * @see #getObject
   */
  public static byte[] getBytes(Object obj) throws javax.servlet.jsp.JspException
  {
      try
      {
        // obj must be Serializable; otherwise writeObject throws an IOException, which is rethrown
        // as a JspException.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.flush();
        oos.close();
        bos.close();
        return bos.toByteArray();
      }
      catch(java.io.IOException ioe)
      {
        throw new javax.servlet.jsp.JspException(ioe.getMessage());
      }
  }

  /** 
   * Deserializes an object from a byte array.
   * The inverse of getBytes().
   * 
   * @see #getBytes
   */
  public static Object getObject(byte[] bytes) throws IOException, ClassNotFoundException
  {
      // bytes must hold an ObjectOutputStream stream such as getBytes produces; other data makes
      // readObject throw.
      ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      ObjectInputStream ois = new ObjectInputStream(bis);
      return ois.readObject();
  }


}

/* end class */
