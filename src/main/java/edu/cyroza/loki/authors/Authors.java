package edu.cyroza.loki.authors;

import edu.cyroza.loki.LokiTagLibTagSupport;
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

/**
  * Authors user tag.
  */

public class Authors extends LokiTagLibTagSupport{
	Vector<LokiTagLibTagSupport> parentEntities=new Vector<LokiTagLibTagSupport>();
	/** 
	  * lastname: internal Authors variable used to store userTag 
	  * attribute lastname. 
	  */
	String lastname=null;
	/** 
	  * forename: internal Authors variable used to store userTag 
	  * attribute forename. 
	  */
	String forename=null;
	/** 
	  * Picks up the key from an enclosing Investigator or AuthorsIterator
	  * and makes sure the matching row exists in the database.
	  */
	public int doStartTag() throws JspException {
			try { 
			Investigator i=(Investigator) findAncestorWithClass(this,
                                    Investigator.class);
			if (i != null) parentEntities.addElement(i);
			if(i != null) this.ID = i.getID();
			// Checked after the Investigator, so an enclosing AuthorsIterator's ID overrides the
			// Investigator's.
			AuthorsIterator ai=(AuthorsIterator) findAncestorWithClass(this,
                                    AuthorsIterator.class);
			if(ai != null){
				this.ID = ai.getID();
				this.lastname = ai.getLastname();
				this.forename = ai.getForename();
			}
			
			// Insert this entity into the DB unless we are iterating
			// through entities of my parent(s)
				
				if(ai == null && i == null && this.lastname == null){
					this.lastname=null;
					System.out.println("generating new Authors " +this.lastname);
					// With no enclosing tag and no lastname attribute, a row is inserted from the
					// tag's own ID and forename.
					insertEntity();
				}else{
					// Otherwise a row is inserted only when this exact id, lastname and forename
					// triple is absent, so revisiting an existing row adds nothing.
					boolean found = false;
					PreparedStatement stmt=getConnection().prepareStatement(
					"select 1 from loki.authors where id = ?" +
					" and lastname is not distinct from ?" +
					" and forename is not distinct from ?");
					
					stmt.setInt(1, ID);
					stmt.setString(2, lastname);
					// A null lastname or forename matches a row whose name is null.
					stmt.setString(3, forename);
					
					ResultSet rs=stmt.executeQuery();
					while(rs.next()) found = true;
					stmt.close();
					if(!found){
						insertEntity();
					}
					
				
				}
				
				return EVAL_BODY_INCLUDE;
			} catch(SQLException sql){
				sql.printStackTrace();
				// The connection is released before rethrowing so the failed request does not keep
				// it.
				freeConnection();
				throw new JspTagException("Error: JDBC error retrieving lastname " + 
				this.lastname);
			}
	}
	/*Set to true whenever someone is updating this data*/
	boolean commitNeeded=false;
	boolean newRecord=false;

	/** 
	  * Evaluated at the end of the tag.  Your database columns can be
	  * commited to the DB during this method.
	  * @exception JspException If sub-tags throw JspExceptions.
	  */
	public int doEndTag()throws JspException { 
		try {
		// If we're updating, then we have to commit the updated values
		// to the database at this point.
		
		if(this.commitNeeded == true){
			PreparedStatement updateStmt=getConnection().prepareStatement(
				"update loki.authors set" + 
				" where id = ?" +
				" and lastname = ?" +
				" and forename = ?");
			updateStmt.setInt(1, ID);
			updateStmt.setString(2, lastname);
			updateStmt.setString(3, forename);
			updateStmt.executeUpdate();
			updateStmt.close();
		}
		} catch(SQLException sql){
			sql.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");	 
		}
		// Clean up my state from last service request
		clearServiceState();
		// Reached only without an SQLException; a failure above skips the state reset.
		return super.doEndTag();
	}
	/**
	  * Called by doStartTag().  Inserts the current entity into the database. 
	  */
	
	public void insertEntity()throws JspException{
		try {	
			PreparedStatement insertStmt=getConnection().prepareStatement(
				"insert into loki.authors(" +
				"id," +
				"lastname," +
				"forename) values (?,?,?)");
				insertStmt.setInt(1, ID);
				insertStmt.setString(2, lastname);
				insertStmt.setString(3, forename);
				insertStmt.executeUpdate();
				insertStmt.close();
		} catch(SQLException sql){
			sql.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");	 
	    }
	}
		/** 
		* ID: internal Authors variable used to store userTag 
		* attribute ID. 
		*/
	int ID=0;
	/**
	  * Method for ID userTag attribute ID 
	  *
	  * @return ID
	  */
	public int getID() {
		return ID;
	}
	/**
	  * Method for ID userTag attribute ID 
	  *
	  * @param ID value to set for internal Authors variable ID
	  *
	  */
	public void setID(int ID) {
		this.ID = ID;
	}
	/**
	  * Method for lastname userTag attribute lastname 
	  *
	  * @return lastname
	  */
	public String getLastname() {
		// While commitNeeded is set, both name getters return an empty string instead of the
		// stored value.
		if(commitNeeded){return "";}
		return lastname;
	}
	/**
	  * Method for lastname userTag attribute lastname 
	  *
	  * @param lastname value to set for internal Authors variable lastname
	  *
	  */
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	/**
	  * Method for forename userTag attribute forename 
	  *
	  * @return forename
	  */
	public String getForename() {
		if(this.commitNeeded == true){return "";}
		return forename;
	}
	/**
	  * Method for forename userTag attribute forename 
	  *
	  * @param forename value to set for internal Authors variable forename
	  *
	  */
	public void setForename(String forename) {
		this.forename = forename;
	}
	/**
	  * Resets the instance for reuse 
	  */
	private void clearServiceState() { 
			ID=0;
			lastname=null;
			forename=null;
			newRecord = false;
			commitNeeded=false;
		parentEntities=new Vector<LokiTagLibTagSupport>();
	}
    /**
     * Uses Java serialization; obj and everything it references must be Serializable or
     * writeObject fails, rethrown as a JspException carrying only the message.
     */
    public static byte[] getBytes(Object obj) throws JspException
    {
      try
      {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytesOut);

        out.writeObject(obj);

        out.flush();
        // Closing writes the object stream's last buffered data into bytesOut before toByteArray
        // reads it.
        out.close();
        bytesOut.close();

        return bytesOut.toByteArray();
      }
      catch (IOException e)
        {
          throw new JspException(e.getMessage());
        }
    }

    /**
     * Inverse of getBytes; the stored object's class must be loadable here.
     */
    public static Object getObject(byte[] bytes)
             throws IOException, ClassNotFoundException
    {
      ObjectInputStream in
               = new ObjectInputStream(new ByteArrayInputStream(bytes));

      return in.readObject();
    }

}
