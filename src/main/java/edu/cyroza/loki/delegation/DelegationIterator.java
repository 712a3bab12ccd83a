/*
 * Iterates over rows of loki.delegation as a JSP body tag, and offers static helpers that count
 * matching rows. Each static helper creates a throwaway instance only to reach the inherited
 * getConnection/freeConnection pair, runs one count(*) query and releases the connection before
 * returning. doStartTag takes its filters from enclosing Investigator or Delegate tags, or from
 * its attributes, and moves to the first row. doAfterBody then advances one row per body pass and
 * publishes a running 1-based row number under the page attribute named by var. Once the rows run
 * out, the tag resets its fields and releases the connection.
 */
package edu.cyroza.loki.delegation;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.delegate.Delegate;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class DelegationIterator extends LokiTagLibBodyTagSupport {

  /**
   * ID, delegateId and deptId act as query filters, where zero means "no filter". After each row
   * is read they hold that row's values, so nested tags calling the getters see the current row.
   */
  int ID = 0;
  int delegateId = 0;
  int deptId = 0;

  Vector <LokiTagLibTagSupport> parentEntities = new Vector();

  ResultSet rs = null;
  String var = null;
  /**
   * Counts the rows handed to the body so far; each one is published under var.
   */
  int rsCount = 0;

  /**
   * Returns the number of delegation rows for this id as a decimal string, for example "3". The id
   * is parsed with Integer.parseInt, so a non-numeric value raises NumberFormatException, which
   * the SQLException handler does not catch.
   */
  public static String delegationCountByInvestigator(String ID)
      throws JspTagException {
    int rc = 0;
    DelegationIterator dbc = new DelegationIterator();
    try {
      Connection c = dbc.getConnection();
      PreparedStatement s = c.prepareStatement("SELECT count(*) from loki" +
          ".delegation where 1=1 and id = ?");
      s.setInt(1,Integer.parseInt(ID));
      ResultSet rs = s.executeQuery();
      // count(*) always returns one row; the if only guards against an empty result, in which case
      // rc stays 0.
      if (rs.next()) {
        rc = rs.getInt(1);
      }
      s.close();
      dbc.freeConnection();
    }
    catch (SQLException e) {
      e.printStackTrace();
      dbc.freeConnection();
      throw new JspTagException("Error: JDBC error generating Delegation iterator");
    }

    return ""+rc;
  }

  /**
   * True whenever the count string is anything other than "0".
   */
  public static Boolean investigatorHasDelegation(String ID)
      throws JspTagException {

    return !delegationCountByInvestigator(ID).equals("0");

  }

  /**
   * Same pattern as the per-investigator count, but both delegate_id and dept_id must match.
   */
  public static String delegationCountByDelegate(String delegateId, String deptId)
      throws JspTagException {
    int rc = 0;
    DelegationIterator dbc = new DelegationIterator();
    try {
      Connection c = dbc.getConnection();
      PreparedStatement s = c.prepareStatement("SELECT count(*) from "
      	+"loki.delegation where 1=1 and delegate_id = ? and dept_id = ?");
      s.setInt(1,Integer.parseInt(delegateId));
      s.setInt(2,Integer.parseInt(deptId));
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
      throw new JspTagException("Error: JDBC error generating Delegation iterator");
    }

    return ""+rc;
  }

  public static Boolean delegateHasDelegation(String delegateId, String deptId)
      throws JspTagException {

    return !delegationCountByDelegate(delegateId,deptId).equals("0");

  }

  /**
   * Unlike the two counters, this returns a Boolean directly (rc > 0), and all three arguments
   * must parse as integers.
   */
  public static Boolean investigatorDelegateExists(String ID,
                                                   String delegateId,
                                                   String deptId)
       throws JspTagException {
     int rc = 0;
     DelegationIterator dbc = new DelegationIterator();
     try {
       Connection c = dbc.getConnection();
       PreparedStatement s = c.prepareStatement("SELECT count(*) from "
       	+"loki.delegation where 1=1 and id = ? and delegate_id = ? and dept_id = ?");
       s.setInt(1,Integer.parseInt(ID));
       s.setInt(2,Integer.parseInt(delegateId));
       s.setInt(3,Integer.parseInt(deptId));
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
       throw new JspTagException("Error: JDBC error generating Delegation iterator");
     }

     return rc>0;
   }



  public int doStartTag() throws JspException {

    // get parent entities (if any)
    Investigator iParent =
        (Investigator) findAncestorWithClass(this,Investigator.class);
    // The enclosing tags are looked up first, because their ids replace any values set through
    // attributes.
    if (iParent != null) parentEntities.addElement(iParent);
    Delegate dParent =
            (Delegate) findAncestorWithClass(this,Delegate.class);
    if (dParent != null) parentEntities.addElement(dParent);

    // if we have a parent override the ones set by attributes
    if (iParent != null) ID = iParent.getID();
    // A Delegate ancestor supplies both delegateId and deptId together.
    if (dParent != null) {
        delegateId = dParent.getDelegateId();
        deptId = dParent.getDeptId();
    }


    try {

      // count is the next placeholder index. The set calls below must run in the same order the
      // clauses are appended. Example: ID=0, delegateId=7, deptId=3 gives "and delegate_id = ? and
      // dept_id = ?", with 7 bound at index 1 and 3 at index 2.
      int count = 1;
      PreparedStatement s = getConnection().prepareStatement("SELECT id, delegate_id, dept_id from " +
          "loki.delegation" +
          " where 1=1" +
          ((ID == 0) ? "" : " and id = ?") +
          ((delegateId == 0) ? "" : " and delegate_id = ?") +
          ((deptId == 0) ? "" : " and dept_id = ?") +
          " order by id,delegate_id,dept_id");
      if (ID != 0) s.setInt(count++,ID);
      if (delegateId != 0) s.setInt(count++,delegateId);
      if (deptId != 0) s.setInt(count++,deptId);

      rs = s.executeQuery();
      // The first row overwrites the filter fields, so the original filter values are not kept
      // after this point.
      if (rs.next()) {
        ID = rs.getInt(1);
        delegateId = rs.getInt(2);
        deptId = rs.getInt(3);
        // rsCount becomes 1 here and then 2, 3, … in doAfterBody.
        pageContext.setAttribute(var,++rsCount);
        return EVAL_BODY_INCLUDE;
      }
    }
    catch (SQLException e) {
      e.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error generating Delegation iterator");
    }

    // No matching rows: the fields are reset and the body is never evaluated.
    clearServiceState();
    return SKIP_BODY;

  }

  public int doAfterBody() throws JspTagException {
    try {
      // The container calls this after each body pass; EVAL_BODY_AGAIN repeats the body for the
      // next row.
      if (rs.next()) {
        ID = rs.getInt(1);
        delegateId = rs.getInt(2);
        deptId = rs.getInt(3);
        pageContext.setAttribute(var,++rsCount);
        return EVAL_BODY_AGAIN;
      }
    }
    catch (SQLException e) {
      e.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error iterating across Delegation");
    }
    // All rows are consumed, so the filters are reset to zero before the connection is released,
    // letting a reused instance start unfiltered.
    clearServiceState();
    freeConnection();
    return SKIP_BODY;
  }

  /**
   * Restores every field to its initial value, including var and the parent list.
   */
  private void clearServiceState() {

    ID = 0;
    delegateId = 0;
    deptId = 0;
    parentEntities = new Vector();

    rs = null;
    var = null;
    rsCount = 0;
  }

  public String getVar() { return var; }

  public void setVar(String v) { this.var = v; }

  public int getID() {

    return ID;

  }

  public void setID(int i) { ID = i; }

  public int getDeptId() {

    return deptId;

  }

  public void setDeptId(int deptId) { this.deptId = deptId; }

  public int getDelegateId() {

    return delegateId;

  }

  public void setDelegateId(int delegateId) {
      this.delegateId = delegateId;
  }

}
