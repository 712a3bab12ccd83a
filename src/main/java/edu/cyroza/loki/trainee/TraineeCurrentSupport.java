/*
 * Tag nested inside a Trainee tag that reads or writes that Trainee's currentSupport value, and it
 * keeps no value of its own. doStartTag finds the nearest Trainee ancestor and, unless the
 * ancestor's commitNeeded flag is set, prints the value after htmlEncode escapes it. The getter
 * and setter look the ancestor up again on each call.
 */
package edu.cyroza.loki.trainee;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class TraineeCurrentSupport extends LokiTagLibTagSupport {

   public int doStartTag() throws JspException {
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         // Nothing is printed while commitNeeded is true. A null value stays null through
         // htmlEncode, and JspWriter.print writes a null String as the text null.
         if (!aTrainee.commitNeeded) pageContext.getOut().print(htmlEncode(aTrainee.getCurrentSupport()));  
      } 
      catch (Exception e) {
         // With no Trainee ancestor, findAncestorWithClass returns null and the dereference
         // throws, so this catch turns that case into the JspTagException below.
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for currentSupport tag ");
      }
      return SKIP_BODY;
   }

   /**
    * Escapes the five HTML-special characters, so "a<b" becomes "a&lt;b". A null input is returned
    * as null.
    */
   static String htmlEncode(String s) {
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

   public String getCurrentSupport() throws JspTagException {
      try {Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         return aTrainee.getCurrentSupport(); } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for currentSupport tag ");
      }
   }

   public void setCurrentSupport(String aCurrentSupport) throws JspTagException {
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         aTrainee.setCurrentSupport(aCurrentSupport);
      } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for currentSupport tag ");
      }
   }
}
