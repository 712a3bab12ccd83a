/*
 * Prints the ID of the enclosing Biosketch tag and passes the ID attribute through to that tag.
 * Output is skipped while that Biosketch has pending changes, and any failure becomes a
 * JspTagException.
 */
package edu.cyroza.loki.biosketch;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/** Tag handler for ID */
public class BiosketchID extends LokiTagLibTagSupport {
   public int doStartTag() throws JspException {
      try {
         Biosketch bs=(Biosketch) findAncestorWithClass(this, Biosketch.class);

         if (!bs.commitNeeded) {
            // The int is printed as decimal digits, which need no HTML escaping.
            pageContext.getOut().print(bs.getID());
         }
      } catch (Exception e) {   
          e.printStackTrace();
          throw new JspTagException("Error: Can't find enclosing Biosketch for ID tag ");  
      }

      return SKIP_BODY;
   }

   public int getID() throws JspTagException {
      try {
         return ((Biosketch)findAncestorWithClass(this, Biosketch.class)).getID();
      } catch (Exception e) {   
          e.printStackTrace();
          throw new JspTagException("Error: Can't find enclosing Biosketch for ID tag "); 
      }
   }

   /**
    * Sets the key on the nearest enclosing Biosketch; with no such ancestor, the null cast throws
    * and this becomes a JspTagException.
    */
   public void setID(int ID) throws JspTagException {
      try {
         ((Biosketch)findAncestorWithClass(this, Biosketch.class)).setID(ID);
      } catch (Exception e) {   
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for ID tag ");  
      }
   }
}
