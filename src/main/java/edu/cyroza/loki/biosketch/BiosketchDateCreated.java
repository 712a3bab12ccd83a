/*
 * Prints, reads or sets the creation date of the nearest enclosing Biosketch tag, delegating every
 * access to it. doStartTag prints only while that tag has no pending changes. A null date prints
 * as the text "null" through JspWriter.print(Object). Missing an enclosing Biosketch ends in a
 * JspTagException.
 */
package edu.cyroza.loki.biosketch;

import edu.cyroza.loki.LokiTagLibTagSupport;

import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BiosketchDateCreated extends LokiTagLibTagSupport {
   public int doStartTag() throws JspException {
      try {
         Biosketch biosketch = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         if( !biosketch.commitNeeded ) { //commited
            pageContext.getOut().print(biosketch.getDateCreated());
         }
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

   public void setDateCreated( Date dateCreated) throws JspTagException {
      try {
         Biosketch biosketch = (Biosketch)findAncestorWithClass(this, Biosketch.class);
         // Setting the date marks the Biosketch as needing a commit, so its doEndTag writes every
         // column and later value tags in the same body print nothing.
         biosketch.setDateCreated(dateCreated);
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for dateCreated tag ");
      }
   }
}
