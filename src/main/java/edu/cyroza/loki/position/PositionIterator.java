/*
 * Evaluates its JSP body once per loki.position row, ordered by id then sequence_number. It covers
 * one investigator's id when an Investigator tag encloses it, and all ids otherwise. doStartTag
 * runs the query and loads the first row's key, doAfterBody advances through the same result set,
 * and nested Position tags read ID and sequenceNumber from it to bind each row. The static helpers
 * count an investigator's positions through the connection of a separate instance.
 */
package edu.cyroza.loki.position;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PositionIterator extends LokiTagLibBodyTagSupport {
  int ID = 0;

  int sequenceNumber = 0;

  int startYear = 0;

  int endYear = 0;

  String title = null;

  String institution = null;

  String department = null;

  Vector<LokiTagLibTagSupport> parentEntities = new Vector();

  /**
   * Stays open across body evaluations so doAfterBody can read the next row from it.
   */
  ResultSet rs = null;

  String var = null;

  /**
   * One-based count of rows loaded so far, published to the page under the name in var.
   */
  int rsCount = 0;



  /**
   * Returns the count as a decimal string. pi must parse as an int; otherwise Integer.parseInt's
   * NumberFormatException propagates unchanged, since only SQLException is caught.
   */
  public static String positionCountByInvestigator(String pi) throws JspTagException {
    int count = 0;
    PositionIterator positionIterator = new PositionIterator();
    try {

        PreparedStatement stmt =
          positionIterator.getConnection().prepareStatement("SELECT count(*) from loki.position where 1=1 and id = ?");
      stmt.setInt(1, Integer.parseInt(pi));
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        count = rs.getInt(1);
      }
      stmt.close();
      positionIterator.freeConnection();
    } catch (SQLException e) {
        e.printStackTrace();
        positionIterator.freeConnection();
      throw new JspTagException("Error: JDBC error generating Position iterator");
    }
    return "" + count;
  }


  public static Boolean investigatorHasPosition(String investigatorID) throws JspTagException {

    // Only a count of "0" gives false; for example, "3" gives true.
    return !PositionIterator.positionCountByInvestigator(investigatorID).equals("0");
  }


  public PositionIterator() {
  }

  public int doStartTag() throws JspException {
    Investigator ancestorInvestigator = (Investigator) findAncestorWithClass(this, Investigator.class);

    if (ancestorInvestigator == null) {
    } else {
      parentEntities.addElement(ancestorInvestigator);
    }

    if (ancestorInvestigator != null) {
      ID = ancestorInvestigator.getID();
    }

    try {
      int i = 1;
      // Only the id filter is optional, so with ID 0 the iteration covers every investigator's
      // rows.
      PreparedStatement stmt = getConnection().prepareStatement("SELECT id, sequence_number from loki.position where 1=1" + ((ID == 0) ? "" : " and id = ?") + " order by id,sequence_number");
      if (ID != 0) {
        stmt.setInt(i++, ID);
      }
      rs = stmt.executeQuery();
      // An empty result skips the body entirely and resets the handler.
      if (!rs.next()) {
        clearServiceState();
        return SKIP_BODY;
      } else {
        ID = rs.getInt(1);
        sequenceNumber = rs.getInt(2);
        // var must be set, because PageContext.setAttribute rejects a null name with a
        // NullPointerException. The first row stores 1.
        pageContext.setAttribute(var, ++rsCount);
      }
    } catch (SQLException e) {
      e.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error generating Position iterator");
    }
    return EVAL_BODY_INCLUDE;
  }


  public int doAfterBody() throws JspTagException {
    try {
      // Each further row overwrites ID and sequenceNumber before the body runs again; with three
      // rows, var holds 1, 2 and then 3.
      if (rs.next()) {
        ID = rs.getInt(1);
        sequenceNumber = rs.getInt(2);
        pageContext.setAttribute(var, ++rsCount);
        return EVAL_BODY_AGAIN;
      }
    } catch (SQLException ie) {
      ie.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error iterating across Position");
    }

    // After the last row, the state is cleared and the connection released.
    clearServiceState();
    freeConnection();
    return SKIP_BODY;
  }



  private void clearServiceState() {
    ID = 0;
    sequenceNumber = 0;
    parentEntities = new Vector<LokiTagLibTagSupport>();
    rs = null;
    var = null;
    rsCount = 0;
  }

  public String getVar() {
    return var;
  }

  public void setVar(String v) {
    this.var = v;
  }

  public int getID() {
    return ID;
  }

  public void setID(int v) {
    this.ID = v;
  }

  public int getSequenceNumber() {
    return sequenceNumber;
  }

  public void setSequenceNumber(int v) {
    this.sequenceNumber = v;
  }
}
