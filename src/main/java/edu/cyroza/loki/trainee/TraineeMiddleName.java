package edu.cyroza.loki.trainee;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag nested inside a Trainee tag that prints, reads or sets that Trainee's middleName. doStartTag
 * walks up to the nearest Trainee, prints the escaped name unless the ancestor's commitNeeded flag
 * is true, and returns SKIP_BODY. getMiddleName and setMiddleName act directly on the ancestor
 * each time, so this tag holds no state.
 */
public class TraineeMiddleName extends LokiTagLibTagSupport {

   public int doStartTag() throws JspException {
      // grab ancestor Trainee and print "middleName" to response
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         // Output is suppressed while commitNeeded is true. A null name survives htmlEncode as
         // null and is printed as the text null.
         if (!aTrainee.commitNeeded) pageContext.getOut().print(htmlEncode(aTrainee.getMiddleName()));
      } catch (Exception e) {
         // A missing ancestor yields a null from findAncestorWithClass, and the exception that
         // follows is rethrown here as a JspTagException.
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for middleName tag ");
      }
      return SKIP_BODY;
   }

   /**
    * Escapes & < > " and ', so "\"Jo\"" becomes "&quot;Jo&quot;". A null input is returned
    * unchanged.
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
            // Every other character, non-ASCII letters included, is copied as is.
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   public String getMiddleName() throws JspTagException {
     // grab ancestor Trainee and return "middleName" String
      try {Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         return aTrainee.getMiddleName(); } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for middleName tag ");
      }
   }

   public void setMiddleName(String aMiddleName) throws JspTagException {
      // grab ancestor Trainee and set "middleName" String
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         aTrainee.setMiddleName(aMiddleName);
      } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for middleName tag ");
      }
   }
}
