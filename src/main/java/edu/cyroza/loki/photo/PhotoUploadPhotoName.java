/*
 * Prints, reads or sets the name held by the nearest enclosing PhotoUpload tag, HTML-escaping it
 * on output.
 */
package edu.cyroza.loki.photo;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PhotoUploadPhotoName extends LokiTagLibTagSupport {

   public PhotoUploadPhotoName() {
      super();
   }

   public int doStartTag() throws JspException {

      try {
         PhotoUpload photo = (PhotoUpload)findAncestorWithClass(this, PhotoUpload.class);
         // Prints even while changes are pending, so a name taken from the upload form appears at
         // once; a missing PhotoUpload ancestor becomes a JspTagException.
         pageContext.getOut().print(htmlEscape(photo.getPhotoName()));
      } catch(Exception e) {
    	  e.printStackTrace();
    	  throw new JspTagException("Error: Can't find enclosing Photo for photoName tag "); 
      }

      return SKIP_BODY;
   }

   public String getPhotoName() throws JspTagException {
      try {
         return ((PhotoUpload)findAncestorWithClass(this, PhotoUpload.class)).getPhotoName();
      } catch(Exception e) { 
    	  e.printStackTrace();
    	  throw new JspTagException("Error: Can't find enclosing Photo for photoName tag "); 
      }
   }

   public void setPhotoName(String newPhotoName) throws JspTagException {
      // Setting the name marks PhotoUpload for an update in its doEndTag.
      try {
         ((PhotoUpload)findAncestorWithClass(this, PhotoUpload.class)).setPhotoName(newPhotoName);
      } catch(Exception e) { 
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Photo for photoName tag "); 
      }
   }

   private static String htmlEscape(String s) {
      // null is returned as is.
      if (s == null) return null;
      StringBuilder sb = new StringBuilder(s.length());
      for (int k = 0; k < s.length(); k++) {
         char c = s.charAt(k);
         // Maps <, >, &, double quote and single quote to entities and copies all other
         // characters, e.g. a"b&c becomes a&quot;b&amp;c.
         switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }


}
