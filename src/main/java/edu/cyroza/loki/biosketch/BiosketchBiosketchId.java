/*
 * Exposes the biosketch_id of the nearest enclosing Biosketch tag. doStartTag prints it only when
 * that tag has no pending changes, and the getter and setter delegate to it. With no enclosing
 * Biosketch, the null lookup makes the delegation throw, and the catch rethrows that as a
 * JspTagException.
 */
package edu.cyroza.loki.biosketch;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BiosketchBiosketchId extends LokiTagLibTagSupport {
   public int doStartTag() throws JspException {
      try {
         Biosketch biosketch = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         if( !biosketch.commitNeeded ) { //commited
            pageContext.getOut().print(biosketch.getBiosketchId());
         }
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for biosketchId tag ");
      }
      return SKIP_BODY;
   }


   public int getBiosketchId() throws JspTagException {
      try {
         Biosketch biosketch = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         return biosketch.getBiosketchId();
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for biosketchId tag ");
      }
   }

   public void setBiosketchId( int biosketchId) throws JspTagException {
      try {
         Biosketch biosketch = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         // Biosketch.setBiosketchId leaves commitNeeded alone, so changing only the key triggers
         // no UPDATE, yet the new value becomes the key doEndTag would use.
         biosketch.setBiosketchId(biosketchId);
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for biosketchId tag ");
      }
   }
}
