/*
 * Stamps the enclosing Biosketch's modification date with the current time as soon as the tag
 * starts, which marks that Biosketch for an update when it ends; the tag prints nothing.
 * setDateModified takes no argument and does the same stamping, while getDateModified reads the
 * value back.
 */
package edu.cyroza.loki.biosketch;

import edu.cyroza.loki.LokiTagLibTagSupport;

import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BiosketchDateModifiedToNow extends LokiTagLibTagSupport {
   public int doStartTag() throws JspException {
      try {
         Biosketch biosketch = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         // With no enclosing Biosketch this call throws, and the catch reports it as a
         // JspTagException.
         biosketch.setDateModifiedToNow();
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for dateModified tag ");
      }
      return SKIP_BODY;
   }


   public Date getDateModified() throws JspTagException {
      try {
         Biosketch biosketch = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         return biosketch.getDateModified();
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for dateModified tag ");
      }
   }

   public void setDateModified() throws JspTagException {
      try {
         Biosketch biosketch = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         biosketch.setDateModifiedToNow();
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for dateModified tag ");
      }
   }
}
