/*
 * Builds an alphabetical index of keywords: one body pass per distinct uppercased first character,
 * with the number of keyword rows starting with it. doStartTag queries and loads the first group,
 * and doAfterBody advances until the groups run out, then clears state and frees the connection.
 * For the group being rendered, letter and count are exposed through getters.
 */
package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ResearchIndexByKeyword extends LokiTagLibBodyTagSupport
  {
   String letter=null;
   int count=0;
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
   java.sql.ResultSet rs=null;
   java.lang.String var=null;
   int rsCount=0;

   public int doStartTag() throws JspException {
      try{
         // Grouping on the uppercased first character merges cases. For example, keywords "apple",
         // "Art" and "bee" give the rows ("A", 2) and ("B", 1), in that order.
         PreparedStatement ps = getConnection().prepareStatement("select substring(upper(keyword) from 1 for 1),count(*) from loki.keyword group by 1 order by 1");
         rs = ps.executeQuery();
         if (rs.next()) {
            letter=rs.getString(1);
            count=rs.getInt(2);
            // The var attribute counts groups from 1, so it can number the index entries.
            pageContext.setAttribute(this.var,++rsCount);
            return EVAL_BODY_BUFFERED;
         } else {
            return SKIP_BODY;
         }
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new javax.servlet.jsp.JspTagException("Error: JDBC error generating ResearchIndexByKeyword iterator");
      }
   }
   public int doAfterBody() throws JspTagException {
      try{
         if (rs.next()) {
            letter=rs.getString(1);
            count=rs.getInt(2);
            pageContext.setAttribute(this.var,++rsCount);
            return EVAL_BODY_AGAIN;
         }
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new javax.servlet.jsp.JspTagException("Error: JDBC error iterating across ResearchIndexByKeyword");
      }
       // Reached once no group is left; the reset keeps a reused handler from starting with the
       // old result set.
       clearServiceState();
       freeConnection();
       return SKIP_BODY;
   }

   private void clearServiceState() {
      this.letter=null;
      this.count=0;
      parentEntities = new Vector<LokiTagLibTagSupport>();
      rs=null;
      this.var=null;
      this.rsCount=0;
   }

   public java.lang.String getVar() {
      return this.var;
   }
   public void setVar(java.lang.String var) {
      this.var=var;
   }
   public java.lang.String getLetter() {
      return this.letter;
   }
   public void setLetter(java.lang.String letter) {
      this.letter=letter;
   }
   public int getCount() {
      return this.count;
   }
   public void setCount(int count) {
      this.count=count;
   }

}
