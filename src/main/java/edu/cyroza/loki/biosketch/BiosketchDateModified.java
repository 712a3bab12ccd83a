package edu.cyroza.loki.biosketch;

import edu.cyroza.loki.LokiTagLibTagSupport;

import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Child tag for date_modified of the enclosing Biosketch. With no ancestor, the null result fails
 * and is rethrown as JspTagException.
 */
public class BiosketchDateModified extends LokiTagLibTagSupport {
   public int doStartTag() throws JspException {
      try {
         Biosketch tr = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         if( !tr.commitNeeded ) { //commited
            // A null date prints as the text "null".
            pageContext.getOut().print(tr.getDateModified());
         }
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for dateModified tag ");
      }
      return SKIP_BODY;
   }


   public Date getDateModified() throws JspTagException {
      try {
         Biosketch tr = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         return tr.getDateModified();
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for dateModified tag ");
      }
   }

   public void setDateModified( Date dateModified) throws JspTagException {
      try {
         Biosketch tr = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         // Marks the parent for an update at its end tag.
         tr.setDateModified(dateModified);
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for dateModified tag ");
      }
   }
}
