/*
 * Tag nested inside a Trainee tag that gives access to that Trainee's lastName. On start it finds
 * the closest Trainee ancestor, writes the escaped name to the page unless commitNeeded is set,
 * and skips its body. The getter and setter fetch that ancestor anew on every call and hold no
 * copy of the name.
 */
package edu.cyroza.loki.trainee;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class TraineeLastName extends LokiTagLibTagSupport {

   public int doStartTag() throws JspException {
      // grab ancestor Trainee and print "lastName" to response
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         // No output while commitNeeded is true. A null name stays null after htmlEncode and
         // prints as the text null.
         if (!aTrainee.commitNeeded) pageContext.getOut().print(htmlEncode(aTrainee.getLastName()));
      } catch (Exception e) {
         // If there is no enclosing Trainee, the null ancestor causes an exception here. That case
         // and a print failure share this one message.
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for lastName tag ");
      }
      return SKIP_BODY;
   }

   /**
    * Escapes & < > " and ', so "Smith & Jones" becomes "Smith &amp; Jones". A null input is
    * returned unchanged.
    */
   private static String htmlEncode(String s) {
      if (s == null) return null;
      // The builder is sized to the input. Each escaped character adds three to five characters,
      // so escaping makes it grow past that size.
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

   public String getLastName() throws JspTagException {
     // grab ancestor Trainee and return "lastName" String
      try {Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         return aTrainee.getLastName(); } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for lastName tag ");
      }
   }

   public void setLastName(String aLastName) throws JspTagException {
      // grab ancestor Trainee and set "lastName" String
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         aTrainee.setLastName(aLastName);
      } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for lastName tag ");
      }
   }
}
