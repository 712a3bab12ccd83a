package edu.cyroza.loki.meshFrequency;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.meshLexicon.MeshLexicon;
import edu.cyroza.loki.research.Research;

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
 * Entity tag for one loki.mesh_frequency row keyed by ID and term. The start tag loads or inserts
 * the row. The end tag writes count back only after setCount.
 */
public class MeshFrequency extends LokiTagLibTagSupport {
	/** holds value of property commitNeeded */
	boolean commitNeeded=false;
	/** holds new record flag upon load */
	boolean newRecord=false;

	/** holds value of implicit key parent entities */
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	/** holds value of property ID. */
	int ID;
	/** holds value of property term. */
	String term;
	/** holds value of property count. */
	int count;

	public int doStartTag() throws JspException {
		try{
			// Take the key values from the enclosing lexicon and research entities, if any.
			MeshLexicon parentLexicon=(MeshLexicon)findAncestorWithClass(this, MeshLexicon.class);
			if(parentLexicon!=null) parentEntities.addElement(parentLexicon);

			Research parentResearch=(Research)findAncestorWithClass(this, Research.class);
			if(parentResearch!=null) parentEntities.addElement(parentResearch);

			// Lexicon supplies term and Research supplies ID. An enclosing MeshFrequencyIterator,
			// checked afterwards, overrides both.
			if(parentLexicon!=null) term=parentLexicon.getTerm(); // parent
			if(parentResearch!=null) ID=parentResearch.getID(); // grandparent

			// An enclosing iterator supplies both key values.
            MeshFrequencyIterator parentIterator=(MeshFrequencyIterator)findAncestorWithClass(this, MeshFrequencyIterator.class);
			if(parentIterator!=null){ // check the instance parent first
	    			ID=parentIterator.getID(); // grandparent
			    term=parentIterator.getTerm(); // parent
			}

			// With no enclosing tag and no ID attribute, a new ID comes from Sequence and a row is
			// inserted with the current term and count, which may be null and 0.
			if (parentIterator==null && parentLexicon==null && parentResearch==null && ID==0) { // must be brand new - generate
                ID=Sequence.generateID();
                System.out.println("generating new MeshFrequency "+ID);
                // add to db
                insertEntity();
            }else if(parentIterator==null && parentLexicon!=null && parentResearch==null){ // parent reference
				// Create and execute our JDBC SQL Query.
				boolean found=false;
				// Only term is known in this branch. ID and count are taken only while still 0, so
				// an ID attribute is kept. For example, rows (5,3) and (9,7) give ID 5 and count
				// 3.
				PreparedStatement prepared=getConnection().prepareStatement("select id,count from loki.mesh_frequency where term = ?");
	  			prepared.setString(1,term);
				ResultSet rs=prepared.executeQuery();

				// Fill in the attributes that are still unset from the result set.
       			while(rs.next()) {
					if(ID==0)ID=rs.getInt(1);
					if(count==0)count=rs.getInt(2);
					found=true;
				}
				prepared.close();
				// When no row has this term, one is inserted with the current ID, term and count.
				if(!found){ // didn't get populated from parent: build from scratch
				    insertEntity();
				}
			}else if(parentIterator==null && parentLexicon==null && parentResearch!=null){ // grandparent reference
				// Create and execute our JDBC SQL Query.
				boolean found=false;
				// Only ID is known in this branch. Term and count fill the same way: the first
				// non-null term and the first nonzero count.
				PreparedStatement prepared=getConnection().prepareStatement("select term,count from loki.mesh_frequency where id = ?");
  				prepared.setInt(1,ID);
				ResultSet rs=prepared.executeQuery();

				// Fill in the attributes that are still unset from the result set.
       			while(rs.next()) {
					if(term==null)term=rs.getString(1);
					if(count==0)count=rs.getInt(2);
					found=true;
				}
				prepared.close();
				if(!found){ // didn't get populated from parent: build from scratch
				    insertEntity();
				}
			}else{ // instance reference: double-key
				// Create and execute our JDBC SQL Query.
				boolean found=false;
				// Reached when an iterator encloses this tag, when both lexicon and research do,
				// or when only an ID attribute is given; in the last case term may still be null.
				PreparedStatement prepared=getConnection().prepareStatement("select count from loki.mesh_frequency where id = ? and term is not distinct from ?");
				prepared.setInt(1,ID);
                prepared.setString(2,term);
				ResultSet rs=prepared.executeQuery();

				// Fill in the attributes that are still unset from the result set.
       			while(rs.next()) {
					if(count==0)count=rs.getInt(1);
					found=true;
				}
				prepared.close();

				// add the entity to the DB if not found.
				if(!found){ // didn't get populated from parent: build from scratch
				    insertEntity();
				}
			}

			//Continue processing the body content
			return EVAL_BODY_INCLUDE;
		}catch(SQLException e){
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error retrieving ID "+ID);
		}
	}

	public int doEndTag() throws JspException {
		try{
			// Only setCount sets commitNeeded; changing ID or term alone writes nothing. The
			// update matches on the current ID and term.
			if(commitNeeded){
				// update the entity to the DB
				PreparedStatement prepared=getConnection().prepareStatement("update loki.mesh_frequency set count = ? where id = ? and term is not distinct from ?");
				prepared.setInt(1,count);
                prepared.setInt(2,ID);
                prepared.setString(3,term);
				prepared.executeUpdate();
				prepared.close();
			}
		}catch(SQLException e){
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}

		// Cleared before delegating, so a reused instance starts with ID 0, no term and no pending
		// commit, and can again take the ID-generation path.
		clearServiceState();
		return super.doEndTag();
	}

	public void insertEntity() throws JspException {
		try{
			// add the entity to the DB
			PreparedStatement prepared=getConnection().prepareStatement("insert into loki.mesh_frequency(id,term,count) values (?,?,?)");
			prepared.setInt(1,ID);
            prepared.setString(2,term);
            prepared.setInt(3,count);
			prepared.executeUpdate();
			prepared.close();

		}catch(SQLException e){
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
	}

	/** Getter for property ID.
	 * @return Value of property ID.
	 */
	public int getID() {
		return this.ID;
	}

	/**
	 * This is the setter method for the ID.
	 * @param ID the ID
	 * @see #getID
	 */
	public void setID(int ID) {
		this.ID = ID;
	}

	/** Getter for property term.
	 * @return Value of property term.
	 */
	public String getTerm() {
		// While a new count is pending, the term reads as an empty string.
		if(commitNeeded) return("");
		return this.term;
	}

	/**
	 * This is the setter method for the term.
	 * @param term String term
	 * @see #getTerm
	 */
	public void setTerm(String term) {
		this.term = term;
	}

	/** Getter for property count.
	 * @return Value of property count.
	 */
	public int getCount() {
		return this.count;
	}

	/**
	 * This is the setter method for the count.
	 * @param count the count
	 * @see #getCount
	 */
	public void setCount(int count) {
		this.count = count;
		// Any value, including 0, marks the row for the update at the end tag.
		this.commitNeeded=true;
	}

	/** Clears the state of this tag. */
	private void clearServiceState(){
		ID = 0;
		term = null;
		count = 0;
		newRecord=false;
		commitNeeded=false;
		parentEntities = new Vector<LokiTagLibTagSupport>();
	}

	/**
	 * Returns an array of bytes containing the values for the given object.
	 *
	 * @param  object the object for which a byte array should be extracted.
	 * @return byte[] which is a serialized representation of the given object.
	 * @throws JspException if the object could not be transformed to a byte array.
	 */
	public static byte[] getBytes(Object object) throws JspException{
		// Initialize
		byte[] bytes;
		try{
			ByteArrayOutputStream boStream = new ByteArrayOutputStream();
			ObjectOutputStream ooStream  = new ObjectOutputStream(boStream);
			ooStream.writeObject(object);
			ooStream.flush();
			// Closing the object stream flushes its buffered data into boStream; toByteArray still
			// works after ByteArrayOutputStream is closed.
			ooStream.close();
			boStream.close();
			bytes=boStream.toByteArray();
		}
		catch(IOException e){
			// Only the message is kept; the IOException itself is not attached.
			throw new JspException(e.getMessage());
		}
		return bytes;
	}

	/**
	 * Returns an object containing the values stored as an array of bytes.
	 *
	 * @param  bytes   represents the objects INSTANCE as byte array
	 * @return data    represents the given bytes objects INSTANCE as data object
	 * @throws IOException            In case that a IO failure occurred
	 * @throws ClassNotFoundException In case that the the given bytes contains a class definition which
	 *                                could not be found.
	 */
	public static Object getObject(byte[] bytes) throws IOException, ClassNotFoundException{
		// Reads exactly one object. Bytes not written by an ObjectOutputStream fail with an
		// IOException.
		ObjectInputStream oiStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
		return oiStream.readObject();
	}
}
