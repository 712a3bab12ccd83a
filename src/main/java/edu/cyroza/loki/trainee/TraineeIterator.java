/*
 * Tag that repeats its body once per row of loki.trainee, in ascending trainee_id order.
 * doStartTag runs the query and loads the first id, and doAfterBody advances the same ResultSet.
 * Each pass stores the current id in traineeId and a running 1-based count in the page attribute
 * named by var. After the last row the fields are reset and the connection is released. The static
 * traineeCount returns the row total on its own.
 */
package edu.cyroza.loki.trainee;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class TraineeIterator extends LokiTagLibBodyTagSupport {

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

   /**
    * Borrows a connection through a throwaway instance, because this method is static; a table of
    * 17 rows yields the String 17.
    */
   public static String traineeCount() throws JspTagException {
      int toReturn = 0;
      TraineeIterator dummy = new TraineeIterator();
      try {
         PreparedStatement ps = dummy.getConnection().prepareStatement("SELECT count(*) from loki.trainee");
         ResultSet rs1 = ps.executeQuery();
         if (rs1.next()) toReturn = rs1.getInt(1);
         ps.close();
         dummy.freeConnection();
      } catch (SQLException e) {
         e.printStackTrace();
         dummy.freeConnection();
         throw new JspTagException("Error: JDBC error generating Trainee iterator");
      }
      return toReturn + "";
   }

   public int doStartTag() throws JspException {
      try {
         PreparedStatement ps = getConnection().prepareStatement("SELECT trainee_id from loki.trainee where 1=1" + " order by trainee_id");
         rs = ps.executeQuery();
         // An empty table skips the body entirely and leaves the count attribute unset.
         if (!rs.next()) return SKIP_BODY;
         traineeId = rs.getInt(1);
         // Pre-increment makes the first row 1, so three rows set 1, 2 and 3 in turn.
         pageContext.setAttribute(var, ++rsCount);
         return EVAL_BODY_INCLUDE;
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error generating Trainee iterator");
      }
   }

   public int doAfterBody() throws JspTagException {
      try {
         if (rs.next()) {
            traineeId = rs.getInt(1);
            pageContext.setAttribute(var, ++rsCount);
            return EVAL_BODY_AGAIN;
         }
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error iterating across Trainee");
      }
      // rs.next returned false, so the fields are reset before the connection is released; a
      // reused handler then starts again with count 0.
      clearServiceState();
      freeConnection();
      return SKIP_BODY;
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
