/*
 * Prints, reads or sets the ID of the nearest enclosing PhotoUpload tag by delegating to it.
 */
package edu.cyroza.loki.photo;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PhotoUploadID extends LokiTagLibTagSupport {

   public PhotoUploadID() {
      super();
   }

   public int doStartTag() throws JspException {

      try {
         PhotoUpload photo = (PhotoUpload)findAncestorWithClass(this, PhotoUpload.class);
         // Prints the ID even with pending changes, unlike PhotoID, e.g. the ID just generated for
         // a blank form field; with no PhotoUpload ancestor the NullPointerException is reported
         // as a JspTagException.
         pageContext.getOut().print(photo.getID());
      } catch(Exception e) {
    	  e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Photo for ID tag "); }

      return SKIP_BODY;
   }

   public int getID() throws JspTagException {
      try {
         return ((PhotoUpload)findAncestorWithClass(this, PhotoUpload.class)).getID();
      } catch(Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Photo for ID tag "); }
   }

   public void setID(int newID) throws JspTagException {
      // A new ID here makes PhotoUpload's doEndTag write to the row with that ID.
      try {
         ((PhotoUpload)findAncestorWithClass(this, PhotoUpload.class)).setID(newID);
      } catch(Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Photo for ID tag "); }
   }


}
