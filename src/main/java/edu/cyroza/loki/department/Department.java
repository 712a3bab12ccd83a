/*
 * Loads or creates one loki.department row and exposes its name and college to nested tags such as
 * the name, college and deptId tags. The start tag picks the id, reads the row, or inserts it if
 * missing. Setters record new values and set commitNeeded, and the end tag then writes them back
 * with an UPDATE. Two static helpers convert any object to and from Java-serialized bytes.
 */
package edu.cyroza.loki.department;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;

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

public class Department extends LokiTagLibTagSupport {

  /**
   * Set by setName or setCollege. While it is true, the getters return "" and doEndTag issues an
   * UPDATE.
   */
  boolean commitNeeded = false;
  boolean newRecord = false;

  Vector <LokiTagLibTagSupport> parentEntities = new Vector();

  int deptId = 0;
  String name = null;

  String college = null;

  /**
   * The id is chosen in this order: the enclosing DepartmentIterator's current row wins, then a
   * deptId attribute, and otherwise a new id from Sequence followed by an immediate insert.
   */
  public int doStartTag() throws JspException {

    try {

       DepartmentIterator dp =
            (DepartmentIterator) findAncestorWithClass(this,DepartmentIterator.class);

       if (dp != null) { deptId = dp.getDeptId(); }

       if (dp == null && deptId == 0) {

         // then we need to generate a new id from the sequence!
         deptId = Sequence.generateID();
         System.out.println("generating new Department "+deptId);
         insertEntity();

       }
       else {

         boolean record_exists = false;

         PreparedStatement stmt = null;

           stmt = getConnection().prepareStatement("select name,college from "+
                "loki.department where dept_id = ?");
           stmt.setInt(1,deptId);


         ResultSet rs = stmt.executeQuery();
         while (rs.next()) {

           // Only null fields are filled from the database, so values given as attributes before
           // the start tag are kept. Example: with name set to "Physics", the stored name is
           // ignored and only college is loaded.
           if (name == null) name = rs.getString(1);
           if (college == null) college = rs.getString(2);

           record_exists = true;

         }

         stmt.close();

         // An id with no matching row, such as one set by attribute, is inserted with the current
         // field values.
         if (!record_exists) insertEntity();

       }

    }
    catch (SQLException e)     {
          e.printStackTrace();
          freeConnection(); throw new JspTagException("Error: JDBC error retrieving deptId "+deptId);
        }

    return EVAL_BODY_INCLUDE;

  }

  public int doEndTag() throws JspException {

    try {

        // Only writes when a setter ran; a read-only use of the tag never issues an UPDATE.
        if (commitNeeded) {

        PreparedStatement stmt = getConnection().prepareStatement(
            "update loki.department "+
			"set name = ?, college = ? where dept_id = ?");

        stmt.setString(1,name);
        stmt.setString(2,college);
        stmt.setInt(3,deptId);

        stmt.executeUpdate();
        stmt.close();
      }

    }
    catch (SQLException e) {

       e.printStackTrace();
       freeConnection(); throw new JspTagException("Error: IOException while writing to the user");

    }

    // Resets fields so a reused tag instance does not carry the previous department.
    clearServiceState();

    return super.doEndTag();

  }


  /**
   * Also reachable from doStartTag's lookup branch, where deptId is already non-zero, so a new id
   * is generated only when it is still 0.
   */
  public void insertEntity() throws JspException {

     try {

      if (deptId == 0) {

        // then we need to generate a new id from the sequence!
        deptId = Sequence.generateID();
        System.out.println("generating new Department "+deptId);

      }

      // Null fields are stored as empty strings, so a freshly inserted row never has null name or
      // college.
      if (name == null) name = "";
      if (college == null) college = "";

      
      PreparedStatement stmt = getConnection().prepareStatement(
          "insert into loki.department(dept_id,name,college) "+
		  "values (?,?,?)");

      int count = 1;

      stmt.setInt(count++,deptId);
      stmt.setString(count++,name);
      stmt.setString(count++,college);

      stmt.executeUpdate();
      stmt.close();

     }
     catch (SQLException e) {

       e.printStackTrace();
       freeConnection(); throw new JspTagException("Error: IOException while writing to the user");

     }

  }


   public int getDeptId() {

    return deptId;

  }

  public void setDeptId(int deptId) { this.deptId = deptId; }

   /**
    * Returns "" instead of the pending value while a commit is outstanding.
    */
   public String getName() {
    if (commitNeeded) return "";
    else return name;

  }

  public void setName(String name) { this.name = name; commitNeeded = true; }

   public String getCollege() {
    if (commitNeeded) return "";
    else return college;
  }

  public void setCollege(String college) {
    this.college = college;
    commitNeeded = true;
  }

  private void clearServiceState() {

    deptId = 0;
    this.name = null;
    this.college = null;

    newRecord = false;
    commitNeeded = false;

    parentEntities = new Vector();

  }

  /**
   * Serializes the object with Java serialization. A non-Serializable object causes an
   * IOException, which is rethrown as JspException with only its message.
   */
  public static byte[] getBytes (Object object) throws JspException {

    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(baos);

      out.writeObject(object);
      out.flush();

      out.close();
      baos.close();

      return baos.toByteArray();
    }
    catch (IOException e) {
        throw new JspException(e.getMessage());
    }
  }

  /**
   * Inverse of getBytes: the bytes must hold a serialized object whose class is loadable, or
   * ClassNotFoundException is thrown.
   */
  public static Object getObject(byte[] bytes)
              throws IOException, ClassNotFoundException {

              return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
  }

}
