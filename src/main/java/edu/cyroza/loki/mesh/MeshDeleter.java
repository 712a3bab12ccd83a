/*
 * Provides a tag that deletes rows from loki.mesh matching an ID, a term or both, and never
 * evaluates its body. The ID comes from setID or, when present, from an enclosing Research tag,
 * which overrides it; the term comes only from setTerm. doEndTag resets the fields so the instance
 * can be reused.
 */
package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.research.Research;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MeshDeleter extends LokiTagLibBodyTagSupport
{
 
 int ID = 0;
 String term = null;
 Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
 ResultSet rs = null;
 String var = null;
 int rsCount = 0;

 public int doStartTag() throws JspException
 {
    // The Research ancestor is kept in parentEntities, and its ID replaces any ID given through
    // setID.
    Research research = (Research)findAncestorWithClass(this,Research.class);
    if(research != null)
          parentEntities.addElement(research);

    if(research != null)
         ID = research.getID(); 
    if(ID == 0 && term == null)
         return SKIP_BODY;
    
    try
    {
    int index = 1;
    // Each filter is added only when set, and the parameters are bound in the same order: ID 5
    // with term "x" binds 5 to 1 and "x" to 2. With ID 0 and a null term, nothing is deleted.
    PreparedStatement ps = getConnection().prepareStatement
    (
     "DELETE from loki.mesh"
    + " where 1=1"
    + (ID == 0 ? "" : " and id = ?")
    + (term == null ? "" : " and term = ?")
    );
    if(ID != 0) ps.setInt(index++,ID);
    if(term != null) ps.setString(index++,term);
    // execute is used without reading an update count, so zero matching rows is not treated as an
    // error.
    ps.execute();
    return SKIP_BODY;
    }
    catch(SQLException s)
    {
       s.printStackTrace();
       freeConnection();
       throw new JspTagException("Error: JDBC error generating Mesh deleter");
    }
 }

 public int doEndTag() throws JspException
 {
     // ID and term are cleared here, so the next use of the instance applies only the attributes
     // it is given.
     clearServiceState();
     return super.doEndTag();
 }

 private void clearServiceState()
 {
     ID = 0;
     term = null;
     parentEntities = new Vector<LokiTagLibTagSupport>();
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
