/*
 * Lets a nested tag print, get or set the ID of the closest enclosing Delegation; each method
 * repeats the ancestor lookup.
 */
package edu.cyroza.loki.delegation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class DelegationID
extends LokiTagLibTagSupport{
	
	public int doStartTag() throws JspException{
		try{
			Delegation entity = (Delegation)findAncestorWithClass(this, Delegation.class);
			// Printing is skipped while the enclosing Delegation has commitNeeded set; otherwise
			// the int ID is written as digits, with no escaping.
			if(!entity.commitNeeded){
				pageContext.getOut().print(entity.getID());
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegation" +
					" for ID tag ");
		}
		return SKIP_BODY;
	}

	public int getID() throws JspTagException{
		try{
			return ((Delegation)findAncestorWithClass(this, Delegation.class)).getID();
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegation" +
					" for ID tag ");
		}
	}
	
	/**
	 * The new ID is stored on the ancestor Delegation, not on this tag.
	 */
	public void setID(int ID) throws JspTagException{
		try{
			((Delegation)findAncestorWithClass(this, Delegation.class)).
			setID(ID);
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegation" +
					" for ID tag ");
		}
	}
	
}
