/*
 * Prints the deptId of the enclosing Delegate tag and passes the deptId attribute through to that
 * tag. Output is skipped while the Delegate has pending changes, and any failure becomes a
 * JspTagException.
 */
package edu.cyroza.loki.delegate;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/** Tag handler for deptId */
public class DelegateDeptId extends LokiTagLibTagSupport {
   public int doStartTag() throws JspException {
      try {
         Delegate dele=(Delegate) findAncestorWithClass(this, Delegate.class);

         if (!dele.commitNeeded) {
            // The int is printed as digits, which need no escaping.
            pageContext.getOut().print(dele.getDeptId());
         }
      } catch (Exception e) {   
          e.printStackTrace();
          throw new JspTagException("Error: Can't find enclosing Delegate for deptId tag ");  
      }

      return SKIP_BODY;
   }

   public int getDeptId() throws JspTagException {
      try {
         return ((Delegate)findAncestorWithClass(this, Delegate.class)).getDeptId();
      } catch (Exception e) {   
          e.printStackTrace();
          throw new JspTagException("Error: Can't find enclosing Delegate for deptId tag "); 
      }
   }

   /**
    * Changing deptId on the enclosing Delegate changes which row its end-tag UPDATE matches.
    */
   public void setDeptId(int deptId) throws JspTagException {
      try {
         ((Delegate)findAncestorWithClass(this, Delegate.class)).setDeptId(deptId);
      } catch (Exception e) {   
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Delegate for deptId tag ");  
      }
   }
}
