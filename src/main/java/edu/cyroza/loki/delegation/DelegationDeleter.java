package edu.cyroza.loki.delegation;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.delegate.Delegate;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Deletes loki.delegation rows that match whichever of ID, delegateId and deptId are nonzero. When
 * all three are 0, nothing is deleted.
 */
public class DelegationDeleter
extends LokiTagLibBodyTagSupport{
	
	//State primary key
	int    ID               = 0;
	int    delegateId       = 0;
	int    deptId           = 0;
	
	Vector <LokiTagLibTagSupport>parentEntities = new Vector<LokiTagLibTagSupport>();
	ResultSet         rs               = null;
	String            var              = null;
	int               rsCount          = 0;
			
	/**
	 * deletes the Delegation rows matching the state of the enclosing
	 * Investigator and Delegate (if present)
	 */
	public int doStartTag()
	  throws JspException
	{
				
		// check if parent is an Investigator instance and if so, store ref. to it
		Investigator investigator = (Investigator)findAncestorWithClass(this,Investigator.class);
		if(investigator != null){parentEntities.addElement(investigator);}
		Delegate delegate = (Delegate)findAncestorWithClass(this,Delegate.class);
		if(delegate != null){parentEntities.addElement(delegate);}
		
		
		//Higher-level state attributes override if present
		if(investigator != null){ID = investigator.getID();}
		if(delegate != null){delegateId = delegate.getDelegateId();
                             deptId     = delegate.getDeptId();}
		if(ID == 0 && delegateId == 0 && deptId == 0){return SKIP_BODY;}
		
		try{
			int n = 1;
			PreparedStatement pstmt =
				 getConnection().prepareStatement(
				"DELETE from loki.delegation where 1=1" +
				//Use state of higher-level entities to filter number of Delegations to conditionally
				//delete them
				(ID == 0? "" : " and id = ?")+
				(delegateId == 0? "" : " and delegate_id = ?")+
				(deptId == 0? "" : " and dept_id = ?")
			);
			
			// Values are bound in the same order the clauses were appended (id, delegate_id,
			// dept_id), so that each "?" gets its own value.
			if(ID       != 0	)           {pstmt.setInt   (n++, ID);       }
			if(delegateId != 0	)           {pstmt.setInt   (n++, delegateId);       }
			if(deptId != 0	)           {pstmt.setInt   (n++, deptId);       }
			
			pstmt.execute();
		}
		catch(SQLException sqle){
			sqle.printStackTrace();
			freeConnection();
		    throw new JspTagException(
			 "Error: JDBC error generating Delegation deleter");
		}
		
		// The body is never evaluated; the delete has already run by this point.
		return SKIP_BODY;
	}
	

	@Override
	public int doEndTag() 
	  throws JspException
    {
		// The key is reset so a reused handler does not delete using the previous tag's values.
		clearServiceState();
		return super.doEndTag();
	}

    private void clearServiceState(){
    	
    	ID = 0;
    	delegateId = 0;
    	deptId = 0;
		parentEntities = new Vector<LokiTagLibTagSupport>();
		rs               = null;
		var              = null;
		rsCount          = 0;
	}
    
    public String                      getVar(){return var;}
	public void                        setVar(String var){this.var = var;}
	public int getID() {		return ID;	}
	public void setID(int id) {		ID = id;	}
	public int getDeptId() {		return deptId;	}
	public void setDeptId(int deptId) {		this.deptId = deptId;	}
	public int getDelegateId() {		return delegateId;	}
	public void setDelegateId(int delegateId) {		this.delegateId = delegateId;   }
}
