/*
 * Tag nested inside a Trainee tag that exposes that Trainee's firstName. doStartTag locates the
 * nearest Trainee ancestor, prints the name HTML-escaped unless the ancestor's commitNeeded flag
 * is set, and then skips its body. getFirstName and setFirstName forward to the same ancestor on
 * each call, so the value lives only in the Trainee.
 */
package edu.cyroza.loki.trainee;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class TraineeFirstName extends LokiTagLibTagSupport {

   public int doStartTag() throws JspException {
      // grab ancestor Trainee and print "firstName" to response
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         // While commitNeeded is true nothing is written. A null name passes htmlEncode unchanged,
         // and JspWriter.print renders it as the text null.
         if (!aTrainee.commitNeeded) pageContext.getOut().print(htmlEncode(aTrainee.getFirstName()));
      } catch (Exception e) {
         // A missing ancestor makes findAncestorWithClass return null, and the resulting exception
         // lands here under the same message as any I/O error from print.
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for firstName tag ");
      }
      return SKIP_BODY;
   }

   /**
    * Replaces & < > " and ' with entities, so "O'Neil & Co" becomes "O&#39;Neil &amp; Co". A null
    * input is returned unchanged.
    */
   private static String htmlEncode(String s) {
      if (s == null) return null;
      StringBuilder sb = new StringBuilder(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   public String getFirstName() throws JspTagException {
     // grab ancestor Trainee and return "firstName" String
      try {Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         return aTrainee.getFirstName(); } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for firstName tag ");
      }
   }

   public void setFirstName(String aFirstName) throws JspTagException {
      // grab ancestor Trainee and set "firstName" String
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         // The name is stored on the ancestor, so a later getFirstName within the same Trainee
         // returns it.
         aTrainee.setFirstName(aFirstName);
      } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for firstName tag ");
      }
   }
}
