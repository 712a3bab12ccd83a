/*
 * Prints the delegateId of the enclosing Delegate tag and passes the delegateId attribute through
 * to that tag. Output is skipped while the Delegate has pending name changes. Any failure,
 * including a missing Delegate ancestor, becomes a JspTagException.
 */
package edu.cyroza.loki.delegate;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/** Tag handler for delegateId */
public class DelegateDelegateId extends LokiTagLibTagSupport {
   public int doStartTag() throws JspException {
      try {
         Delegate dele=(Delegate) findAncestorWithClass(this, Delegate.class);

         // With no Delegate ancestor, dele is null and this throws; the catch reports it as a
         // missing enclosing tag.
         if (!dele.commitNeeded) {
            // The int is printed as digits, which need no escaping.
            pageContext.getOut().print(dele.getDelegateId());
         }
      } catch (Exception e) {   
          e.printStackTrace();
          throw new JspTagException("Error: Can't find enclosing Delegate for delegateId tag ");  
      }

      return SKIP_BODY;
   }

   public int getDelegateId() throws JspTagException {
      try {
         return ((Delegate)findAncestorWithClass(this, Delegate.class)).getDelegateId();
      } catch (Exception e) {   
          e.printStackTrace();
          throw new JspTagException("Error: Can't find enclosing Delegate for delegateId tag "); 
      }
   }

   /**
    * Changing the key on the enclosing Delegate affects its later UPDATE, since that statement
    * matches on delegate_id.
    */
   public void setDelegateId(int delegateId) throws JspTagException {
      try {
         ((Delegate)findAncestorWithClass(this, Delegate.class)).setDelegateId(delegateId);
      } catch (Exception e) {   
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Delegate for delegateId tag ");  
      }
   }
}
