/*
 * Tag nested in an Investigator tag that prints its eRA Commons name, or stores a new one through
 * the emailAddress-style forwarding accessors. The value is printed only when the enclosing record
 * has no pending changes. Setting the attribute calls the Investigator setter, so the record is
 * updated when that Investigator tag ends.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class InvestigatorEraCommonsName extends LokiTagLibTagSupport {
	
	public InvestigatorEraCommonsName() {
		;
	}
	
	public int doStartTag() throws JspException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			// Checking the flag here means nothing is printed, rather than the empty string the
			// getter would return, once a change is pending.
			if (obj.commitNeeded == false) {
				pageContext.getOut().print(obj.getEraCommonsName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for eraCommonsName tag ");
		}
		return SKIP_BODY;
	}
	
	
	public String getEraCommonsName() throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			return obj.getEraCommonsName();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for eraCommonsName tag ");
		}
	}
	public void setEraCommonsName(String v) throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			obj.setEraCommonsName(v);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for eraCommonsName tag ");
		}
	}
	
	
}
