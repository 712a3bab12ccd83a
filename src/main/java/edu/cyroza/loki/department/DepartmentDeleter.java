/*
 * Deletes the loki.department row whose dept_id is given as an attribute; it never evaluates its
 * body.
 */
package edu.cyroza.loki.department;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class DepartmentDeleter extends LokiTagLibBodyTagSupport {

  int deptId = 0;

   String name = null;

  String college = null;

  Vector <LokiTagLibTagSupport> parentEntities = new Vector();

  ResultSet rs = null;
  String var = null;
  int rsCount = 0;

  public int doStartTag() throws JspException {

    // Without this guard, deptId 0 would leave the WHERE clause as just "1=1" and delete every
    // department row.
    if (deptId == 0) return SKIP_BODY;
    try {
      int count = 1;

      PreparedStatement s = getConnection().prepareStatement("DELETE from "+
          "loki.department" +
          " where 1=1" +
          ((deptId == 0) ? "" : " and dept_id = ?"));
      // The only placeholder, so the id always binds at index 1.
      if (deptId != 0) s.setInt(count++,deptId);

       s.execute();

    }
    catch (SQLException e) {
      e.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error generating Department deleter");
    }

    return SKIP_BODY;

  }

  public int doEndTag() throws JspException {

    // Resetting deptId to 0 means a reused instance deletes nothing unless a new id is set.
    clearServiceState();
    return super.doEndTag();
  }


  private void clearServiceState() {

    deptId = 0;

    parentEntities = new Vector();

    rs = null;
    var = null;
    rsCount = 0;
  }

  public String getVar() { return var; }

  public void setVar(String v) { this.var = v; }

   public int getDeptId() {

    return deptId;

  }

  public void setDeptId(int deptId) { this.deptId = deptId; }



}
