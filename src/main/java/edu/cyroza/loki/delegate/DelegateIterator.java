package edu.cyroza.loki.delegate;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.department.Department;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Body tag that loops over loki.delegate rows in delegate_id order. A deptId of 0 means no
 * department filter. Nested tags read the current row through getDelegateId and getDeptId.
 */
public class DelegateIterator
extends LokiTagLibBodyTagSupport{
	
	//The state of the current Delegate
	int  delegateId = 0;
	//The state of the current Department
	int  deptId     = 0;
	String firstName  = null;
	String middleName = null;
	String lastName   = null;
	
	//Other state
	Vector <LokiTagLibTagSupport>parentEntities = new Vector<LokiTagLibTagSupport>();
	ResultSet         rs               = null;
	String            var              = null;
	int               rsCount          = 0;

	
	/**
	 * Returns the count as a decimal string, or "0" when no row comes back. A non-numeric deptId
	 * makes parseInt throw before any query runs. The new iterator is built only to borrow its
	 * connection.
	 */
	public static String delegateCountByDepartment(String deptId)
	throws JspTagException{
		int count = 0;
		DelegateIterator delegateIterator =  new DelegateIterator();
		try{
			PreparedStatement pstmt = 
				delegateIterator.getConnection().prepareStatement("SELECT count(*) from " +
						  "loki.delegate where 1=1 and dept_id = ?");
			pstmt.setInt(1, Integer.parseInt(deptId));
			ResultSet rs = pstmt.executeQuery();
			if(rs.next()){
				count = rs.getInt(1);
			}
			pstmt.close();
			delegateIterator.freeConnection();
		}
		catch(SQLException sqle){
			sqle.printStackTrace();
			delegateIterator.freeConnection();
			throw new JspTagException("Error: JDBC error generating Delegate iterator");
		}
		return ""+count;
	}
	
	/**
	 * determines whether a Department has any Delegates
	 * @param deptId   the Department ID to be used to determine the Delegate count
	 * @return        true if Delegate count is greater than 0 and false otherwise
	 * @throws        JspTagException if there was JDBC problem getting the Delegate count
	 */
	
	public static Boolean departmentHasDelegate(String deptId)
	throws JspTagException{
		// This depends on delegateCountByDepartment producing exactly "0" when a department has no
		// delegates.
		return !DelegateIterator.delegateCountByDepartment(deptId).equals("0");
	}
	
	/**
	 * called by container at start of iteration
	 */
	public int doStartTag()
	  throws JspException
	{
				
		// see if the parent Department instance is in scope
		Department department = (Department)findAncestorWithClass(this,Department.class);
		
		//Add Department (if present) to the calling hierarchy (for nesting purposes)
		if(department != null){
			parentEntities.addElement(department);
		}
		
		//The Department determines the state of the current deptId
		if(department != null){deptId= department.getDeptId();}

		try{
			//Create JDBC iterator command
			PreparedStatement pstmt =
				getConnection().prepareStatement("SELECT delegate_id, dept_id from " +
						  "loki.delegate where 1=1" +
						  //Use state of higher-level entities to filter number of Delegates
						  (deptId == 0? "" : " and dept_id = ?") +
						  " order by delegate_id,dept_id");
			// n is the next placeholder index. dept_id is bound only when the clause above was
			// added, so the count of bound values matches the count of "?" marks.
			int n = 1;
			//Set parameters for iterator command based on state of higher levels
			if(deptId != 0	)           {pstmt.setInt(n++, deptId);}
			//Generate the recordset
			rs = pstmt.executeQuery();
			
			//Position cursor on first row
			if(!rs.next()){clearServiceState(); return SKIP_BODY;}
			
			//Extract state columns from first row
			delegateId = rs.getInt(1);
			// From here deptId holds the current row's value rather than the filter. The filter
			// value is kept only in the prepared statement.
			deptId = rs.getInt(2);
			//Set the iteration number in the var attribute in page context
			//Used only for iterator labeling purposes
			pageContext.setAttribute(var,++rsCount);
		}
		catch(SQLException sqle){
			sqle.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Delegate iterator");
		}
		return EVAL_BODY_INCLUDE;
	}
	
	/**
	 * called by container to retrieve each successive Delegate in iteration
	 */
	public int doAfterBody() throws JspTagException{
		try{
			// try to position on the next record, quit if no more records
			if(rs.next()){
				delegateId = rs.getInt(1);
				deptId = rs.getInt(2);
				pageContext.setAttribute(var,++rsCount);
				return EVAL_BODY_AGAIN;
			}
		}
		catch(SQLException sqle){
			sqle.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across Delegate");
		}
		// State is reset once the rows run out, so a reused handler starts at deptId 0 and does
		// not filter on the last row's department.
		clearServiceState();
		freeConnection();
		return SKIP_BODY;
	}


	/**
	 * clears all the service variables
	 */
	private void clearServiceState(){
		delegateId = 0;
		deptId = 0;
		parentEntities = new Vector<LokiTagLibTagSupport>();
		rs               = null;
		var              = null;
		rsCount          = 0;
	}
	
	public String             getVar(){return var;}
	public void              setVar(String var){this.var = var;}
	

	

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



}
