package edu.cyroza.loki.bioPublication;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.biosketch.Biosketch;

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
 * Tag bound to one loki.bio_publication row keyed by id, biosketch_id and sequence_number. The
 * citation is loaded at start and written back at end only if setCitation was called.
 */
public class BioPublication extends LokiTagLibTagSupport
{

  /**
   * has the value been changed?
   */
  boolean commitNeeded = false;

  /**
   * true if this is a new record
   */
  boolean newRecord = false;

  /**
   * Vector of enclosing parent tags
   */
  Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

  int ID = 0;

  int biosketchId = 0;

  int sequenceNumber = 0;

  /**
   * citation for this object
   */
  String citation = null;

  public int doStartTag() throws JspException
  {


    // save the parent auxillary objects
    Biosketch bioObj= null;

    // Keys come first from an enclosing Biosketch, then an enclosing BioPublicationIterator
    // overwrites them, so the iterator wins when both are present.
    bioObj = (edu.cyroza.loki.biosketch.Biosketch)findAncestorWithClass(this,edu.cyroza.loki.biosketch.Biosketch.class);
    if(bioObj != null) parentEntities.addElement(bioObj);

      // save the parent attributes
    if(bioObj != null) ID               = bioObj.getID();
    if(bioObj != null) biosketchId      = bioObj.getBiosketchId();

    // look for an enclosing table iterator
    BioPublicationIterator itObj = 
      (edu.cyroza.loki.bioPublication.BioPublicationIterator)findAncestorWithClass(this,edu.cyroza.loki.bioPublication.BioPublicationIterator.class);

    // if an enclosing table exists, get its values
    if(itObj != null) ID               = itObj.getID();
    if(itObj != null) sequenceNumber   = itObj.getSequenceNumber();
    if(itObj != null) biosketchId      = itObj.getBiosketchId();

    // create the new object in the database
    if(itObj == null && bioObj == null && sequenceNumber == 0)
    {
      // create a new record in the database
      sequenceNumber  = Sequence.generateID();
      System.out.println("generating new BioPublication " + sequenceNumber);
      insertEntity();
    }
    else // fetch values from the database
    {
      boolean found = false;

      try
      {
        // execute statement to fetch values from the new table
        PreparedStatement fetchData =
          getConnection().prepareStatement("select citation from" +

                         " loki.bio_publication where id = ? and biosketch_id = ? and sequence_number = ?");

        fetchData.setInt(1,ID);

        fetchData.setInt(2,biosketchId);

        fetchData.setInt(3,sequenceNumber);

        ResultSet fs = null;

        fs = fetchData.executeQuery();

        // A citation already set on the tag is kept instead of the stored one. Any matching row
        // marks the key as existing.
        while(fs.next() == true)
        {
          if(citation == null) citation = fs.getString(1);
          found = true;
        }

        fetchData.close();

        // verify primary key existed before setting values

        if(found == false) 
        {
          // insertEntity chooses its own sequenceNumber, so the new row gets max+1 for the id and
          // biosketch_id pair, not the requested number.
          insertEntity();
        }
      }
      catch (SQLException sqe)
      {
        sqe.printStackTrace();
        freeConnection();
        throw new JspTagException("Error: JDBC error retrieving sequenceNumber " + sequenceNumber);
      }
    }

    return EVAL_BODY_INCLUDE;
  } // end doStartTag

  /*
   * Process the end of the tag. Write a changed citation back
   * to the database.
   */
  public int doEndTag() throws JspException
  {
    try
    {
      // Only a setCitation call triggers the update; an untouched tag writes nothing.
      if(commitNeeded)
      {
        // create and execute query

        String SQLStatement = "update loki.bio_publication set citation = ? where id = ? and biosketch_id = ? and sequence_number = ?";

        PreparedStatement setValue = getConnection().prepareStatement(SQLStatement);

        setValue.setString(1,citation);

        setValue.setInt(2,ID);

        setValue.setInt(3,biosketchId);

        setValue.setInt(4,sequenceNumber);

        setValue.executeUpdate();

        setValue.close();
      }
    }
    catch (SQLException sqe)
    {
      sqe.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: IOException while writing to the user");
    }

    // State is cleared after the write so a reused handler does not carry keys or citation over.
    clearServiceState();
    return super.doEndTag();

  } // end of doEndTag

  // ======== auxillary utility methods

  public void insertEntity() throws JspException
 {
   try
   {
       // generate the next sequenceNumber number
       sequenceNumber  = 1;
         // The next number is one past the current maximum for the id and biosketch_id pair. For
         // example, with existing 1, 2 and 4 it becomes 5. HAVING drops the null row when none
         // exist, so sequenceNumber stays 1.
         String q1 = "select max(sequence_number) from loki.bio_publication where true " +
                " and id = ?" +
                " and biosketch_id = ?" +
                " having max(sequence_number) is not null;";

            PreparedStatement stmt1 = getConnection().prepareStatement(q1);
            stmt1.setInt(1, ID);
            stmt1.setInt(2, biosketchId);
            ResultSet rs1 = stmt1.executeQuery();

            while(rs1.next())
              sequenceNumber = rs1.getInt(1) + 1;
          stmt1.close();
     // A null citation is stored as an empty string.
     if(citation == null) citation = "";

     // create and execute query
     PreparedStatement intoSQL =
     getConnection().prepareStatement("insert into loki.bio_publication(id,biosketch_id,sequence_number,citation) values (?,?,?,?)");

     intoSQL.setInt(1,ID);

     intoSQL.setInt(2,biosketchId);

     intoSQL.setInt(3,sequenceNumber);
   intoSQL.setString(4,citation);

     intoSQL.executeUpdate();

     intoSQL.close();

     }
     catch (SQLException sqe)
     {
       sqe.printStackTrace();
       freeConnection();
       throw new JspTagException("Error: IOException while writing to the user");
     }
	
 }

  // ------------------------------------------------- BioPublication Field Accessor Methods

  public int getID()  {  return ID; }

  public void setID(int newID)  {  ID = newID; }

  public int getBiosketchId()  {  return biosketchId; }

  public void setBiosketchId(int newValue)  {  biosketchId = newValue; }

  public int getSequenceNumber()  {  return sequenceNumber; }

  public void setSequenceNumber(int newValue)  {  sequenceNumber = newValue; }

  /**
   * get the value of citation
   *
   * @return the citation for this object
   */

  public String getCitation()
  {
     // While a change is pending this returns "" rather than the new citation.
     if(commitNeeded) return "";
     return citation;
  }

  /**
   * set a value for citation
   */

  public void setCitation(String newValue)
  {
    citation = newValue;
    commitNeeded = true;
  }


  // ---------------------------------------------------- General Methods

  /**
   * Clear service state.
   */
  private void clearServiceState()
  {
    ID        = 0;
    biosketchId     = 0;
    sequenceNumber  = 0;
    citation      = null;
    newRecord     = false;
    commitNeeded  = false;
    // clear auxillary entities
    parentEntities = new Vector<LokiTagLibTagSupport>();

  } // end of clearServiceState

  /**
   * Convert an object to a byte array so that
   * the object can be inserted into a database
   * as a serialized object
   */
  public static byte[] getBytes(Object o) throws JspException
  {
    // Java-serializes o into a byte array. An IOException becomes a JspException carrying only its
    // message.
    byte[] bOut = null;
    try
    {
      // convert the object to a byte array
      ByteArrayOutputStream bStream = new ByteArrayOutputStream();
      ObjectOutputStream oStream    = new ObjectOutputStream(bStream);
      oStream.writeObject(o);
      oStream.flush();
      oStream.close();
      bStream.close();
      bOut = bStream.toByteArray();
    }
    catch(IOException ie)
    {  throw new JspException(ie.getMessage()); }
    return bOut;
  }


  /**
   * Convert a byte array to an object
   */
  public static Object getObject(byte[] bArray) throws IOException, ClassNotFoundException
  {
      // Reverses getBytes. The array must hold a serialized object whose class is on the
      // classpath.
      ByteArrayInputStream bStream = new ByteArrayInputStream(bArray);
      ObjectInputStream oStream = new ObjectInputStream(bStream);
      return oStream.readObject();
  }

}
