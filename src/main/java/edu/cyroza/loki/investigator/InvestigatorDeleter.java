/*
 * Tag that deletes the loki.investigator row whose id equals its ID attribute when the tag starts,
 * and never evaluates its body. doEndTag resets the state so that a reused instance starts again
 * with ID 0.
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

public class InvestigatorDeleter extends LokiTagLibBodyTagSupport {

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
	
	public InvestigatorDeleter() {
		;
	}
	
  public int doStartTag() throws JspException {
    if (ID == 0) return SKIP_BODY; // no ID attribute: nothing is deleted
    try {
    	// ID is non-zero at this point, so the condition always appends the id filter, giving
    	// where 1=1 and id = ?. The 1=1 lets filters be appended with and.
    	PreparedStatement stmt=getConnection().prepareStatement("DELETE from loki.investigator where 1=1"+(ID==0?"":" and id = ?"));
    	int cnt=1;
    	if(ID!=0) {
    		// cnt tracks the next parameter position, starting at 1 as JDBC requires.
    		stmt.setInt(cnt++,ID);
    	}
    	stmt.execute();
    } catch (SQLException e) {
	    	e.printStackTrace();
	    	freeConnection();
	      throw new JspTagException("Error: JDBC error generating Investigator deleter");
    }

	return SKIP_BODY;
  }
  
	public int doEndTag() throws JspException {
		// ID goes back to 0 here, so a reused instance with no ID attribute deletes nothing.
		clearServiceState();
		return super.doEndTag();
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
