/*
 * Iterates over the investigators whose research records carry a given keyword term, running the
 * tag body once per row. doStartTag runs the query and loads the first row. doAfterBody moves to
 * each following row until the result set is exhausted, then clears state and frees the
 * connection. For the row being rendered, name and ID are held in fields that
 * KeywordInvestigatorName, KeywordInvestigatorInitial and KeywordInvestigatorID read through
 * findAncestorWithClass.
 */
package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class KeywordInvestigatorList extends LokiTagLibBodyTagSupport
  {
   String name=null;
   int ID=0;
   String term=null;
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
   java.sql.ResultSet rs=null;
   java.lang.String var=null;
   int rsCount=0;

   public int doStartTag() throws JspException {
      try{
         // The natural join matches research and keyword rows on their columns with the same
         // names. It keeps only rows whose keyword equals term exactly and sorts them by the built
         // "last, first" name.
         PreparedStatement ps = getConnection().prepareStatement("select last_name || ', ' || first_name, id from loki.research natural join loki.keyword where keyword = ? order by 1");
         ps.setString(1,this.term);
         rs = ps.executeQuery();
         if (rs.next()) {
            name=rs.getString(1);
            ID=rs.getInt(2);
            // The page attribute named by var holds the 1-based position of the current row, so
            // the first row sets it to 1.
            pageContext.setAttribute(this.var,++rsCount);
            return EVAL_BODY_BUFFERED;
         } else {
            return SKIP_BODY;
         }
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new javax.servlet.jsp.JspTagException("Error: JDBC error generating KeywordInvestigatorList iterator");
      }
   }
   public int doAfterBody() throws JspTagException {
      try{
         // Each extra row replaces name and ID before the body is evaluated again.
         if (rs.next()) {
            name=rs.getString(1);
            ID=rs.getInt(2);
            pageContext.setAttribute(this.var,++rsCount);
            return EVAL_BODY_AGAIN;
         }
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new javax.servlet.jsp.JspTagException("Error: JDBC error iterating across KeywordInvestigatorList");
      }
       // Reached only when no row is left; the state is cleared first so a reused handler does not
       // keep the old result set.
       clearServiceState();
       freeConnection();
       return SKIP_BODY;
   }

   private void clearServiceState() {
      this.name=null;
      this.ID=0;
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
   public java.lang.String getName() {
      return this.name;
   }
   public void setName(java.lang.String name) {
      this.name=name;
   }
   public int getID() {
      return this.ID;
   }
   public void setID(int ID) {
      this.ID=ID;
   }
   public String getTerm() {
      return this.term;
   }
   public void setTerm(String term) {
      this.term=term;
   }

}
