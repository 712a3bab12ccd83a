/*
 * Body tag that repeats its body once per row of loki.investigator in ascending id order, exposing
 * each row's id through getID so that a nested Investigator tag can load that record. On each pass
 * a 1-based counter is stored in the page attribute named by var. The result set stays open in rs
 * across passes. After the last row the state is reset and the connection is released.
 * investigatorCount returns the table's row count as a string.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class InvestigatorIterator extends LokiTagLibBodyTagSupport {

	int ID=0;
        String firstName=null;
        String middleName=null;
        String lastName=null;
        String eraCommonsName=null;
        String title=null;
        String position=null;
        String phoneNumber=null;
        String emailAddress=null;
        String hawkId=null;

	Vector <LokiTagLibTagSupport>parentEntities=new Vector<LokiTagLibTagSupport>();

	ResultSet rs=null;
	
	String var=null;
	int rsCount=0;
	
	public InvestigatorIterator() {
		;
	}

  /**
   * Creates a throwaway instance only to borrow a connection, and frees it on both success and
   * failure. The count comes back as decimal text, for example "12" for twelve rows.
   */
  static public String investigatorCount() throws JspTagException {
    int returnval=0;
    InvestigatorIterator it=new InvestigatorIterator();
    try {
      PreparedStatement stmt=it.getConnection().prepareStatement("SELECT count(*) from loki.investigator");
	      ResultSet rs=stmt.executeQuery();
	      if (rs.next()) {
		returnval=rs.getInt(1);
	      }
	      stmt.close();
	      it.freeConnection();
    } catch (SQLException e) {
	    	e.printStackTrace();
	    	it.freeConnection();
	      throw new JspTagException("Error: JDBC error generating Investigator iterator");
    }
    return ""+returnval;
  }
  
  public int doStartTag() throws JspException {
    try {
    	// Only the id column is read. The nested Investigator tag fetches the other columns
    	// itself, keyed by getID.
    	PreparedStatement stmt=getConnection().prepareStatement("SELECT id from loki.investigator where 1=1 order by ID");
      rs=stmt.executeQuery();
      if (rs.next()) {
	      ID=rs.getInt(1);
	      // The counter is incremented before it is stored, so the first row sets the attribute to
	      // 1 and the second to 2.
	      pageContext.setAttribute(var,++rsCount);
	      return EVAL_BODY_INCLUDE;
      } else {
        // With no rows the body is never evaluated.
        return SKIP_BODY;
      }
    } catch (SQLException e) {
	    	e.printStackTrace();
	    	freeConnection();
	      throw new JspTagException("Error: JDBC error generating Investigator iterator");
    }
  }
    
  /**
   * Runs after each pass of the body and returns EVAL_BODY_AGAIN while rows remain, so getID
   * changes between passes.
   */
  public int doAfterBody() throws JspTagException {
    try {
      if (rs.next()) {
	      ID=rs.getInt(1);
	      pageContext.setAttribute(var,++rsCount);
	      return EVAL_BODY_AGAIN;
      }
    } catch (SQLException e) {
	    	e.printStackTrace();
	    	freeConnection();
	      throw new JspTagException("Error: JDBC error iterating across Investigator");
    }
    // Reached when the rows run out. rs is dropped and the counter is reset before the connection
    // is freed.
    clearServiceState();
    freeConnection();
    return SKIP_BODY;
  }
	
	
	private void clearServiceState() {
		ID=0;
		parentEntities=new Vector<LokiTagLibTagSupport>();
		rs=null;
		var=null;
		rsCount=0;
	}
	
	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var=var;
	}
	
	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}
	
}
