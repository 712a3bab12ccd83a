/*
 * Swaps the sequence numbers of two loki.position rows: the row at sequenceNumber and the row at
 * newNumber trade places. When an Investigator tag encloses this one, the swap stays within that
 * investigator's id. The work is three updates that park the first row at -1 so the second can
 * take its number. All of it happens in doStartTag, and the body is never evaluated.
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

public class PositionShifter extends LokiTagLibBodyTagSupport {
  int ID = 0;

  int sequenceNumber = 0;

  int newNumber = 0;

  Vector<LokiTagLibTagSupport> parentEntities = new Vector();

  ResultSet rs = null;

  String var = null;

  int rsCount = 0;



  public PositionShifter() {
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
      // Step one parks the row at sequenceNumber at -1. With ID 0, each of the three statements
      // drops the id filter and matches that number under every id.
      PreparedStatement stmt = getConnection().prepareStatement("update loki.position set sequence_number = -1 where 1=1" + ((ID == 0) ? "" : " and id = ?") + " and sequence_number = ?");
      if (ID != 0) {
        stmt.setInt(i++, ID);
      }
      stmt.setInt(i++, sequenceNumber);
      stmt.execute();

      int j = 1;
      // Step two moves the row at newNumber to the freed sequenceNumber. The new value is the
      // first placeholder, so ID, when bound, is second and the match value last.
      PreparedStatement stmt2 = getConnection().prepareStatement("update loki.position set sequence_number = ? where 1=1" + ((ID == 0) ? "" : " and id = ?") + " and sequence_number = ?");
      stmt2.setInt(j++, sequenceNumber);
      if (ID != 0) {
        stmt2.setInt(j++, ID);
      }
      stmt2.setInt(j++, newNumber);
      stmt2.execute();

      int k = 1;
      // Step three gives the parked row newNumber. Traced with ID 7, sequenceNumber 2 and
      // newNumber 5: row 2 becomes -1, row 5 becomes 2, then -1 becomes 5.
      PreparedStatement stmt3 = getConnection().prepareStatement("update loki.position set sequence_number = ? where 1=1" + ((ID == 0) ? "" : " and id = ?") + " and sequence_number = -1");
      stmt3.setInt(k++, newNumber);
      if (ID != 0) {
        stmt3.setInt(k++, ID);
      }
      stmt3.execute();


      return SKIP_BODY;
    } catch (SQLException e) {
      e.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error generating Position deleter");
    }
  }

  @Override
  public int doEndTag() throws JspException {
    clearServiceState();
    return super.doEndTag();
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

  public int getNewNumber() {
    return newNumber;
  }

  public void setNewNumber(int v) {
    this.newNumber = v;
  }
}
