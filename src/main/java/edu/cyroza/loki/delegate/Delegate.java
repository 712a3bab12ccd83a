/*
 * Stands for one loki.delegate row, keyed by dept_id and delegate_id. doStartTag resolves those
 * keys from an enclosing Department or DelegateIterator, then loads the names, or inserts a new
 * row when none matches. With no context tag and no delegateId, a fresh ID is generated and the
 * row is inserted. Name setters, used by nested tags, set commitNeeded, and doEndTag then writes
 * all three names back with one UPDATE before resetting state. The static helpers convert objects
 * to and from bytes with Java serialization.
 */
package edu.cyroza.loki.delegate;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.department.Department;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/** Tag handler for Delegate */
public class Delegate extends LokiTagLibTagSupport {
   /**
    * Set by any name setter; while true, the name getters return "" and doEndTag runs the UPDATE.
    */
   boolean commitNeeded=false;
   boolean newRecord=false;
   Vector<LokiTagLibTagSupport> parentEntities=new Vector<LokiTagLibTagSupport>();
   
   /**
    * Department key; comes from the attribute, an enclosing Department or an enclosing
    * DelegateIterator.
    */
   int deptId=0;
   int delegateId=0;
   String firstName=null;
   String middleName=null;
   String lastName=null;
   
   public int doStartTag() throws JspException {
      try {
         java.sql.ResultSet rs = null;
         // gather all the parent Entity collaborators
         Department objDepartment = (Department) findAncestorWithClass(this, Department.class);
         if (objDepartment!=null) parentEntities.addElement(objDepartment);
         if (objDepartment!=null) deptId = objDepartment.getDeptId();
   
         // Checked after the Department, so an enclosing iterator's deptId replaces the
         // department's value.
         DelegateIterator objDelegateIterator = (DelegateIterator) findAncestorWithClass(this, DelegateIterator.class);
         if (objDelegateIterator!=null) {
            delegateId = objDelegateIterator.getDelegateId();
            deptId = objDelegateIterator.getDeptId();
         }
   
         // No context tag and no delegateId means a new record: an ID is generated and the row is
         // inserted with whatever deptId was set, or zero.
         if (objDelegateIterator==null && objDepartment==null && delegateId==0) {
            delegateId=edu.cyroza.loki.Sequence.generateID();
            System.out.println("generating new Delegate "+delegateId);
            // delegateId is already nonzero here, so insertEntity does not generate a second ID.
            insertEntity();
            return EVAL_BODY_INCLUDE;
         }
   
         boolean found=false;
         java.sql.PreparedStatement ps = getConnection().prepareStatement("select first_name,middle_name,last_name from loki.delegate where dept_id = ? and delegate_id = ?");
         ps.setInt(1, deptId);
         ps.setInt(2, delegateId);
         rs = ps.executeQuery();
         // A name that is already non-null, such as one set by attribute before the start tag, is
         // not replaced by the stored value. If several rows match, the first row's values are
         // kept.
         while (rs.next()) {
            if (firstName==null) firstName = rs.getString(1);
            if (middleName==null) middleName = rs.getString(2);
            if (lastName==null) lastName = rs.getString(3);
            found=true;
         }
         ps.close();
   
         // No matching row, so one is inserted with the current keys. A zero delegateId is
         // replaced by a generated one inside insertEntity.
         if (!found) {
            // This is a new Delegate - do insert here
            insertEntity();
         }
      } catch (java.sql.SQLException sqle) {   
         sqle.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error retrieving delegateId "+delegateId);
      }
   
      return EVAL_BODY_INCLUDE;
   }

   public int doEndTag() throws JspException {
     try {
         // The UPDATE runs only after a setter ran, and it writes all three names, not only the
         // one that changed.
         if (commitNeeded) {
            java.sql.PreparedStatement ps = getConnection().prepareStatement("update loki.delegate set first_name = ?, middle_name = ?, last_name = ? where dept_id = ? and delegate_id = ?");
            ps.setString(1, firstName);
            ps.setString(2, middleName);
            ps.setString(3, lastName);
            ps.setInt(4, deptId);
            ps.setInt(5, delegateId);
            ps.executeUpdate();
            ps.close();
         }
      } catch (java.sql.SQLException sqle) {   
         sqle.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: IOException while writing to the user");
      }

      // Done after the UPDATE so that a reused handler starts with zero keys, null names and
      // commitNeeded false.
      clearServiceState();

      return super.doEndTag();
   }

   public void insertEntity() throws JspException {
      try {
         // A zero key is never inserted; it is replaced by a generated ID first.
         if (delegateId==0) {
            delegateId=edu.cyroza.loki.Sequence.generateID();
            System.out.println("generating new Delegate "+delegateId);
         }
         // Null names are stored as empty strings, and the fields keep those empty strings
         // afterwards.
         if (firstName==null) firstName="";
         if (middleName==null) middleName="";
         if (lastName==null) lastName="";
         java.sql.PreparedStatement ps = getConnection().prepareStatement("insert into loki.delegate(dept_id,delegate_id,first_name,middle_name,last_name) values (?,?,?,?,?)");
         ps.setInt(1, deptId);
         ps.setInt(2, delegateId);
         ps.setString(3, firstName);
         ps.setString(4, middleName);
         ps.setString(5, lastName);
         ps.executeUpdate();
         ps.close();
      } catch (java.sql.SQLException sqle) {   
         sqle.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: IOException while writing to the user");
      }
   }

   public int getDeptId(){ return deptId;}
   public void setDeptId(int deptId){  this.deptId = deptId;}
   public int getDelegateId(){ return delegateId;}
   public void setDelegateId(int delegateId){  this.delegateId = delegateId;}
   /**
    * While changes are pending, this returns "" instead of the new value.
    */
   public String getFirstName(){ if (commitNeeded) return ""; else return firstName;}
   public void setFirstName(String firstName){  this.firstName = firstName;commitNeeded=true;}
   public String getMiddleName(){ if (commitNeeded) return ""; else return middleName;}
   public void setMiddleName(String middleName){  this.middleName = middleName;commitNeeded=true;}
   public String getLastName(){ if (commitNeeded) return ""; else return lastName;}
   public void setLastName(String lastName){  this.lastName = lastName;commitNeeded=true;}
   
   private void clearServiceState() {
      deptId=0;
      delegateId=0;
      firstName=null;
      middleName=null;
      lastName=null;
      newRecord=false;
      commitNeeded=false;
      
      parentEntities=new Vector<LokiTagLibTagSupport>();
   }
   
   /**
    * Serializes obj with an ObjectOutputStream. A non-Serializable obj raises an IOException,
    * which is rethrown as a JspException carrying only the message.
    */
   public static byte[] getBytes(Object obj) throws JspException {
       try {
           ByteArrayOutputStream bos = new ByteArrayOutputStream();
           ObjectOutputStream oos = new ObjectOutputStream(bos);
           oos.writeObject(obj);
           oos.flush(); 
           oos.close(); 
           bos.close();
           // Reading the bytes after close works, because closing a ByteArrayOutputStream does not
           // discard its contents.
           return bos.toByteArray();
       } catch (IOException e) {
         throw new JspException(e.getMessage());
       }
   }

   /**
    * Reverses getBytes by reading one object from the array; a class that cannot be found raises
    * ClassNotFoundException.
    */
   public static Object getObject(byte [] data) throws IOException, ClassNotFoundException {
      return new ObjectInputStream(new ByteArrayInputStream(data)).readObject(); 
   }
}
