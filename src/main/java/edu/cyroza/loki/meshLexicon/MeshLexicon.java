package edu.cyroza.loki.meshLexicon;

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

/**
 * <p>
 * MeshLexicon TagLib TagSupport Stub
 * </p>
 */

public class MeshLexicon extends LokiTagLibTagSupport {
	/**
	 * Set when a field has been changed and must be written back
	 */
	boolean commitNeeded = false;
	boolean newRecord = false;
	/**
	 * Holds a reference to any parent entities
	 */
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
	/**
	 * The term
	 */
	String term = null;
	/**
	 * The count
	 */
	int count = 0;
	/**
	 * The sum
	 */
	int sum = 0;

	/**
	 * Called when the start tag is encountered
	 *
	 * @return EVAL_BODY_INCLUDE, so the body is evaluated
	 */
	public int doStartTag() throws JspException {
		try {
			// Register with ancestral tag instances
			MeshLexiconIterator ancestorIterator = (MeshLexiconIterator) findAncestorWithClass(
					this, MeshLexiconIterator.class);
			// A term taken from an enclosing iterator replaces any term set as an attribute.
			if (ancestorIterator != null)
				this.term = ancestorIterator.getTerm();
			// With no iterator and no term, a row is inserted with a null term and the current
			// count and sum.
			if (ancestorIterator == null && this.term == null) {
				// this is a new entity
				this.term = null;
				System.out.println("generating new MeshLexicon " + this.term);
				insertEntity();
			} else {
				// populate this entity from the database using the term
				// value as the index

				int rsCount = 0;
				PreparedStatement stmt;
				stmt = getConnection()
						.prepareStatement(
								"select count,sum from loki.mesh_lexicon where term is not distinct from ?");
				stmt.setString(1, this.term);
				ResultSet rs = stmt.executeQuery();
				// Only fields still at zero are filled from the row, so a count or sum set before
				// the start tag is kept. If several rows match, the first nonzero value wins.
				while (rs.next()) {
					if (this.count == 0)
						this.count = rs.getInt(1);
					if (this.sum == 0)
						this.sum = rs.getInt(2);
					rsCount++;
				}
				stmt.close();
				// When no row has this term, one is inserted so that the update in doEndTag has a
				// row to change.
				if (rsCount == 0) {
					// Have a new object, insert the native key.
					insertEntity();
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			// cleanup and go to JDBC container
			freeConnection();
			throw new JspTagException(
					"Error: JDBC error retrieving term " + this.term);
		}
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Called after the End tag is encountered. Writes pending changes back to
	 * the database.
	 *
	 * @return int EVAL_PAGE; means continue processing the page
	 */
	@Override
	public int doEndTag() throws JspException {
		try {
			// The row is written back only after setCount or setSum has marked a change, and it is
			// keyed by the current term.
			if (commitNeeded) {
				PreparedStatement stmt;
				stmt = getConnection()
						.prepareStatement(
								"update loki.mesh_lexicon set count = ?, sum = ? where term is not distinct from ?");
				stmt.setInt(1, this.count);
				stmt.setInt(2, this.sum);
				stmt.setString(3, this.term);
				stmt.executeUpdate();
				stmt.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			freeConnection();
			throw new JspTagException(
					"Error: IOException while writing to the user");
		}
		// State is cleared on every end tag so a reused instance carries over no term, values or
		// commit flag.
		clearServiceState();
		// continue processing the rest of the page
		return super.doEndTag();
	}

	/**
	 * Method used to insert the Entity into the database.
	 */
	public void insertEntity() throws JspException {
		try {
			PreparedStatement stmt;
			stmt = getConnection()
					.prepareStatement(
							"insert into loki.mesh_lexicon(term,count,sum) values (?,?,?)");
			stmt.setString(1, this.term);
			stmt.setInt(2, this.count);
			stmt.setInt(3, this.sum);
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
			freeConnection();
			throw new JspTagException(
					"Error: IOException while writing to the user");
		}
	}

	/**
	 * getter method for the term field
	 */
	public String getTerm() {
		// The term is the key, so it is returned even while a change is pending; MeshLexiconTerm
		// prints nothing then.
		return this.term;
	}

	/**
	 * setter method for the term field
	 */
	public void setTerm(String term) {
		this.term = term;
	}

	/**
	 * getter method for the count field
	 */
	public int getCount() {
		return this.count;
	}

	/**
	 * setter method for the count field
	 */
	public void setCount(int count) {
		// Any call, even one with the same value, forces the update in doEndTag.
		this.count = count;
		commitNeeded = true;
	}

	/**
	 * getter method for the sum field
	 */
	public int getSum() {
		return this.sum;
	}

	/**
	 * setter method for the sum field
	 */
	public void setSum(int sum) {
		this.sum = sum;
		commitNeeded = true;
	}

	/**
	 * Resets the tag's state
	 */
	private void clearServiceState() {
		term = null;
		count = 0;
		sum = 0;
		newRecord = false;
		commitNeeded = false;
		parentEntities = new Vector<LokiTagLibTagSupport>();
	}

	/**
	 * Return the object as a sequence of bytes.
	 *
	 * @param object The object (or sub-object) to be serialized.
	 * @return byte[] The byte representation of the object.
	 */
	public static byte[] getBytes(Object object) throws JspException {
		try {
			// The object and everything it references must be Serializable. Otherwise the
			// IOException is rethrown as a JspException carrying its message.
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			ObjectOutputStream oStream = new ObjectOutputStream(bStream);
			oStream.writeObject(object);
			oStream.flush();
			oStream.close();
			bStream.close();
			// ByteArrayOutputStream still returns its buffer after close.
			return bStream.toByteArray();
		} catch (IOException e) {
			throw new JspException(e.getMessage());
		}
	}

	/**
	 * Rebuild an object from a sequence of bytes.
	 *
	 * @param bytes The byte representation of the object.
	 * @return Object The object (or sub-object) serialized as the byte array.
	 */
	public static Object getObject(byte[] bytes) throws IOException,
			ClassNotFoundException {
		// This reverses getBytes. The classes of the stored object must be loadable here, or
		// ClassNotFoundException is thrown.
		ByteArrayInputStream bStream = new ByteArrayInputStream(bytes);
		ObjectInputStream oStream = new ObjectInputStream(bStream);
		return oStream.readObject();
	}
}
