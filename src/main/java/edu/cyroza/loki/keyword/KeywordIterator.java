/*
 * Loops over keyword rows, restricted to one research ID when an enclosing Research tag or setID
 * supplies a nonzero ID, and runs the body once per row. doStartTag queries and loads the first
 * row, and doAfterBody advances until the rows run out. It then clears state and frees the
 * connection. For the row being rendered, ID and keyword are exposed so nested Keyword tags pick
 * them up. Two static helpers count a research record's keywords for scriptless pages.
 */
package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class KeywordIterator extends LokiTagLibBodyTagSupport
  {
   int ID=0;
   String keyword=null;
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
   java.sql.ResultSet rs=null;
   String var=null;
   int rsCount=0;

  //For scriptless JSP
  public static String keywordCountByResearch(String id)
                                      throws javax.servlet.jsp.JspTagException {
    // The throwaway instance exists only to borrow a connection and release it.
    KeywordIterator kt = new KeywordIterator();
    int count = 0;
    try {
      PreparedStatement ps = kt.getConnection().prepareStatement("SELECT count(*) from loki.keyword where 1=1"+
          " and id = ?");
      // A non-numeric id throws NumberFormatException, which is not caught here. Example: id "12"
      // with three keyword rows returns "3".
      ps.setInt(1,Integer.parseInt(id));
      java.sql.ResultSet rss = ps.executeQuery();
      if (rss.next()) count = rss.getInt(1);
      ps.close();
      kt.freeConnection();
    } catch (SQLException e) {
      e.printStackTrace();
      kt.freeConnection();
      throw new javax.servlet.jsp.JspTagException("Error: JDBC error generating Keyword iterator");
    }
    return count+"";
  }

 //for scriptless
  public static Boolean researchHasKeyword(String researchID)
                                                             throws javax.servlet.jsp.JspTagException {
    // True when the count string is anything other than "0", meaning at least one keyword row
    // exists.
    return !keywordCountByResearch(researchID).equals("0");
  }





   public int doStartTag() throws JspException {
      edu.cyroza.loki.research.Research parentResearch = (edu.cyroza.loki.research.Research)findAncestorWithClass(this,edu.cyroza.loki.research.Research.class);
      if (parentResearch != null) parentEntities.addElement(parentResearch);
      // A Research ancestor's ID overrides one set by attribute. An ID of 0 leaves the query
      // unfiltered.
      if (parentResearch != null) ID = parentResearch.getID();
      try{
         int i = 1;
         // The "1=1" base lets the optional id filter be appended with " and". Rows come sorted by
         // id and then keyword.
         PreparedStatement ps = getConnection().prepareStatement("SELECT id, keyword from loki.keyword where 1=1"+
            (ID==0 ? "" : " and id = ?")+
            " order by ID,keyword"
         );
         if (ID != 0) ps.setInt(i++,ID);
         rs = ps.executeQuery();
         if (rs.next()) {
            // ID is overwritten by each row's id, so getID always reports the current row and not
            // the filter value.
            ID=rs.getInt(1);
            keyword=rs.getString(2);
            // The var attribute counts rows from 1.
            pageContext.setAttribute(var,++rsCount);
            return EVAL_BODY_BUFFERED;
         } else {
            // Clearing state on an empty result resets the filter ID before the handler is reused.
            clearServiceState();
            return SKIP_BODY;
         }
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new javax.servlet.jsp.JspTagException("Error: JDBC error generating Keyword iterator");
      }
   }
   public int doAfterBody() throws JspTagException {
      try{
         if (rs.next()) {
            ID=rs.getInt(1);
            keyword=rs.getString(2);
            pageContext.setAttribute(var,++rsCount);
            return EVAL_BODY_AGAIN;
         }
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new javax.servlet.jsp.JspTagException("Error: JDBC error iterating across Keyword");
      }
       clearServiceState();
       freeConnection();
       return SKIP_BODY;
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
