/*
 * Deletes rows from loki.biosketch when the tag starts, and never evaluates its body. The
 * investigator key comes from an enclosing Investigator tag if there is one, otherwise from the ID
 * attribute, and biosketchId always comes from its attribute. Each key that is set adds one filter
 * to the DELETE. doEndTag then resets the fields, so a reused handler does not carry the last keys
 * into its next delete.
 */
package edu.cyroza.loki.biosketch;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;

import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/** Tag handler for BiosketchDeleter */
public class BiosketchDeleter extends LokiTagLibBodyTagSupport {
   /**
    * Investigator key used as the id filter; zero means no investigator filter.
    */
   int ID=0;
   int biosketchId=0;
   String description=null;
   String position=null;
   java.util.Date dateCreated=null;
   java.util.Date dateModified=null;
   Vector<LokiTagLibTagSupport> parentEntities=new Vector<LokiTagLibTagSupport>();
   java.sql.ResultSet rs=null;
   String var=null;
   int rsCount=0;
   

   public int doStartTag() throws JspException {
      Investigator objInvestigator = (Investigator) findAncestorWithClass(this, Investigator.class);
      if (objInvestigator!=null) parentEntities.addElement(objInvestigator);
      // An enclosing Investigator replaces any ID given as an attribute.
      if (objInvestigator!=null) ID = objInvestigator.getID();
      // With no investigator and no key there is nothing to delete.
      if (ID==0 && biosketchId==0) return SKIP_BODY;
      try {
         int pCount=1;
         // A zero value drops its filter, so an ID alone deletes every biosketch of that
         // investigator.
         java.sql.PreparedStatement ps = getConnection().prepareStatement(
            "DELETE from loki.biosketch where 1=1" +
            (ID==0?"":" and id = ?") +
            (biosketchId==0?"":" and biosketch_id = ?") 
         );
         // pCount follows the placeholders in the order the SQL added them: with both keys set, ID
         // binds to 1 and biosketchId to 2; with only biosketchId set, it binds to 1.
         if (ID!=0) ps.setInt(pCount++,ID);
         if (biosketchId!=0) ps.setInt(pCount++,biosketchId);
         ps.execute();
         
         return SKIP_BODY;
      } catch (java.sql.SQLException sqle) {   
         sqle.printStackTrace();
         // The connection is released before the error is rethrown.
         freeConnection();
         throw new JspTagException("Error: JDBC error generating Biosketch deleter");
      }
   }
   
   public int doEndTag() throws JspException {

      // Without this reset, a reused handler would start with the previous ID and biosketchId and
      // delete by them.
      clearServiceState();

      return super.doEndTag();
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
