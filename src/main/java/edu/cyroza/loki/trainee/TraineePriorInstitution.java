package edu.cyroza.loki.trainee;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag that reads or writes priorInstitution on the nearest enclosing Trainee.
 */
public class TraineePriorInstitution extends LokiTagLibTagSupport {

   public int doStartTag() throws JspException {
      // grab ancestor Trainee and print "priorInstitution" to response
      try {
         // Outside a Trainee the ancestor is null, so the access below throws and surfaces as the
         // JspTagException. A write failure is reported with the same message.
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         // Output is suppressed while the Trainee has commitNeeded set.
         if (!aTrainee.commitNeeded) pageContext.getOut().print(htmlEncode(aTrainee.getPriorInstitution()));
      } catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for priorInstitution tag ");
      }
      return SKIP_BODY;
   }

   /**
    * Escapes & < > " and ', so "Arts & Sciences" becomes "Arts &amp; Sciences". A null input is
    * returned unchanged, and the builder grows past its initial size when entities lengthen the
    * text.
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

   public String getPriorInstitution() throws JspTagException {
     // grab ancestor Trainee and return "priorInstitution" String
      try {Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         return aTrainee.getPriorInstitution(); } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for priorInstitution tag ");
      }
   }

   public void setPriorInstitution(String aPriorInstitution) throws JspTagException {
      // grab ancestor Trainee and set "priorInstitution" String
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         aTrainee.setPriorInstitution(aPriorInstitution);
      } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for priorInstitution tag ");
      }
   }
}
