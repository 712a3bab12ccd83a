/*
 * Tag that deletes the loki.trainee row whose trainee_id equals its traineeId attribute, and it
 * never evaluates its body. doStartTag runs the DELETE. doEndTag then resets the per-use fields,
 * so the next use of this handler does nothing unless traineeId is set again.
 */
package edu.cyroza.loki.trainee;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class TraineeDeleter extends LokiTagLibBodyTagSupport {

   int traineeId = 0;
   String firstName = null;
   String middleName = null;
   String lastName = null;
   String currentPosition = null;
   String currentResearch = null;
   String currentSupport = null;
   String priorDegree = null;
   String priorInstitution = null;
   int priorDegreeYear = 0;

   java.util.Vector<LokiTagLibTagSupport> parentEntities = new java.util.Vector<LokiTagLibTagSupport>();

   ResultSet rs = null;
   String var = null;
   int rsCount = 0;

   public int doStartTag() throws JspException {
      // A traineeId of 0 means no row was chosen, so no statement is run.
      if (traineeId == 0) return SKIP_BODY;
      try {
         int colIndex = 1;
         // The "1=1" lets the optional clause always begin with "and".
         PreparedStatement ps = getConnection().prepareStatement(
                  "DELETE from loki.trainee where 1=1" + (traineeId == 0 ? "" : " and trainee_id =" + " ?"));
         // Past the guard traineeId is nonzero, so placeholder 1 is always bound; for 42 the
         // statement is DELETE from loki.trainee where 1=1 and trainee_id = ? with 42 bound.
         if (traineeId != 0) ps.setInt(colIndex++, traineeId);
         // A missing row deletes nothing and raises no error.
         ps.execute();
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error generating Trainee deleter");
      }
      return SKIP_BODY;
   }

   public int doEndTag() throws JspException {
      clearServiceState();
      return super.doEndTag();
   }

   private void clearServiceState() {
      traineeId = 0;
      parentEntities = new java.util.Vector<LokiTagLibTagSupport>();
      rs = null;
      var = null;
      rsCount = 0;
   }

   public String getVar() {
      return var;
   }

   public void setVar(String aVar) {
      var = aVar;
   }

   public int getTraineeId() {
      return traineeId;
   }

   public void setTraineeId(int aTraineeId) {
      traineeId = aTraineeId;
   }
}
