/*
 * Tag handler exposing the sequence number of the nearest enclosing BioHonor tag: doStartTag
 * prints it unless that ancestor has a commit pending, and getSequenceNumber and setSequenceNumber
 * read and write it on the ancestor.
 */
package edu.cyroza.loki.bioHonor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioHonorSequenceNumber extends LokiTagLibTagSupport {
   
    public int doStartTag() throws JspException {
        try {
            // A missing ancestor makes findAncestorWithClass give null; the resulting exception is
            // logged and rethrown as a JspTagException naming the sequenceNumber tag.
            BioHonor enclosingEntity = (BioHonor)findAncestorWithClass
                (this, BioHonor.class);
            if (!enclosingEntity.commitNeeded) {
         	   pageContext.getOut().print(enclosingEntity.getSequenceNumber());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new JspTagException
                ("Error: Can't find enclosing BioHonor for sequenceNumber tag ");
        }
        // The tag has no body to evaluate, so SKIP_BODY is returned even after printing.
        return SKIP_BODY;
    }
  
   /**
    * Throws rather than returning 0 when there is no enclosing BioHonor.
    */
   public int getSequenceNumber() throws JspTagException {
     int r = 0;
     try {
       BioHonor enclosingEntity =    (BioHonor)findAncestorWithClass
            (this, BioHonor.class);
       r = enclosingEntity.getSequenceNumber();
     } catch (Exception ex) {
       ex.printStackTrace();
       throw new JspTagException
         ("Error: Can't find enclosing BioHonor for sequenceNumber tag ");
     }
     return r;
   }

   public void setSequenceNumber(int sequenceNumber) throws JspTagException {
      try {
	BioHonor enclosingEntity =    (BioHonor)findAncestorWithClass
          (this, BioHonor.class);
	enclosingEntity.setSequenceNumber(sequenceNumber);
      } catch (Exception ex) {
	ex.printStackTrace();
	throw new JspTagException
          ("Error: Can't find enclosing BioHonor for sequenceNumber tag ");
      }
   }
      
}
