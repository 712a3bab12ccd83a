/*
 * Walks every loki.admin row in hawkid order. It exposes the current key through getHawkid to
 * nested Admin tags, and a 1-based row counter in the page attribute named by var. doStartTag runs
 * the query and loads the first row. Each doAfterBody advances one row, and after the last row it
 * clears the fields and frees the connection. adminCount separately returns the table's row count
 * as a string.
 */
package edu.cyroza.loki.admin;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class AdminIterator extends LokiTagLibBodyTagSupport {
	
	// attributes
	
	String hawkid = null;
	
	
	
	// Other data
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
	/**
	 * Stays open from doStartTag until doAfterBody reaches the end.
	 */
	ResultSet rs = null;
	String var = null;
	/**
	 * The first row sets it to 1, the second to 2, and so on.
	 */
	int rsCount = 0;

	// Constructors
	
	public AdminIterator() {
	}

	public static String adminCount() throws JspTagException{
		int count = 0;
		// A throwaway instance, used only to borrow a connection from the base class.
		AdminIterator iterator = new AdminIterator();
		try {
			// Count all admin rows
			PreparedStatement pstmt;
			ResultSet rs;
			
			pstmt = iterator.getConnection().prepareStatement("SELECT count(*) from loki.admin" 
			);
	
			rs = pstmt.executeQuery();
			if (rs.next()){
				count = rs.getInt(1);
			}
			pstmt.close();
			iterator.freeConnection();
		}catch (SQLException e) {
			e.printStackTrace();
			iterator.freeConnection();
			throw new JspTagException("Error: JDBC error generating Admin iterator");
		}
		// For example, three rows give "3". count(*) returns 0 for an empty table, so that yields
		// "0".
		return ""+count;
	}
	
	// LifeCycle
	
	public int doStartTag() throws JspException {
		try {
			PreparedStatement pstmt;
			
			// "1=1" adds no filter; the hawkid attribute plays no part in this query.
			pstmt = getConnection().prepareStatement(
					"SELECT hawkid from loki.admin" + " where 1=1" +
					" order by hawkid");
	
			rs = pstmt.executeQuery();
			if (rs.next()){
				hawkid = rs.getString(1);
				pageContext.setAttribute(var, ++rsCount);
				return EVAL_BODY_INCLUDE;
			}
			
		}catch (SQLException e) {
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Admin iterator");
		}
		// With an empty table the body is skipped entirely.
		return SKIP_BODY;
	}
	
	public int doAfterBody() throws JspTagException{
		try {
			// With two rows, doStartTag sets the counter to 1 and this call sets it to 2. The next
			// call finds no row and falls through to cleanup.
			if (rs.next()){
				hawkid = rs.getString(1);
				pageContext.setAttribute(var, ++rsCount);
				return EVAL_BODY_AGAIN;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across Admin");
		}
		
		clearServiceState();
		freeConnection();
		return SKIP_BODY;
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
