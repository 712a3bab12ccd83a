/*
 * Walks every loki.department row in dept_id order as a JSP body tag, exposing the current id
 * through getDeptId so a nested Department tag loads that row on each pass. A running 1-based row
 * number is published under the page attribute named by var. A static helper returns the total row
 * count.
 */
package edu.cyroza.loki.department;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class DepartmentIterator extends LokiTagLibBodyTagSupport {

  int deptId = 0;

   String name = null;

  String college = null;

  Vector<LokiTagLibTagSupport> parentEntities = new Vector();

  ResultSet rs = null;
  String var = null;
  int rsCount = 0;

  /**
   * Counts all department rows and returns the total as a decimal string, for example "12".
   */
  public static String departmentCount()
      throws JspTagException {
    int rc = 0;
    // Instance used only for its inherited connection methods.
    DepartmentIterator dbc = new DepartmentIterator();
    try {
      Connection c = dbc.getConnection();
      PreparedStatement s = c.prepareStatement("SELECT count(*) from loki.department");
      ResultSet rs = s.executeQuery();
      if (rs.next()) {
        rc = rs.getInt(1);
      }
      s.close();
      dbc.freeConnection();
    }
    catch (SQLException e) {
      e.printStackTrace();
      dbc.freeConnection();
      throw new JspTagException("Error: JDBC error generating Department iterator");
    }

    return ""+rc;
  }

  /**
   * The query has no filter, so any deptId attribute is overwritten by the first row rather than
   * restricting the results.
   */
  public int doStartTag() throws JspException {


    try {

      PreparedStatement s = getConnection().prepareStatement("SELECT dept_id" +
          " from loki.department" +
          " where 1=1" +
          " order by dept_id");
      rs = s.executeQuery();
      if (rs.next()) {
        deptId = rs.getInt(1);

        // With three rows, var takes the values 1, 2 and 3 across the passes.
        pageContext.setAttribute(var,++rsCount);

        return EVAL_BODY_INCLUDE;
      }
    }
    catch (SQLException e) {
      e.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error generating Department iterator");
    }

    return SKIP_BODY;

  }

  /**
   * Advances one row per body pass; a nested Department tag calls getDeptId each time and picks up
   * the new id.
   */
  public int doAfterBody() throws JspTagException {
    try {
      if (rs.next()) {
        deptId = rs.getInt(1);

        pageContext.setAttribute(var,++rsCount);
        return EVAL_BODY_AGAIN;
      }
    }
    catch (SQLException e) {
      e.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error iterating across Department");
    }
    // Fields are reset and the connection released only after the last row.
    clearServiceState();
    freeConnection();
    return SKIP_BODY;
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
