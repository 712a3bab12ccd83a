/*
 * Stamps the enclosing Biosketch's creation date with the current time as soon as the tag starts,
 * which marks that Biosketch for an update when it ends; the tag prints nothing. setDateCreated
 * takes no argument and does the same stamping, while getDateCreated reads the value back.
 */
package edu.cyroza.loki.biosketch;

import edu.cyroza.loki.LokiTagLibTagSupport;

import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BiosketchDateCreatedToNow extends LokiTagLibTagSupport {
   public int doStartTag() throws JspException {
      try {
         Biosketch biosketch = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         // With no enclosing Biosketch this call throws, and the catch reports it as a
         // JspTagException.
         biosketch.setDateCreatedToNow();
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for dateCreated tag ");
      }
      return SKIP_BODY;
   }


   public Date getDateCreated() throws JspTagException {
      try {
         Biosketch biosketch = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         return biosketch.getDateCreated();
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for dateCreated tag ");
      }
   }

   public void setDateCreated() throws JspTagException {
      try {
         Biosketch biosketch = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         biosketch.setDateCreatedToNow();
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for dateCreated tag ");
      }
   }
}
