/*
 * Tag nested inside an Investigator tag that prints or sets that record's email address.
 * doStartTag writes the value to the page only while the record has no pending changes, and skips
 * any body. The attribute accessors forward to the nearest enclosing Investigator, so setting the
 * attribute marks that record for the update in its doEndTag.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class InvestigatorEmailAddress extends LokiTagLibTagSupport {
	
	public InvestigatorEmailAddress() {
		;
	}
	
	public int doStartTag() throws JspException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			if (obj.commitNeeded == false) {
				pageContext.getOut().print(obj.getEmailAddress());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A missing ancestor, which leaves obj null, and a failed page write both end up here
			// under the same message.
			throw new JspTagException("Error: Can't find enclosing Investigator for emailAddress tag ");
		}
		return SKIP_BODY;
	}
	
	
	public String getEmailAddress() throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			return obj.getEmailAddress();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for emailAddress tag ");
		}
	}
	public void setEmailAddress(String v) throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			obj.setEmailAddress(v);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for emailAddress tag ");
		}
	}
	
	
}
