/*
 * Reads, sets and prints the deptId of the closest enclosing Delegation, found with
 * findAncestorWithClass on every call; printing is skipped while that Delegation's commitNeeded
 * flag is true.
 */
package edu.cyroza.loki.delegation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class DelegationDeptId
extends LokiTagLibTagSupport{
	
	public int doStartTag() throws JspException{
		try{
			// No Delegation ancestor means null here, so reading commitNeeded throws and the catch
			// rethrows it as a JspTagException.
			Delegation entity = (Delegation)findAncestorWithClass(this, Delegation.class);
			if(!entity.commitNeeded){
				pageContext.getOut().print(entity.getDeptId());
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegation" +
					" for deptId tag ");
		}
		return SKIP_BODY;
	}

	public int getDeptId() throws JspTagException{
		try{
			return ((Delegation)findAncestorWithClass(this, Delegation.class)).getDeptId();
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegation" +
					" for deptId tag ");
		}
	}
	
	public void setDeptId(int deptId) throws JspTagException{
		try{
			((Delegation)findAncestorWithClass(this, Delegation.class)).
			setDeptId(deptId);
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegation" +
					" for deptId tag ");
		}
	}
	
}
