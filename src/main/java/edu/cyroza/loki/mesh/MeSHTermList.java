/*
 * Provides a body tag that iterates over the MeSH terms starting with a given letter, together
 * with how many loki.mesh_frequency rows each term has. doStartTag builds a first-letter pattern
 * that ignores case, runs a grouped query ordered by term and loads the first row. doAfterBody
 * loads each following row. Nested tags such as the term and count tags read the current values,
 * and the page attribute named by var holds the 1-based row number. After the last row the state
 * is reset and the connection released.
 */
package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MeSHTermList extends LokiTagLibBodyTagSupport
{
 String letter = null;
 String term = null;
 int count = 0;
 Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
 ResultSet rs = null;
 String var = null;
 int rsCount = 0;

 public int doStartTag() throws JspException
 {
    try
    {
    PreparedStatement ps = getConnection().prepareStatement
    (
     "select term,count(*)"   
    +"  from loki.mesh_frequency "
    +" where term ~ ? "
    +" group by 1"
    +" order by 1"
    );
    // For letter "a" the pattern is ^[aA].*, matched with the ~ regular-expression operator in the
    // query, so "Asthma" and "aorta" both qualify. letter must be set: a null letter throws
    // NullPointerException, which the SQLException handler does not catch.
    ps.setString(1,"^["+letter.toLowerCase()+letter.toUpperCase()+"].*");    
    rs = ps.executeQuery();
    // When no term matches, the body is skipped and doAfterBody is never called.
    if(!rs.next())
        return SKIP_BODY;
    term = rs.getString(1);
    count = rs.getInt(2);
    // The first row stores 1 under the attribute named by var, the next stores 2, and so on.
    pageContext.setAttribute(var,++rsCount);
    return EVAL_BODY_INCLUDE;
    }
    catch(SQLException s)
    {
       s.printStackTrace();
       freeConnection();
       throw new JspTagException("Error: JDBC error generating Investigator iterator");
    }
 }

 public int doAfterBody() throws JspTagException
 {
    try
    {
    if(rs.next())
    {
        term = rs.getString(1);
        count = rs.getInt(2);
        pageContext.setAttribute(var,++rsCount);
        return EVAL_BODY_AGAIN;
    }
    }
    catch(SQLException s)
    {
       s.printStackTrace();
       freeConnection();
       throw new JspTagException("Error: JDBC error iterating across Investigator");
    }
    // After the last row, the fields are reset so a reused instance starts its row count at zero,
    // and then the connection is released.
    clearServiceState();
    freeConnection();
    return SKIP_BODY;
 }

 private void clearServiceState()
 {
     letter      = null;
     count       = 0;
     parentEntities  = new Vector<LokiTagLibTagSupport>();
     rs              = null;
     var             = null;
     rsCount         = 0;
 }

 public String getVar()
 {
     return var;
 }

 public void setVar(String val)
 {
     var = val;
 }

 public String getLetter()
 {
     return letter;
 }

 public void setLetter(String val)
 {
     letter = val;
 }

 public int getCount()
 {
     return count;
 }

 public void setCount(int val)
 {
     count = val;
 }

 public String getTerm()
 {
     return term;
 }

 public void setTerm(String val)
 {
     term = val;
 }
}
