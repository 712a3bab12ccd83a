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

/**
 * Deletes position rows when the tag starts, then shifts later sequence numbers down to close the
 * gap. The body is never evaluated.
 */
public class PositionDeleter extends LokiTagLibBodyTagSupport {
  int ID = 0;

  int sequenceNumber = 0;

  int startYear = 0;

  int endYear = 0;

  String title = null;

  String institution = null;

  String department = null;

  Vector<LokiTagLibTagSupport> parentEntities = new Vector();

  ResultSet rs = null;

  String var = null;

  int rsCount = 0;



  public PositionDeleter() {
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
    // With no investigator, no ID and no sequence number there is nothing to delete.
    if (ID == 0 && sequenceNumber == 0) {
      return SKIP_BODY;
    }

    try {
      // i tracks the next placeholder index so the bound values line up with whichever clauses
      // were added.
      int i = 1;
      // A key left at 0 adds no clause, so an ID alone deletes every row of that investigator.
      PreparedStatement stmt = getConnection().prepareStatement("DELETE from loki.position where 1=1" + ((ID == 0) ? "" : " and id = ?") + ((sequenceNumber == 0) ? "" : " and sequence_number = ?"));
      if (ID != 0) {
        stmt.setInt(i++, ID);
      }
      if (sequenceNumber != 0) {
        stmt.setInt(i++, sequenceNumber);
      }
      stmt.execute();

      int j = 1;
      // Rows after the deleted one move down by one. For example, deleting 2 from 1..4 leaves 1,
      // 2, 3.
      PreparedStatement stmt2 = getConnection().prepareStatement("update loki.position set sequence_number = sequence_number - 1 where 1=1" + ((ID == 0) ? "" : " and id = ?") + " and sequence_number > ?");
      if (ID != 0) {
        stmt2.setInt(j++, ID);
      }
      // the sequence_number clause is always present, so it always needs a value
      stmt2.setInt(j++, sequenceNumber);
      stmt2.execute();



      return SKIP_BODY;
    } catch (SQLException e) {
      e.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error generating Position deleter");
    }
  }

  /**
   * Only state is reset here; all the work was done in doStartTag.
   */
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
}
