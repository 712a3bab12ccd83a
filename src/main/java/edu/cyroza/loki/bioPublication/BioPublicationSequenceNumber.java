/*
 * Reads or writes the sequence number of the nearest enclosing BioPublication tag. doStartTag
 * prints it only while that tag has no pending changes, and the getter and setter delegate
 * straight to it. Any failure, including having no enclosing BioPublication, is reported as a
 * JspTagException.
 */
package edu.cyroza.loki.bioPublication;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioPublicationSequenceNumber extends LokiTagLibTagSupport {
   public int doStartTag() throws JspException {
      try {
         BioPublication bioPublication = (BioPublication)findAncestorWithClass(this, BioPublication.class);
         // When the enclosing tag has pending edits nothing is printed; the tag always returns
         // SKIP_BODY either way.
         if( !bioPublication.commitNeeded ) { //commited
            pageContext.getOut().print(bioPublication.getSequenceNumber());
         }
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing BioPublication for sequenceNumber tag ");
      }
      return SKIP_BODY;
   }


   public int getSequenceNumber() throws JspTagException {
      try {
         BioPublication bioPublication = (BioPublication)findAncestorWithClass(this, BioPublication.class);
         return bioPublication.getSequenceNumber();
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing BioPublication for sequenceNumber tag ");
      }
   }

   public void setSequenceNumber( int sequenceNumber) throws JspTagException {
      try {
         BioPublication bioPublication = (BioPublication)findAncestorWithClass(this, BioPublication.class);
         bioPublication.setSequenceNumber(sequenceNumber);
      }
      catch ( Exception ex) {
         ex.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing BioPublication for sequenceNumber tag ");
      }
   }
}
