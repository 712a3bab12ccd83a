/*
 * Exposes the delegateId of the nearest enclosing Delegation tag, which is looked up again on each
 * call. doStartTag prints it unless that Delegation's commitNeeded is set, and the getter and
 * setter read and write the same field on the ancestor.
 */
package edu.cyroza.loki.delegation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class DelegationDelegateId
extends LokiTagLibTagSupport{
	
	public int doStartTag() throws JspException{
		try{
			Delegation entity = (Delegation)findAncestorWithClass(this, Delegation.class);
			if(!entity.commitNeeded){
				// An int prints as plain digits, so no HTML escaping is applied here.
				pageContext.getOut().print(entity.getDelegateId());
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegation" +
					" for delegateId tag ");
		}
		return SKIP_BODY;
	}

	public int getDelegateId() throws JspTagException{
		try{
			return ((Delegation)findAncestorWithClass(this, Delegation.class)).getDelegateId();
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegation" +
					" for delegateId tag ");
		}
	}
	
	public void setDelegateId(int delegateId) throws JspTagException{
		try{
			((Delegation)findAncestorWithClass(this, Delegation.class)).
			setDelegateId(delegateId);
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegation" +
					" for delegateId tag ");
		}
	}
	
}
