package edu.cyroza.loki.proposal;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;

/**
 * Description of Proposal Container.
 *
 * @loki.tag.class.name        proposal
 *
 * @loki.tag.parent_entity     *Investigator
 *
 * @loki.tag.mandatory_table   proposal
 * @loki.tag.pk_sequence       loki.objects.id 
 * @loki.tag.field.column_name pi
 * @loki.tag.field.type        int
 * @loki.tag.field.mandatory   true
 * @loki.tag.field.column_name prop_id
 * @loki.tag.field.type        int
 * @loki.tag.field.mandatory   false
 * @loki.tag.field.column_name title
 * @loki.tag.field.type        String
 * @loki.tag.field.mandatory   false
 * @loki.tag.field.column_name description
 * @loki.tag.field.type        String
 * @loki.tag.field.mandatory   false
 * @loki.tag.field.transform   xsl/lokiman/transform/body_no_root_entity.xsl 
 */
public class Proposal extends LokiTagLibTagSupport {

	/**
	 * Any title or description setter sets this flag. doEndTag then writes both fields back, and
	 * the getters return "" until the tag is cleared.
	 */
	boolean commitNeeded = false;
	boolean newRecord = false;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<>();

	int pi = 0;
	int propId = 0;
	String title = null;
	String description = null;

	/**
	 * pi comes from an enclosing Investigator. An enclosing ProposalIterator overrides both pi and
	 * propId. With neither and propId still 0, a new id is generated and a row inserted. Otherwise
	 * the stored row is loaded, or inserted if it is absent.
	 */
	public int doStartTag() throws JspException {
		try {
			Investigator investigator = (Investigator) findAncestorWithClass(this,Investigator.class);
			if (investigator != null) parentEntities.addElement(investigator);
			if (investigator != null) pi = investigator.getID();
			// Proposal iterator call
			ProposalIterator proposalIterator;
			proposalIterator = (ProposalIterator)
				findAncestorWithClass(this, ProposalIterator.class);
			if (proposalIterator != null) {
				propId = proposalIterator.getPropId();
				pi = proposalIterator.getPi();
			}
			if (proposalIterator == null && (investigator == null) && propId == 0) {
				// we have no parent entities and no proposal key
				propId = Sequence.generateID();
				System.out.println("generating new Proposal " + propId);
				insertEntity();
			} else {
			  PreparedStatement ps = getConnection().prepareStatement("select title,description from loki.proposal where pi = ? and prop_id = ?");
			  ps.setInt(1,pi);
			  ps.setInt(2,propId);
			  ResultSet rs = ps.executeQuery();
			  boolean found = false;
			  while (rs.next()) {
			  	// Fields already set through attributes are kept, and only null fields take the
			  	// stored column.
			  	if (title == null) title = rs.getString(1);
			  	if (description == null) description = rs.getString(2);
			  	found = true;
			  }
				ps.close();
				// insertEntity fills the remaining zero keys and null strings before inserting.
				if (!found) insertEntity();
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
			freeConnection();
      throw new javax.servlet.jsp.JspTagException ("Error: JDBC error retrieving propId " + propId); 
		}
		return EVAL_BODY_INCLUDE;
	}
	/**
	 * The update runs only when a setter has run. State is always cleared afterwards so a reused
	 * tag instance starts with zero keys and null fields.
	 */
	public int doEndTag() throws JspException { 
		try {
			if (commitNeeded) {
		  	PreparedStatement ps = getConnection().prepareStatement("update loki.proposal set title = ?, description = ? where pi = ? and prop_id = ?");
		  	ps.setString(1,title);
		  	ps.setString(2,description);
		  	ps.setInt(3,pi);
		  	ps.setInt(4,propId);
		  	ps.executeUpdate();
		  	ps.close();
			} // if (commitNeeded...
		  }	catch (SQLException sqe) {
      	sqe.printStackTrace();
      	freeConnection();
      	throw new javax.servlet.jsp.JspTagException ("Error: IOException while writing to the user"); 
    }
		clearServiceState();
		return super.doEndTag();
	}
	/**
	 * Insert a proposal() record.
	 *
	 * Missing keys are filled with generated IDs and missing title or
	 * description with empty strings.
	 */
	public void insertEntity() throws JspException {
		try {

			//place default values in the object
			if (pi == 0)
					{pi = Sequence.generateID(); System.out.println("generating new Proposal " + pi);}
			// A zero key counts as missing and is replaced by an id from Sequence.
			if (propId == 0)
					{propId = Sequence.generateID(); System.out.println("generating new Proposal " + propId);}
			if (title == null)
					 title = "";
			if (description == null)
					 description = "";

			PreparedStatement ps = getConnection().prepareStatement("insert into loki.proposal(pi,prop_id,title,description) values (?,?,?,?)");
			ps.setInt(1,pi);
			ps.setInt(2,propId);
			ps.setString(3,title);
			ps.setString(4,description);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException sqe) {
			sqe.printStackTrace();
			freeConnection();
			throw new javax.servlet.jsp.JspTagException ("Error: IOException while writing to the user"); 
		}
	}
	/**
	 * 
	 * PI
	 * 
	 * @loki.tag.field.column_name pi
	 * @loki.tag.field.type        int
	 * @loki.tag.field.mandatory   true
	 */
	public int getPi() {
		return pi;
	}
	/**
	 * Set the PI property
	 */
	public void setPi(int pi) {
		this.pi = pi;
	}
	/**
	 * 
	 * Prop Id
	 * 
	 * @loki.tag.field.column_name prop_id
	 * @loki.tag.field.type        int
	 * @loki.tag.field.mandatory   false
	 */
	public int getPropId() {
		return propId;
	}
	/**
	 * Set the Prop Id property
	 */
	public void setPropId(int propId) {
		this.propId = propId;
	}
	/**
	 * 
	 * Title
	 * 
	 * @loki.tag.field.column_name title
	 * @loki.tag.field.type        String
	 * @loki.tag.field.mandatory   false
	 */
	public String getTitle() {
		// While an update is pending this returns "" rather than the pending value.
		if (commitNeeded) return "";
		else return title;
	}
	/**
	 * Set the Title property
	 */
	public void setTitle(String title) {
		this.title = title;
		// Schedules the update in doEndTag. pi and propId setters do not set this flag.
		commitNeeded = true;
	}
	/**
	 * 
	 * Description
	 * 
	 * @loki.tag.field.column_name description
	 * @loki.tag.field.type        String
	 * @loki.tag.field.mandatory   false
	 */
	public String getDescription() {
		if (commitNeeded) return "";
		else return description;
	}
	/**
	 * Set the Description property
	 */
	public void setDescription(String description) {
		this.description = description;
		commitNeeded = true;
	}
	/**
	 * Restores every field to its initial value.
	 */
	private void clearServiceState() {
		pi = 0;
		propId = 0;
		title = null;
		description = null;
		newRecord = false;
		commitNeeded = false;
		parentEntities = new Vector<>();
	}
	/**
	 * Uses Java object serialization. A non-serializable object or other IOException surfaces as a
	 * JspException carrying only the message.
	 */
	public static byte[] getBytes( Object object ) throws JspException {
		try {
			java.io.ByteArrayOutputStream baos;
			java.io.ObjectOutputStream oos;
			baos = new java.io.ByteArrayOutputStream();
			oos = new java.io.ObjectOutputStream( baos );
			oos.writeObject(object);
			oos.flush();
			oos.close();
			baos.close();
			return (baos.toByteArray());
		} catch( java.io.IOException ie ) { 
			throw new JspException( ie.getMessage() );
		}
	} 
	/**
	 * Reverses getBytes. The bytes must hold a serialized object whose class is loadable.
	 */
	public static Object getObject( byte[] bytes ) throws java.io.IOException, ClassNotFoundException {
		java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream( bytes );
		java.io.ObjectInputStream ois = new java.io.ObjectInputStream( bais );
		return( ois.readObject() );
 } 
} // class
