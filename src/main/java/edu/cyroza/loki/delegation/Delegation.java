package edu.cyroza.loki.delegation;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.delegate.Delegate;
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
 * The delegation instance corresponding to a row in loki.delegation.
 */

public class Delegation 
  extends LokiTagLibTagSupport{
	/**
	 * While true, the field tags print nothing and doEndTag runs an update on this row.
	 */
	boolean commitNeeded = false;
	boolean newRecord = false;
	
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
	
	//Delegation primary key attributes
	int               ID                = 0;
	int               deptId            = 0;
	int               delegateId        = 0;
	
	/**
	 * Resolves the key (ID, deptId, delegateId) from the enclosing tags. An Investigator supplies
	 * ID and a Delegate supplies deptId and delegateId. A DelegationIterator overrides both. Each
	 * branch below then makes sure a matching row exists, inserting one if none does.
	 */
	public int doStartTag()
	  throws JspException
	{
		try{
			
			Investigator investigator = 
			  (Investigator)findAncestorWithClass(this, Investigator.class);
			
			//Add Investigator (if present) to the calling context
			if (investigator != null){parentEntities.addElement(investigator);}
						
			Delegate delegate = 
				(Delegate)findAncestorWithClass(this, Delegate.class);
			
			//Add Delegate (if present) to the calling context
			if (delegate != null){parentEntities.addElement(delegate);}
						
			//Investigator dominates as a way of setting the ID state variable
			if(investigator != null)    {ID = investigator.getID();}
						
			//Delegate dominates when it comes to setting deptId, delegateId
			if(delegate != null){
				delegateId = delegate.getDelegateId();
				deptId = delegate.getDeptId();
			}
			
			//DelegationIterator dominates all other levels in accessing state
			DelegationIterator delegationIterator = 
				(DelegationIterator)findAncestorWithClass(this, DelegationIterator.class);
			if(delegationIterator != null){
				ID = delegationIterator.getID();
				delegateId = delegationIterator.getDelegateId();
				deptId = delegationIterator.getDeptId();
			}
			
			
			// A new ID is drawn only when there is no enclosing tag and no ID was set beforehand.
			// An ID given through setID takes the final branch instead.
			if(delegationIterator == null && investigator == null
					&& delegate == null && ID == 0){
				//Generate ID if it is clear that this is new record
				ID = Sequence.generateID();
				System.out.println("generating new Delegation " + ID);
				insertEntity();
			}
			else if(delegationIterator == null && investigator != null
					&& delegate == null){
				int retrieved = 0;
				//Look up the rows for this investigator ID to define the 
				//state of deptId, delegateId
				PreparedStatement pstmt = getConnection().prepareStatement(
				"select dept_id,delegate_id from " +
				"loki.delegation where id = ?");
				
				pstmt.setInt(1,ID);
				ResultSet rs = pstmt.executeQuery();
				
				// Values already set stay as they are. If several rows share the ID, the first row
				// fills in deptId and delegateId.
				while(rs.next()){
					if(deptId == 0){deptId = rs.getInt(1);}
					if(delegateId == 0){delegateId = rs.getInt(2);}
					retrieved = 1;
				}
				pstmt.close();
				
				// The insert uses whatever deptId and delegateId hold at this point, which may
				// still be 0.
				if(retrieved == 0){
				   //No row retrieved so insert Delegation
					insertEntity();
				}
			}
			else if(delegationIterator == null && investigator == null
					&& delegate != null){
				//Insert this Delegation if no row exists for this 
				//department and delegate
				//Retrieve potential ID associated with deptId delegateId
				//to join with investigator
				int retrieved = 0;
				PreparedStatement pstmt = getConnection().prepareStatement(
				"select id from " +
				"loki.delegation where dept_id = ? and delegate_id = ?");
				
				pstmt.setInt(1,deptId);
				pstmt.setInt(2,delegateId);
				ResultSet rs = pstmt.executeQuery();
				
				// If several rows match the department and delegate, the first row's id is kept.
				while(rs.next()){
					if(ID == 0){ID = rs.getInt(1);}
					retrieved = 1;
				}
				pstmt.close();
				
				if(retrieved == 0){
		           //No row retrieved so insert Delegation
	               insertEntity();
				}
			}
			else{
				//Must check that this Delegation has not been inserted to prevent
				//duplicate rows
				
				//Begin by retrieving Delegation row based on entire primary key
				int retrieved = 0;
				// The lookup uses the full key, so a row that already exists is never inserted a
				// second time.
				PreparedStatement pstmt = getConnection().prepareStatement(
				"select 1 from " +
				"loki.delegation where id = ? and dept_id = ?" +
				" and delegate_id = ?");				
				pstmt.setInt(1,ID);
				pstmt.setInt(2,deptId);
				pstmt.setInt(3,delegateId);
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()){
					retrieved = 1;
				}
				pstmt.close();
								
				if(retrieved == 0){
					//No row retrieved so insert Delegation
		            insertEntity();
				}
			}
		}
		catch(SQLException sqle){
			sqle.printStackTrace();
			freeConnection();
		    throw new JspTagException("Error: JDBC error retrieving ID " + ID);
		}
		return EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doEndTag()
	  throws JspException
	{
		try{
			 //Write Delegation back to database if commitNeeded has been set to true
			PreparedStatement pstmt = null;
			if(commitNeeded){
				pstmt = getConnection().prepareStatement("update loki.delegation " +
				  "set " +
						"where id = ? and dept_id = ?" +
						" and delegate_id = ?");
				pstmt.setInt(1,ID);
				pstmt.setInt(2, deptId);
				pstmt.setInt(3, delegateId);

				pstmt.executeUpdate();				
				pstmt.close();
				
			}
		}
		catch(SQLException sqle){
			sqle.printStackTrace();
			freeConnection();
			throw new JspTagException(
			    "Error: IOException while writing to the user");
		}		
		// The key and parent list are reset before the handler can be reused, so the next tag
		// starts from zero.
		clearServiceState();
		return super.doEndTag();
	}
		
	
	/**
	 * Inserts the current key as it stands. A duplicate or rejected row surfaces as a
	 * JspTagException.
	 */
	public void insertEntity() throws JspException{
		try{
			//insert into database.
			PreparedStatement pstmt = 
			  getConnection().prepareStatement(
			"insert into loki.delegation" +
			"(id,dept_id,delegate_id)" +
			" values (?,?,?)");
			pstmt.setInt(1,ID);
			pstmt.setInt(2, deptId);
			pstmt.setInt(3, delegateId);
			pstmt.executeUpdate();			
			pstmt.close();
		}
		catch(SQLException sqle){
			sqle.printStackTrace();
			freeConnection();
			throw new JspTagException(
			    "Error: IOException while writing to the user");
		}
	}
	

	public int getID()                 {return ID;}
	public void setID(int ID)          {this.ID = ID;}
	public int getDeptId() {
		return deptId;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	public int getDelegateId() {
		return delegateId;
	}

	public void setDelegateId(int delegateId) {
		this.delegateId = delegateId;
	}

	private void clearServiceState(){
		ID = 0;
		deptId = 0;
		delegateId = 0;
		newRecord = false;
		commitNeeded = false;
		parentEntities = new Vector<LokiTagLibTagSupport>();
	}
	
	/**
	 * Returns a byte array representation of the specified object. The
	 * object can later be restored by calling <code>getObject()</code>.
	 * <p>
	 *
	 * @param obj The object to get bytes for
	 * @return The byte array representation of the specified object
	 * @exception JspException if an input/output error occurs
	 */

	public static byte[] getBytes(Object obj) throws JspException
	{
        	// obj and everything it refers to must be Serializable, or the IOException becomes a
        	// JspException. Flushing before toByteArray makes sure buffered output reaches the
        	// byte array.
        	try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			baos.close();
			return baos.toByteArray();
		}
		catch (IOException e) {
			throw new JspException(e.getMessage());
		}
        }


	/**
	 * Returns the object represented by the specified byte array. The byte
	 * array should have been previously obtained by a call to
	 * <code>getBytes()</code>.
	 * <p>
	 *
	 * @param bytes The bytes to get an object for
	 * @return The object represented by the specified byte array
	 * @exception IOException if an input/output error occurs
	 * @exception ClassNotFoundException if an object class was not found
	 */

	public static Object getObject(byte[] bytes)
		throws IOException, ClassNotFoundException
	{
		// Accepts only bytes from getBytes. Truncated or foreign input throws IOException, and an
		// unknown class throws ClassNotFoundException.
		return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
	}

       
	

}
