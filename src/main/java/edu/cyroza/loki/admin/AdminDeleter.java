package edu.cyroza.loki.admin;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Deletes loki.admin rows when the tag starts; the body is never evaluated.
 */
public class AdminDeleter extends LokiTagLibBodyTagSupport {
	
	// attributes
	
	String hawkid = null;
	
	// Other data
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
	ResultSet rs = null;
	String var = null;
	int rsCount = 0;

	// Constructors
	
	public AdminDeleter() {
	}

	
	// LifeCycle
	
	public int doStartTag() throws JspException {
		if (hawkid == null) return SKIP_BODY;
		try {
			PreparedStatement deletePstmt = null;
			int count = 1;
			
			// "1=1" lets the optional key filter be appended with " and". With hawkid null, nothing
			// is deleted.
			String sqlString = 
				"DELETE from loki.admin where 1=1" +
				(hawkid==null ? "" : " and hawkid = ?");
			
			deletePstmt = getConnection().prepareStatement(sqlString);
			if(hawkid != null){
				// count is the next JDBC parameter index, which starts at 1.
				deletePstmt.setString(count++, hawkid);
			}
			
			deletePstmt.execute();
			
		}catch (SQLException e) {
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Admin deleter");
		}
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspException {
		// The key is reset, so a reused handler given no hawkid deletes nothing.
		clearServiceState();
		return super.doEndTag();
	}
	
	// Setters and getters for public variables
	
	
	private void clearServiceState(){
		hawkid = null;
		parentEntities = new Vector<LokiTagLibTagSupport>();
		rs = null;
		var = null;
		rsCount = 0;
	}
	
	public String getVar() {
		return var;
	}
	public void setVar(String var) {
		this.var = var;
	}

	public String getHawkid() {
		return hawkid;
	}

	public void setHawkid(String hawkid) {
		this.hawkid = hawkid;
	}
}
