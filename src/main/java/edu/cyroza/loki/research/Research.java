/*
 * Loads or creates one row of loki.research for the length of a tag, and writes any changed fields
 * back when the tag ends. doStartTag takes the ID from an enclosing Investigator or
 * ResearchIterator, or from the ID attribute. When it has none, it makes a fresh ID and inserts a
 * row; otherwise it selects the row and inserts one if nothing is found. Nested tags read the
 * fields through the getters and change them through the setters, which set commitNeeded. doEndTag
 * then sends one update for all three fields and resets everything for the next use.
 */
package edu.cyroza.loki.research;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.investigator.Investigator;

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

public class Research extends LokiTagLibTagSupport {
	// fields needed for Research manipulation
	boolean commitNeeded = false;
	boolean newRecord = false; 
	/**
	 * Enclosing tags this one was found inside; an Investigator is the only thing ever added.
	 */
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport> ();
	// underlying fields of bean
	int ID = 0;
	String firstName = null;
	String lastName = null;
	String description = null;

	public Research() {
		super();
	}

	public int doStartTag()
		throws JspException {
		try {
			Investigator investigator = (Investigator)this.findAncestorWithClass (this, Investigator.class);
			if (investigator != null) {
				parentEntities.addElement(investigator);
			}
			// if nested in enclosing Investigator tags, fetch data
			if (investigator != null) {
				ID = investigator.getID();
			}
			// if nested in enclosing ResearchIterator tags, fetch data
			ResearchIterator iterator = (ResearchIterator)this.findAncestorWithClass(this, ResearchIterator.class);
			if (iterator != null) {
				ID =  iterator.getID();
			}
			// generate ID if not taken from above
			if ((iterator == null) && (investigator == null) && (ID == 0)) {
				ID = Sequence.generateID();
				System.out.println("generating new Research " + ID);
				insertEntity();
			}
			// else get from DB
			else {
				boolean found = false;
		    	PreparedStatement ps = 
		    		this.getConnection().prepareStatement("select first_name,last_name,description from " +
		    			"loki.research where id = ?");
		    	ps.setInt(1, ID);
	    		ResultSet rs = ps.executeQuery();
	    		while (rs.next()) {
	    			found = true;
	    			// Only null fields are filled, so a value already given through a setter is
	    			// kept over the stored one.
	    			if (firstName == null) {
	    				firstName = rs.getString(1);
	    			}
	    			if (lastName == null) {
	    				lastName = rs.getString(2);
	    			}
	    			if (description == null) {
	    				description = rs.getString(3);
	    			}
	    		}
	    		ps.close();
				// if necessary create object
				if (!found) {
					insertEntity();
				}
			}
			return EVAL_BODY_INCLUDE;
        } catch (SQLException e) {
        	e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error retrieving ID " + ID);
        }
	}

    public int doEndTag()
        throws JspException {
    	// if changes made, commit them to the table
        try {
        	// No setter ran, so nothing is written.
        	if (commitNeeded) {
        		PreparedStatement ps = 
        			this.getConnection().prepareStatement("update loki.research set " +
        					"first_name = ?, last_name = ?, description = ? where id = ?");
        		ps.setString(1, firstName);
        		ps.setString(2, lastName);
        		ps.setString(3, description);
        		ps.setInt(4, ID);
        		ps.executeUpdate();
        		ps.close();
        	} 
        } catch (SQLException e) {
        	e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
        }
        // Handlers may be reused by the container, so every field returns to its default before
        // the next tag starts.
        clearServiceState();
        return super.doEndTag();
    }

    /**
     * Inserts a row under the current ID; the null fields become empty strings first and keep
     * those values, so the getters then return empty strings instead of null.
     */
    public void insertEntity() throws JspException {
    	try {
    		// add dummy strings to avoid null-pointer exceptions
    		if (firstName == null) {
    			firstName = "";
    		}
			if (lastName == null) {
				lastName = "";
			}
			if (description == null) {
				description = "";
			}
    		PreparedStatement ps = 
    			this.getConnection().prepareStatement("insert into loki.research" +
    			    "(id,first_name,last_name,description) values (?,?,?,?)");
    		ps.setInt(1, ID);
    		ps.setString(2, firstName);
    		ps.setString(3, lastName);
    		ps.setString(4, description);
    		ps.executeUpdate();
    		ps.close();
        } catch (SQLException e) {
        	e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
        }
    }

    // begin accessors/mutators for bean properties

    public int getID() {
    	return ID;
    }
    public void setID(int ID) {
    	this.ID = ID;
    }

	/**
	 * Returns the loaded or set value, except that once any setter has run it returns an empty
	 * string until doEndTag clears the fields.
	 */
	public String getFirstName () {
		// hide caller from any inconsistencies while inserting
		if (commitNeeded) {
			return "";
		} else {
			return firstName;
		}
	}
    /**
     * Also marks the record for the update in doEndTag, which changes what all three getters
     * return.
     */
    public void setFirstName (String firstName) {
    	this.firstName = firstName;
    	commitNeeded = true;
    }

	public String getLastName () {
		// hide caller from any inconsistencies while inserting
		if (commitNeeded) {
			return "";
		} else {
			return lastName;
		}
	}
    public void setLastName (String lastName) {
    	this.lastName = lastName;
    	commitNeeded = true;
    }

	public String getDescription () {
		if (commitNeeded) {
			return "";
		} else {
			return description;
		}
	}
    public void setDescription (String description) {
    	this.description = description;
    	commitNeeded = true;
    }

    // private methods

    private void clearServiceState() {
		ID = 0;
		firstName = null;
		lastName = null;
		description = null;
		newRecord = false;
		commitNeeded = false;
		parentEntities = new Vector<LokiTagLibTagSupport> ();
	}

	// object BLOB I/O

    public static byte[] getBytes(Object obj) throws JspException {
	    try {
	    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    	ObjectOutputStream oos;
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			bos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new JspException(e.getMessage());
		}
    }
    /**
     * Reverses getBytes by reading one object back; the caller casts the result, and
     * ClassNotFoundException comes up when the class is not on the classpath.
     */
    public static Object getObject (byte[] data) 
    	throws IOException, ClassNotFoundException {
    	return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
    }
}
