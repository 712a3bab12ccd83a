package edu.cyroza.loki.trainee;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag nested inside a Trainee tag that exposes that Trainee's priorDegreeYear as an int.
 * doStartTag prints the year from the nearest Trainee ancestor unless its commitNeeded flag is
 * set. The getter and setter forward to that ancestor on each call.
 */
public class TraineePriorDegreeYear extends LokiTagLibTagSupport {

   public int doStartTag() throws JspException {
      // grab ancestor Trainee and print "priorDegreeYear" to response
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         // An int prints as plain digits, so no HTML escaping is applied. Nothing is printed while
         // commitNeeded is true.
         if (!aTrainee.commitNeeded) pageContext.getOut().print(aTrainee.getPriorDegreeYear());
      } catch (Exception e) {
         // A missing ancestor leads to a null dereference, which is rethrown here as a
         // JspTagException.
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for priorDegreeYear tag ");
      }
      return SKIP_BODY;
   }

   public int getPriorDegreeYear() throws JspTagException {
     // grab ancestor Trainee and return "priorDegreeYear" value
      try {Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         return aTrainee.getPriorDegreeYear(); } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for priorDegreeYear tag ");
      }
   }

   public void setPriorDegreeYear(int aPriorDegreeYear) throws JspTagException {
      // grab ancestor Trainee and set "priorDegreeYear" value
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         aTrainee.setPriorDegreeYear(aPriorDegreeYear);
      } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for priorDegreeYear tag ");
      }
   }
}
