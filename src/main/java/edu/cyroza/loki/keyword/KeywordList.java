/*
 * Lists the distinct keywords that start with a given letter in either case, together with how
 * many rows use each. The body runs once per keyword. doStartTag queries and loads the first row,
 * and doAfterBody advances until the rows run out, then clears state and frees the connection. For
 * the row being rendered, term and count are read by nested KeywordTerm and KeywordCount tags.
 */
package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class KeywordList extends LokiTagLibBodyTagSupport
  {
   String letter=null;
   String term=null;
   int count=0;
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
   java.sql.ResultSet rs=null;
   java.lang.String var=null;
   int rsCount=0;

   public int doStartTag() throws JspException {
      try{
         PreparedStatement ps = getConnection().prepareStatement("select keyword,count(*) from loki.keyword where keyword ~ ? group by 1 order by 1");
           // The letter is put into a regular-expression character class in both cases: "a" gives
           // "^[aA].*". A multi-character value such as "ab" gives "^[abAB].*". A null letter
           // throws NullPointerException here.
           ps.setString(1,"^["+ this.letter.toLowerCase()+this.letter.toUpperCase() +"].*");
         rs = ps.executeQuery();
         if (rs.next()) {
            term=rs.getString(1);
            count=rs.getInt(2);
            // The page attribute named by var holds the 1-based row number.
            pageContext.setAttribute(this.var,++rsCount);
            return EVAL_BODY_BUFFERED;
         } else {
            return SKIP_BODY;
         }
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new javax.servlet.jsp.JspTagException("Error: JDBC error generating KeywordList iterator");
      }
   }
   public int doAfterBody() throws JspTagException {
      try{
         if (rs.next()) {
            term=rs.getString(1);
            count=rs.getInt(2);
            pageContext.setAttribute(this.var,++rsCount);
            return EVAL_BODY_AGAIN;
         }
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new javax.servlet.jsp.JspTagException("Error: JDBC error iterating across KeywordList");
      }
       // Reached only after the last row; cleanup comes before SKIP_BODY ends the loop.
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
   public String getTerm() {
      return this.term;
   }
   public void setTerm(String term) {
      this.term=term;
   }

}
