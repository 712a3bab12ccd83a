/*
 * Child tag that works on the nearest enclosing Investigator tag and keeps no state of its own. On
 * start it prints the ancestor's last name. The getter and setter also pass straight through to
 * that ancestor, so a value set here is stored on the Investigator.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class InvestigatorLastName extends LokiTagLibTagSupport {
	
	public InvestigatorLastName() {
		;
	}
	
	public int doStartTag() throws JspException {
		try {
			// With no Investigator ancestor, obj is null and the NullPointerException is caught
			// below. Every exception, including an IOException from print, is rethrown with this
			// same message.
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			// Nothing is printed while the ancestor's commitNeeded flag is true.
			if (obj.commitNeeded == false) {
				pageContext.getOut().print(obj.getLastName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for lastName tag ");
		}
		return SKIP_BODY;
	}
	
	
	public String getLastName() throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			return obj.getLastName();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for lastName tag ");
		}
	}
	public void setLastName(String v) throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			obj.setLastName(v);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for lastName tag ");
		}
	}
	
	
}
