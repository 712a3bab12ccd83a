/*
 * Ensures that a loki.admin row exists for one hawkid while the tag's body runs. doStartTag takes
 * the key from the nearest enclosing AdminIterator, or else from the hawkid attribute. With
 * neither, it inserts a row whose hawkid is null. Otherwise it looks the key up and inserts it
 * only if no row matched. Nested tags such as AdminHawkid read the key through getHawkid. doEndTag
 * runs the update while commitNeeded is set and then resets the fields, so a reused handler starts
 * blank.
 */
package edu.cyroza.loki.admin;

import edu.cyroza.loki.LokiTagLibTagSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class Admin extends LokiTagLibTagSupport{
	/**
	 * While true, getHawkid returns "" and doEndTag runs the update statement; clearServiceState
	 * sets it back to false.
	 */
	boolean commitNeeded = false;
	boolean newRecord = false;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	
	// attributes
	
	String hawkid = null;

	// Constructors
	
	public Admin() {
	}
	
	// LifeCycle
	public int doStartTag() throws JspException {
		try {
			// An enclosing iterator's current row key replaces any hawkid given as an attribute.
			AdminIterator iterator = (AdminIterator)findAncestorWithClass(this, AdminIterator.class);
			if (iterator != null){
				hawkid = iterator.getHawkid();
			}
			
			// This branch runs only when there is no iterator and no attribute; an attribute alone
			// goes to the lookup branch below.
			if(iterator == null && hawkid == null){
				// no enclosing iterator - create new admin
				hawkid = null;
				System.out.println("generating new Admin " + hawkid);
				insertEntity();
			}else{
				// key known - ensure the row exists
				PreparedStatement pstmt;
				ResultSet rs;
				boolean found = false;
				
				pstmt = getConnection().prepareStatement("select 1 from loki.admin where hawkid = ?");
				pstmt.setString(1, hawkid );
				rs = pstmt.executeQuery();
				// The loop only records whether any row matched, so duplicate rows for one key
				// still count as found.
				while(rs.next()){
					found = true;
				}
				pstmt.close();
				if(!found){
					insertEntity();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// The connection is released before rethrowing, so a failed start does not keep it.
			freeConnection();
			throw new JspTagException("Error: JDBC error retrieving hawkid " + hawkid );
		}

		// The body is included unbuffered, and nested tags find this handler as an ancestor while
		// it runs.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		try {
			if (commitNeeded){
				PreparedStatement pstmt = getConnection().prepareStatement("update loki.admin set where hawkid = ?");
				pstmt.setString(1, hawkid) ;
				pstmt.executeUpdate();
				pstmt.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
		// The reset runs after the update, so the update still sees the key.
		clearServiceState();
		return super.doEndTag();
	}
	
	
	public void insertEntity() throws JspException {
		try {
			PreparedStatement pstmt = getConnection().prepareStatement("insert into loki.admin(hawkid) values (?)");
			pstmt.setString(1, hawkid);
			pstmt.executeUpdate();
			pstmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
	}

	// Setters and getters for public variables
	
	public String getHawkid() {
		if (commitNeeded){
			// uncommitted change
			// should not read
			return "";
		}else{
			return hawkid;
		}
	}
	public void setHawkid(String newHawkid) {
		hawkid = newHawkid;
	}
	
	// Helper functions
	
	private void clearServiceState(){
		hawkid = null;
		newRecord = false;
		commitNeeded = false;
		parentEntities = new Vector<LokiTagLibTagSupport>();
	}
	
	/**
	 * Uses Java serialization; a non-serializable obj raises an IOException, which is rethrown as
	 * a JspException carrying only its message.
	 */
	public static byte[] getBytes(Object obj) throws JspException{
		try{
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    ObjectOutputStream oos = new ObjectOutputStream(bos);
		    oos.writeObject(obj);
		    oos.flush();
		    oos.close();
		    bos.close();
		    return bos.toByteArray();
		}catch(IOException e){
			throw new JspException(e.getMessage());
		}
	}
	
    /**
     * Reverses getBytes: it rebuilds a new object graph from bytes that ObjectOutputStream wrote.
     */
    public static Object getObject(byte [] b) throws IOException, ClassNotFoundException {
    	return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
  	}

}
