/*
 * Backs a JSP tag that loads, creates or updates one row of loki.investigator, keyed by ID.
 * doStartTag takes the ID from an enclosing InvestigatorIterator when there is one; with no
 * iterator and no ID it generates an ID and inserts a row, and otherwise it reads the row's
 * columns into whichever fields are still null, inserting a row if none matched. Nested field tags
 * call the setters, which set commitNeeded, and doEndTag then writes all nine columns back in one
 * update. clearServiceState then resets the instance so the container can reuse it. getBytes and
 * getObject convert an object to Java-serialized bytes and back.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;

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

public class Investigator extends LokiTagLibTagSupport {
	
	/**
	 * Set by any setter. It makes doEndTag issue the update and makes every getter return an empty
	 * string.
	 */
	boolean commitNeeded=false;
	boolean newRecord=false;
	Vector<LokiTagLibTagSupport> parentEntities=new Vector<LokiTagLibTagSupport>();
	
	/**
	 * 0 means no ID has been chosen yet; doStartTag and insertEntity generate one in that case.
	 */
	int ID=0;
	/**
	 * A null field is filled from the database in doStartTag. A non-null one, set by an attribute
	 * before doStartTag, keeps its value.
	 */
	String firstName=null;
	String middleName=null;
	String lastName=null;
	String eraCommonsName=null;
	String title=null;
	String position=null;
	String phoneNumber=null;
	String emailAddress=null;
	String hawkId=null;
	
	public Investigator() {
		;
	}
	
	public int doStartTag() throws JspException {
		try {
			// findAncestorWithClass returns null when this tag is not nested in an iterator. In
			// that case an ID set by attribute is kept.
			InvestigatorIterator it=(InvestigatorIterator) findAncestorWithClass(this,InvestigatorIterator.class);
			if (it != null) {
				ID=it.getID();
			}
			// With no iterator and no ID, a fresh row is created instead of looked up. ID gets a
			// new value from Sequence here, so insertEntity sees a non-zero ID and does not
			// generate a second one.
			if ((it == null) && (ID == 0)) {
				ID=Sequence.generateID();
				System.out.println("generating new Investigator " + ID);
				insertEntity();
			} else {
				boolean currentResultsFound=false;
				PreparedStatement stmt=getConnection().prepareStatement("select first_name,middle_name,last_name,era_commons_name,title,position,phone_number,email_address,hawk_id from loki.investigator where id = ?");
				stmt.setInt(1,ID);
				ResultSet rs=stmt.executeQuery();
				// If several rows matched, a later row fills only the fields still null after the
				// earlier rows, so the first non-null value in each column wins.
				while (rs.next()) {
					if (firstName == null) {
						firstName=rs.getString(1);
					}
					if (middleName == null) {
						middleName=rs.getString(2);
					}
					if (lastName == null) {
						lastName=rs.getString(3);
					}
					if (eraCommonsName == null) {
						eraCommonsName=rs.getString(4);
					}
					if (title == null) {
						title=rs.getString(5);
					}
					if (position == null) {
						position=rs.getString(6);
					}
					if (phoneNumber == null) {
						phoneNumber=rs.getString(7);
					}
					if (emailAddress == null) {
						emailAddress=rs.getString(8);
					}
					if (hawkId == null) {
						hawkId=rs.getString(9);
					}
					currentResultsFound=true;
				}
				stmt.close();
				// An ID with no row, for example one set by attribute, gets a row inserted under
				// that same ID, because insertEntity generates an ID only when it is 0.
				if (currentResultsFound == false) {
					insertEntity();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// The connection is released before the exception propagates to the page.
			freeConnection();
			throw new JspTagException("Error: JDBC error retrieving ID " + ID);
		}
		// EVAL_BODY_INCLUDE lets nested field tags read or set this instance's values before
		// doEndTag runs.
		return EVAL_BODY_INCLUDE;
	}
	
	public int doEndTag() throws JspException {
		try {
			// Only the setters set this flag, so a tag that only reads the record issues no
			// update.
			if (commitNeeded) {
				// All columns are written, not just the changed ones. Fields that were never set
				// still hold what doStartTag loaded, so they are rewritten unchanged.
				PreparedStatement stmt=getConnection().prepareStatement("update loki.investigator set first_name = ?, middle_name = ?, last_name = ?, era_commons_name = ?, title = ?, position = ?, phone_number = ?, email_address = ?, hawk_id = ? where id = ?");
				stmt.setString(1,firstName);
				stmt.setString(2,middleName);
				stmt.setString(3,lastName);
				stmt.setString(4,eraCommonsName);
				stmt.setString(5,title);
				stmt.setString(6,position);
				stmt.setString(7,phoneNumber);
				stmt.setString(8,emailAddress);
				stmt.setString(9,hawkId);
				stmt.setInt(10,ID);
				stmt.executeUpdate();
				stmt.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
		// The reset runs before super.doEndTag. Without it, a reused instance would keep a stale
		// ID and non-null fields that block the next database load.
		clearServiceState();
		return super.doEndTag();
	}
	
	/**
	 * Inserts the current field values as a new row, generating an ID first if it is still 0. Null
	 * fields are replaced by empty strings before the insert, and the fields keep those empty
	 * strings afterwards.
	 */
	public void insertEntity() throws JspException {
		try {
			if (ID == 0) {
				ID=Sequence.generateID();
				System.out.println("generating new Investigator " + ID);
			}
			if (firstName == null) {
				firstName="";
			}
			if (middleName == null) {
				middleName="";
			}
			if (lastName == null) {
				lastName="";
			}
			if (eraCommonsName == null) {
				eraCommonsName="";
			}
			if (title == null) {
				title="";
			}
			if (position == null) {
				position="";
			}
			if (phoneNumber == null) {
				phoneNumber="";
			}
			if (emailAddress == null) {
				emailAddress="";
			}
			if (hawkId == null) {
				hawkId="";
			}
			PreparedStatement stmt=getConnection().prepareStatement("insert into loki.investigator(id,first_name,middle_name,last_name,era_commons_name,title,position,phone_number,email_address,hawk_id) values (?,?,?,?,?,?,?,?,?,?)");
			stmt.setInt(1,ID);
			stmt.setString(2,firstName);
			stmt.setString(3,middleName);
			stmt.setString(4,lastName);
			stmt.setString(5,eraCommonsName);
			stmt.setString(6,title);
			stmt.setString(7,position);
			stmt.setString(8,phoneNumber);
			stmt.setString(9,emailAddress);
			stmt.setString(10,hawkId);
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
	}
	
	public int getID() {
		return ID;
	}
	
	public void setID(int ID) {
		this.ID=ID;
	}
	
	/**
	 * While commitNeeded is set, this getter and each one below return an empty string instead of
	 * the stored value.
	 */
	public String getFirstName() {
		if (commitNeeded)
			return "";
		return firstName;
	}
	
	/**
	 * Each setter marks the record for the update in doEndTag, even when the new value equals the
	 * old one.
	 */
	public void setFirstName(String firstName) {
		this.firstName=firstName;
		commitNeeded=true;
	}
	public String getMiddleName() {
		if (commitNeeded)
			return "";
		return middleName;
	}
	
	public void setMiddleName(String middleName) {
		this.middleName=middleName;
		commitNeeded=true;
	}
	public String getLastName() {
		if (commitNeeded)
			return "";
		return lastName;
	}
	
	public void setLastName(String lastName) {
		this.lastName=lastName;
		commitNeeded=true;
	}
	public String getEraCommonsName() {
		if (commitNeeded)
			return "";
		return eraCommonsName;
	}
	
	public void setEraCommonsName(String eraCommonsName) {
		this.eraCommonsName=eraCommonsName;
		commitNeeded=true;
	}
	public String getTitle() {
		if (commitNeeded)
			return "";
		return title;
	}
	
	public void setTitle(String title) {
		this.title=title;
		commitNeeded=true;
	}
	public String getPosition() {
		if (commitNeeded)
			return "";
		return position;
	}
	
	public void setPosition(String position) {
		this.position=position;
		commitNeeded=true;
	}
	public String getPhoneNumber() {
		if (commitNeeded)
			return "";
		return phoneNumber;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber=phoneNumber;
		commitNeeded=true;
	}
	public String getEmailAddress() {
		if (commitNeeded)
			return "";
		return emailAddress;
	}
	
	public void setEmailAddress(String emailAddress) {
		this.emailAddress=emailAddress;
		commitNeeded=true;
	}
	public String getHawkId() {
		if (commitNeeded)
			return "";
		return hawkId;
	}
	
	public void setHawkId(String hawkId) {
		this.hawkId=hawkId;
		commitNeeded=true;
	}
	
	
	/**
	 * Restores every field to its declared initial value, so the next doStartTag treats all fields
	 * as unloaded.
	 */
	private void clearServiceState() {
		ID=0;
		firstName=null;
		middleName=null;
		lastName=null;
		eraCommonsName=null;
		title=null;
		position=null;
		phoneNumber=null;
		emailAddress=null;
		hawkId=null;
		
		newRecord=false;
		commitNeeded=false;
		parentEntities=new Vector<LokiTagLibTagSupport>();
	}
	
	/**
	 * Serializes obj with Java object serialization. The ObjectOutputStream is flushed and closed
	 * before toByteArray so that its buffered bytes reach baos. A non-serializable obj causes an
	 * IOException, which is rethrown as a JspException carrying only its message.
	 */
	public static byte[] getBytes(Object obj) throws JspException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			baos.close();
			return baos.toByteArray();
		} catch (IOException e) {
			throw new JspException(e.getMessage());
		}
	}
	
	/**
	 * Reverse of getBytes: reads one object back from data. It throws ClassNotFoundException if
	 * the object's class cannot be loaded.
	 */
	public static Object getObject(byte data[]) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
		return ois.readObject();
	}
	
}
