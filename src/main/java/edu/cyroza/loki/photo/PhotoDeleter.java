/*
 * Deletes the loki.photo rows whose ID comes from an enclosing Research tag or from the ID
 * attribute, doing all its work in doStartTag and never evaluating its body. doEndTag only resets
 * state so the instance can be reused.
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

public class PhotoDeleter extends LokiTagLibBodyTagSupport {
   int ID = 0;
   Object photo = null;
   String photoName = null;

   // enclosing entity tags
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
   ResultSet rs = null;
   String var = null;
   int rsCount = 0;
   
   public int doStartTag() throws JspException {
      // An enclosing Research overrides any ID attribute.
      Research research = (Research)findAncestorWithClass(this, Research.class);
      if (research != null) parentEntities.addElement(research);
      if(research != null)
      {
    	  ID = research.getID();
      }
      // Without a Research and an ID attribute nothing is deleted.
      if (ID == 0) return SKIP_BODY;
      try {
    	  int i = 1;	//	this is the JDBC parameter index
         // Create the statement
         String sqlString = "DELETE from loki.photo where 1=1";
         // The guard above means this clause is always added here, so the statement removes only
         // rows with that ID.
         if (ID != 0) sqlString +=" and id = ?";

         PreparedStatement ps = getConnection().prepareStatement(sqlString);

         // Set the where clause parameters
         if (ID != 0) ps.setInt(i++,ID);

         // Execute the Photo query
         ps.execute();
      } catch(SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error generating Photo deleter");
      }

      // The body is skipped both after a delete and when no ID was available.
      return SKIP_BODY;
   }

   public int doEndTag() throws JspException {

      clearServiceState();
      return super.doEndTag();
   }

   private void clearServiceState()
   {
      // Resetting the ID means a reused instance deletes nothing unless a new ID arrives.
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
