/*
 * Loops over the rows of loki.biosketch in id, biosketch_id order. When an Investigator tag
 * encloses it, only that investigator's rows are read. doStartTag runs the query and loads the
 * first row, and doAfterBody moves on one row per body pass. For each row, ID and biosketchId take
 * that row's values for nested tags to read, and the page attribute named by var holds a 1-based
 * row counter. Static helpers count an investigator's biosketches using a throwaway instance for
 * the connection.
 */
package edu.cyroza.loki.biosketch;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;

import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/** Tag handler for BiosketchIterator */
public class BiosketchIterator extends LokiTagLibBodyTagSupport {
   int ID=0;
   int biosketchId=0;
   String description=null;
   String position=null;
   java.util.Date dateCreated=null;
   java.util.Date dateModified=null;
   Vector<LokiTagLibTagSupport> parentEntities=new Vector<LokiTagLibTagSupport>();
   /**
    * Kept open between doStartTag and each doAfterBody, because every body pass reads the next row
    * from it.
    */
   java.sql.ResultSet rs=null;
   String var=null;
   int rsCount=0;

   /**
    * pID goes through Integer.parseInt, so non-numeric input throws NumberFormatException, which
    * the SQLException catch does not handle. The count comes back as text, for example "3" for
    * three rows.
    */
   public static String biosketchCountByInvestigator(String pID) throws JspTagException {
      int rsCount=0;
      
      // This instance exists only to reach getConnection and freeConnection.
      BiosketchIterator tagInstance=new BiosketchIterator();
      try {
         int pCount=1;
         java.sql.PreparedStatement ps = tagInstance.getConnection().prepareStatement("SELECT count(*) from loki.biosketch where 1=1 and id = ?");
         ps.setInt(pCount++,Integer.parseInt(pID));
         java.sql.ResultSet rs = ps.executeQuery();
         if (rs.next())  {
            rsCount=rs.getInt(1);
         }
         ps.close();      
         tagInstance.freeConnection();
      } catch (java.sql.SQLException sqle) {   
         sqle.printStackTrace();
         tagInstance.freeConnection();
         throw new JspTagException("Error: JDBC error generating Biosketch iterator");
      }
      
      return ""+rsCount;
   }

   public static Boolean investigatorHasBiosketch(String pID) throws JspTagException {
      // True for any count other than "0", so one or more rows gives true.
      return !biosketchCountByInvestigator(pID).equals("0");
   }

   public int doStartTag() throws JspException {
      Investigator objInvestigator = (Investigator) findAncestorWithClass(this, Investigator.class);
      if (objInvestigator!=null) parentEntities.addElement(objInvestigator);
      // ID from an enclosing Investigator replaces the attribute; if ID is still zero, the query
      // has no filter and reads every biosketch.
      if (objInvestigator!=null) ID = objInvestigator.getID();
      try {
         int pCount=1;
         java.sql.PreparedStatement ps = getConnection().prepareStatement(
            "SELECT id, biosketch_id from loki.biosketch where 1=1" +
            (ID==0?"":" and id = ?") +
            (" order by id,biosketch_id") 
         );
         if (ID!=0) ps.setInt(pCount++,ID);
         // The result set is stored in the field so that doAfterBody can keep reading from it.
         rs=ps.executeQuery();
         if (rs.next())  {
            // ID now holds the current row's id, so getID returns the row being shown, not the
            // filter value.
            ID=rs.getInt(1);
            biosketchId=rs.getInt(2);
            rsCount++;
            // The counter is 1 for the first row; var must name the attribute.
            pageContext.setAttribute(var,new Integer(rsCount));
            return EVAL_BODY_INCLUDE;
         } else {
            // With no rows, the state is reset and the body is never evaluated.
            clearServiceState();
            return SKIP_BODY;
         }
      } catch (java.sql.SQLException sqle) {   
         sqle.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error generating Biosketch iterator");
      }
   }
   
   public int doAfterBody() throws JspTagException {
      try {
         if (rs.next())  {
            ID=rs.getInt(1);
            biosketchId=rs.getInt(2);
            rsCount++;
            pageContext.setAttribute(var,new Integer(rsCount));
            // For three rows: doStartTag loads row 1, this returns EVAL_BODY_AGAIN for rows 2 and
            // 3, and the fourth call falls through to the cleanup below.
            return EVAL_BODY_AGAIN;
         } 
      } catch (java.sql.SQLException sqle) {   
         sqle.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error iterating across Biosketch");
      }
      // Once the rows run out, the state is cleared and the connection released before the loop
      // ends.
      clearServiceState();
      freeConnection();
      return SKIP_BODY;
   }

   private void clearServiceState() {
      ID=0;
      biosketchId=0;
      parentEntities=new Vector<LokiTagLibTagSupport>();
      rs=null;
      var=null;
      rsCount=0;
   }

   public String getVar(){ return var;}
   public void setVar(String var){  this.var = var;}
   public int getID(){ return ID;}
   public void setID(int ID){  this.ID = ID;}
   public int getBiosketchId(){ return biosketchId;}
   public void setBiosketchId(int biosketchId){  this.biosketchId = biosketchId;}
}
