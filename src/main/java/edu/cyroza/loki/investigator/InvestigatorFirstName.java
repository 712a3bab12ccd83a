/*
 * Tag nested in an Investigator tag that prints the first name, or sets it. Output happens in
 * doStartTag only while the record has no pending changes, and any body is skipped. The getter and
 * setter reach the nearest enclosing Investigator on each call, and setting the value marks that
 * record for its end-of-tag update.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class InvestigatorFirstName extends LokiTagLibTagSupport {
	
	public InvestigatorFirstName() {
		;
	}
	
	public int doStartTag() throws JspException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			if (obj.commitNeeded == false) {
				pageContext.getOut().print(obj.getFirstName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for firstName tag ");
		}
		return SKIP_BODY;
	}
	
	
	public String getFirstName() throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			// This returns an empty string instead of the stored name once any field of the record
			// has been set.
			return obj.getFirstName();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for firstName tag ");
		}
	}
	public void setFirstName(String v) throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			obj.setFirstName(v);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for firstName tag ");
		}
	}
	
	
}
