/*
 * Tag nested in an Investigator tag that prints that record's hawk_id column value or sets it.
 * Printing happens only while the record has no pending changes. Setting the value forwards to the
 * enclosing Investigator, which then writes the full row back in its doEndTag.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class InvestigatorHawkId extends LokiTagLibTagSupport {
	
	public InvestigatorHawkId() {
		;
	}
	
	public int doStartTag() throws JspException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			if (obj.commitNeeded == false) {
				pageContext.getOut().print(obj.getHawkId());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A missing enclosing Investigator shows up here as a NullPointerException on obj.
			throw new JspTagException("Error: Can't find enclosing Investigator for hawkId tag ");
		}
		return SKIP_BODY;
	}
	
	
	public String getHawkId() throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			return obj.getHawkId();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for hawkId tag ");
		}
	}
	public void setHawkId(String v) throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			obj.setHawkId(v);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for hawkId tag ");
		}
	}
	
	
}
