package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;

/**
 * Deletes keyword rows matching whichever of id and keyword are set. An ID of 0 or a null keyword
 * means that column is not filtered; with neither set, nothing is deleted.
 */
public class KeywordDeleter extends LokiTagLibBodyTagSupport
  {
   int ID=0;
   java.lang.String keyword=null;
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
   java.sql.ResultSet rs=null;
   java.lang.String var=null;
   int rsCount=0;

   public int doStartTag() throws JspException {
      // Inside a Research tag, the research id replaces any id attribute.
      edu.cyroza.loki.research.Research parentResearch = (edu.cyroza.loki.research.Research)findAncestorWithClass(this,edu.cyroza.loki.research.Research.class);
      if (parentResearch != null) this.parentEntities.addElement(parentResearch);
      if (parentResearch != null) ID = parentResearch.getID();
      if (ID == 0 && keyword == null) return SKIP_BODY;
      try{
         int i = 1;
         // The "1=1" base lets each optional filter be appended with " and". At least one filter
         // is set here.
         PreparedStatement ps = getConnection().prepareStatement("DELETE from loki.keyword where 1=1"+
            (ID==0 ? "" : " and id = ?")+
            (keyword==null ? "" : " and keyword = ?")
         );
         // The parameter index i advances only for filters actually appended, so placeholders and
         // values stay aligned. For example, a keyword alone binds at index 1.
         if (ID != 0) ps.setInt(i++,ID);
         if (keyword != null) ps.setString(i++,keyword);
         ps.execute();
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new javax.servlet.jsp.JspTagException("Error: JDBC error generating Keyword deleter");
      }
      return SKIP_BODY;
   }

   /**
    * Reset so a reused instance does not carry the last id or keyword into its next delete.
    */
   public int doEndTag() throws JspException {
      clearServiceState();
      return super.doEndTag();
   }
   private void clearServiceState() {
      ID=0;
      keyword=null;
      parentEntities = new Vector<LokiTagLibTagSupport>();
      rs=null;
      var=null;
      rsCount=0;
   }


   public java.lang.String getVar() {
      return var;
   }
   public void setVar(java.lang.String var) {
      this.var=var;
   }
   public int getID() {
      return ID;
   }
   public void setID(int ID) {
      this.ID=ID;
   }
   public java.lang.String getKeyword() {
      return keyword;
   }
   public void setKeyword(java.lang.String keyword) {
      this.keyword=keyword;
   }
}
