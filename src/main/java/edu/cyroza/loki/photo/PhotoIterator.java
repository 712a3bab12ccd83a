/*
 * Loops its body over rows of loki.photo in ID order, publishing each row's ID through getID for
 * nested Photo or PhotoUpload tags. It also stores a running 1-based count under the page
 * attribute named by var. Inside a Research tag, or with an ID attribute, the loop is limited to
 * that ID. doStartTag runs the query and handles the first row, doAfterBody advances the shared
 * ResultSet, and both reset state when rows run out. Two static helpers count photo rows for a
 * research ID.
 */
package edu.cyroza.loki.photo;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.research.Research;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PhotoIterator extends LokiTagLibBodyTagSupport {
   int ID = 0;
   Object photo = null;
   String photoName = null;

   // enclosing entity tags
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
   ResultSet rs = null;
   String var = null;
   int rsCount = 0;

    /**
     * Borrows a connection through a throwaway instance; the ID string must parse as an int,
     * otherwise NumberFormatException escapes unwrapped.
     */
    public static String photoCountByResearch(String ID) throws JspTagException
    {
        int count = 0;
        PhotoIterator pi = new PhotoIterator();
        try {
            // Create the statement
            String sqlString = "SELECT count(*) from loki.photo where 1=1 and id = ?";

            PreparedStatement ps = pi.getConnection().prepareStatement(sqlString);

            // Set the where clause parameters
            ps.setInt(1,Integer.parseInt(ID));

            ResultSet rs = ps.executeQuery();
             if (rs.next())
            {
                count = rs.getInt(1);
            }

            // Close our statement
            ps.close();
            pi.freeConnection();
        } catch(SQLException e) {
            e.printStackTrace();
            pi.freeConnection();
            throw new JspTagException("Error: JDBC error generating Photo iterator");
        }
    // The count is returned as text, e.g. "1" when a photo exists for that ID and "0" otherwise.
    return count+"";}
    public static Boolean researchHasPhoto(String ID) throws JspTagException
    {
        // True for any count other than "0", so "7" with one stored row gives "1" and true.
        return !photoCountByResearch(ID).equals("0");
    }

   public int doStartTag() throws JspException {

      Research research = (Research)findAncestorWithClass(this, Research.class);
      if (research != null) parentEntities.addElement(research);
      if(research != null)
      {
    	  ID = research.getID();
      }
      try {
    	  int i = 1;	//	this is the JDBC parameter index
         // Create the statement
         String sqlString = "SELECT id from loki.photo where 1=1";
         // With ID 0 and no Research, every row in the table is selected.
         if (ID != 0) sqlString +=" and id = ?";

         // Order by the primary key
         sqlString +=" order by ID";
         PreparedStatement ps = getConnection().prepareStatement(sqlString);

         // Set the where clause parameters
         if (ID != 0) ps.setInt(i++,ID);

         // Execute the query
         rs = ps.executeQuery();
         // First row: ID takes its value and the counter becomes 1 before the body runs.
         if (rs.next()) {
            ID = rs.getInt(1);
            rsCount++;
            pageContext.setAttribute(var,rsCount);
            return EVAL_BODY_INCLUDE;
         }
      } catch(SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error generating Photo iterator");
      } 
      // An empty result skips the body and resets state here.
      clearServiceState();
      return SKIP_BODY;
   }

   public int doAfterBody() throws JspTagException {
      try {
         // Each further row sets ID and increments the counter, e.g. the third row stores 3 under
         // var, and the body is evaluated again.
         if (rs.next()) {
            ID = rs.getInt(1);
            rsCount++;

            pageContext.setAttribute(var,rsCount);
            return EVAL_BODY_AGAIN; } } 
      catch(SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error iterating across Photo"); }

      // Rows exhausted: state is reset, including var, so the attribute name must be supplied
      // again before the next use.
      clearServiceState();
      freeConnection();
      return SKIP_BODY;
   }

   private void clearServiceState()
   {
      ID = 0;
      parentEntities = new Vector<LokiTagLibTagSupport>();
      rs = null;
      var = null;
      rsCount = 0;
   }

   public String getVar() {
      return var;
   }

   public void setVar(String newVar) {
      var = newVar;
   }
   
   // Accessors...
   public int getID() {
      return ID;
   }

   public void setID(int newID) {
      ID = newID;
   }

}
