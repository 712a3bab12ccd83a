/*
 * Provides a body tag that iterates over the investigators linked to one MeSH term and exposes
 * each row to nested tags. doStartTag joins loki.research with loki.mesh_frequency for the term,
 * orders by the combined "last, first" name and loads the first row. doAfterBody loads each
 * following row until the result set runs out. Nested tags read the current row through getName
 * and getID, and the page attribute named by var holds the 1-based row number. After the last row,
 * doAfterBody resets the state and releases the connection.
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

public class MeSHTermInvestigatorList extends LokiTagLibBodyTagSupport
{
 String name = null;
 int    ID = 0;
 String term = null;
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
    "select last_name || ', ' || first_name,"   
   +"       id "
   +"  from loki.research "
   +"  natural join loki.mesh_frequency "
   +" where term = ?"   
   +" order by 1"
    );
    ps.setString(1,term);
    rs = ps.executeQuery();
    // When no rows match, the body is skipped and doAfterBody never runs.
    if(!rs.next())
        return SKIP_BODY;
    name = rs.getString(1);
    ID = rs.getInt(2);
    // The first row stores 1 under the attribute named by var, the second stores 2, and so on.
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
        name = rs.getString(1);
        ID = rs.getInt(2);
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
     name            = null;
     ID              = 0;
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

 public String getName()
 {
     return name;
 }

 public void setName(String val)
 {
     name = val;
 }

 public int getID()
 {
     return ID;
 }

 public void setID(int val)
 {
     ID = val;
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
