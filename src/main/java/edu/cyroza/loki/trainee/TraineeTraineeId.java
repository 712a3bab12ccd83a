package edu.cyroza.loki.trainee;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag nested inside a Trainee tag that exposes that Trainee's traineeId. doStartTag prints the id
 * of the nearest Trainee ancestor unless its commitNeeded flag is set. The getter and setter read
 * and write the ancestor directly on each call.
 */
public class TraineeTraineeId extends LokiTagLibTagSupport {

   public int doStartTag() throws JspException {
      // grab ancestor Trainee and print "traineeId" to response
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         // The id is an int and prints as digits without escaping. Output is skipped while
         // commitNeeded is true.
         if (!aTrainee.commitNeeded) pageContext.getOut().print(aTrainee.getTraineeId());
      } catch (Exception e) {
         // No enclosing Trainee means a null ancestor, and the exception that follows surfaces as
         // this JspTagException.
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for traineeId tag ");
      }
      return SKIP_BODY;
   }

   public int getTraineeId() throws JspTagException {
     // grab ancestor Trainee and return "traineeId" value
      try {Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         return aTrainee.getTraineeId(); } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for traineeId tag ");
      }
   }

   public void setTraineeId(int aTraineeId) throws JspTagException {
      // grab ancestor Trainee and set "traineeId" value
      try {
         Trainee aTrainee = (Trainee)findAncestorWithClass(this,Trainee.class);
         aTrainee.setTraineeId(aTraineeId);
      } 
      catch (Exception e) {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Trainee for traineeId tag ");
      }
   }
}
