/*
 * Deletes loki.delegate rows when the tag starts, and never evaluates its body. deptId comes from
 * an enclosing Department if there is one, otherwise from the attribute, and delegateId from its
 * attribute. doEndTag clears the keys so a reused handler starts with none.
 */
package edu.cyroza.loki.delegate;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.department.Department;

import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/** Tag handler for DelegateDeleter */
public class DelegateDeleter extends LokiTagLibBodyTagSupport {
   int delegateId=0;
   int deptId=0;
   String firstName=null;
   String middleName=null;
   String lastName=null;
   Vector<LokiTagLibTagSupport> parentEntities=new Vector<LokiTagLibTagSupport>();
   java.sql.ResultSet rs=null;
   String var=null;
   int rsCount=0;
   

   public int doStartTag() throws JspException {
      Department objDepartment = (Department) findAncestorWithClass(this, Department.class);
      if (objDepartment!=null) parentEntities.addElement(objDepartment);
      // An enclosing Department replaces any deptId given as an attribute.
      if (objDepartment!=null) deptId = objDepartment.getDeptId();
      // With both keys zero, nothing is deleted and the body is skipped.
      if (delegateId==0 && deptId==0) return SKIP_BODY;
      try {
         int pCount=1;
         // Each zero key drops its filter. With both keys zero nothing is deleted, and
         // with only deptId set every delegate of that department is removed.
         java.sql.PreparedStatement ps = getConnection().prepareStatement(
            "DELETE from loki.delegate where 1=1" +
            (delegateId==0?"":" and delegate_id = ?") +
            (deptId==0?"":" and dept_id = ?") 
         );
         // pCount keeps the bind order equal to the SQL order: with both keys set, delegateId is
         // bound to 1 and deptId to 2; with only deptId set, deptId is bound to 1.
         if (delegateId!=0) ps.setInt(pCount++,delegateId);
         if (deptId!=0) ps.setInt(pCount++,deptId);
         ps.execute();
         
         return SKIP_BODY;
      } catch (java.sql.SQLException sqle) {   
         sqle.printStackTrace();
         // The connection is released before the error is rethrown.
         freeConnection();
         throw new JspTagException("Error: JDBC error generating Delegate deleter");
      }
   }
   
   public int doEndTag() throws JspException {

      // Clearing here stops the next use of a reused handler from deleting with the previous keys.
      clearServiceState();

      return super.doEndTag();
   }

   private void clearServiceState() {
      delegateId=0;
      deptId=0;
      parentEntities=new Vector<LokiTagLibTagSupport>();
      rs=null;
      var=null;
      rsCount=0;
   }

   public String getVar(){ return var;}
   public void setVar(String var){  this.var = var;}
   public int getDeptId(){ return deptId;}
   public void setDeptId(int deptId){  this.deptId = deptId;}
   public int getDelegateId(){ return delegateId;}
   public void setDelegateId(int delegateId){  this.delegateId = delegateId;}
}
