/*
 * Provides a tag that records a pairing of an ID and a MeSH term in loki.mesh, taking both from
 * enclosing tags. doStartTag takes the ID from an enclosing Research tag and then, if one is
 * present, the ID and term from an enclosing MeshIterator, which override Research's ID. It
 * inserts the pair unless a matching row already exists, then includes its body. doEndTag runs an
 * update only when commitNeeded is set and then clears all fields. The static getBytes and
 * getObject turn an object into Java-serialized bytes and back.
 */
package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibTagSupport;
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

public class Mesh extends LokiTagLibTagSupport
{
 boolean commitNeeded = false;
 boolean newRecord = false;

 Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

 int ID = 0;
 String term = null;

 public int doStartTag() throws JspException
 {
    try
    {
    // The Research ancestor is recorded in parentEntities, and its ID becomes the default for the
    // row.
    Research research = (Research)findAncestorWithClass(this,Research.class);
    if(research != null)
          parentEntities.addElement(research);

    if(research != null)
         ID = research.getID();

    MeshIterator meshIterator = (MeshIterator)findAncestorWithClass(this,MeshIterator.class);
    if(meshIterator != null)
      {
       ID = meshIterator.getID();
       term = meshIterator.getTerm();
      }

      // The lookup is skipped only when neither ancestor exists and setTerm gave no term; the ID
      // then stays at whatever setID gave, or 0 by default.
      if(meshIterator == null && research == null && term == null)
       {
        term = null;
        System.out.println("generating new Mesh "+term);
        insertEntity();
       }
        else
       {
          // check to see if the record exists 
          boolean found = false;
          PreparedStatement ps = getConnection().prepareStatement
          (
            "select 1 from loki.mesh where id = ? and term is not distinct from ?"
          );
          ps.setInt(1,ID);
          ps.setString(2,term);
          ResultSet rs = ps.executeQuery();
          // Any returned row marks the pair as present; the loop only drains the result.
          while(rs.next())
              found = true;
          ps.close();
          // Inserts only when no row has exactly this id and term; a null term matches a row whose
          // term is null.
          if(!found) insertEntity();
       } 
    return EVAL_BODY_INCLUDE; 
    }
    catch(SQLException e)
    {
        e.printStackTrace();
        freeConnection();
        throw new JspTagException("Error: JDBC error retrieving term "+term);
    }
 }
  
 public int doEndTag() throws JspException
 {
     try
     {
      if(commitNeeded)
      {
        PreparedStatement ps = getConnection().prepareStatement
        (
          "update loki.mesh set where id = ? and term = ?"
        );
        ps.setInt(1,ID);
        ps.setString(2,term);
        ps.executeUpdate();
        ps.close();
      }
     }
     catch(SQLException e)
     {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: IOException while writing to the user");
     }
     // The reset runs after the optional update, so a reused instance starts again from ID 0 and
     // no term.
     clearServiceState();
     return super.doEndTag();     
 }

 public void insertEntity() throws JspException
 {
     try
     {
        PreparedStatement ps = getConnection().prepareStatement
        (
          "insert into loki.mesh(id,term) values (?,?)"
        );
        ps.setInt(1,ID);
        ps.setString(2,term);
        ps.executeUpdate();
        ps.close();
     }
    catch(SQLException e)
     {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: IOException while writing to the user");
     }
 }

 
 public int getID()
 {
     return ID;
 }

 public void setID(int val)
 {
     ID = val;
 }

 /**
  * While commitNeeded is set, outside callers get the empty string, whereas doEndTag still reads
  * the stored term field directly.
  */
 public String getTerm()
 {
     if(commitNeeded)
         return "";
      else
         return term;
 }

 public void setTerm(String val)
 {
     term = val;
 }


 private void clearServiceState()
 {
     ID = 0;
     term = null;

     newRecord = false;
     commitNeeded = false;
 
     parentEntities = new Vector<LokiTagLibTagSupport>();
 }

    /**
     * Uses Java object serialization, so every object reachable from conObj must implement
     * Serializable; otherwise writeObject throws an IOException, which is rethrown as a
     * JspException with its message. toByteArray still works after close, because closing a
     * ByteArrayOutputStream has no effect on its buffer.
     */
    public static byte[] getBytes(Object conObj) throws JspException
    {
    	  try
    	  {
    	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	    ObjectOutputStream oos = new ObjectOutputStream(baos);
    	    oos.writeObject(conObj);
    	    oos.flush();
    	    oos.close();
    	    baos.close();
    	    return baos.toByteArray();
    	  }
    	  catch (IOException e)
    	  {
    	    throw new JspException(e.getMessage());
    	  }
    }
    
    /**
     * Reverses getBytes and rebuilds one object from the bytes; the caller casts the result to the
     * expected type.
     */
    public static Object getObject(byte[] classBytes) throws IOException, ClassNotFoundException
    {
    	ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(classBytes));
    	return ois.readObject();
    }    

}
