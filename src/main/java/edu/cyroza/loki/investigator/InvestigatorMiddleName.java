/*
 * Tag nested in an Investigator tag that prints the middle name or sets it. doStartTag prints only
 * while the enclosing record has no pending changes, and any body is skipped. Both accessors look
 * up the nearest enclosing Investigator on every call, so setting the value marks that record for
 * the update in its doEndTag.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class InvestigatorMiddleName extends LokiTagLibTagSupport {
	
	public InvestigatorMiddleName() {
		;
	}
	
	public int doStartTag() throws JspException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			if (obj.commitNeeded == false) {
				// A null middle name prints as the text "null", following PrintWriter-style print
				// of a null String.
				pageContext.getOut().print(obj.getMiddleName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for middleName tag ");
		}
		return SKIP_BODY;
	}
	
	
	public String getMiddleName() throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			return obj.getMiddleName();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for middleName tag ");
		}
	}
	public void setMiddleName(String v) throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			obj.setMiddleName(v);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for middleName tag ");
		}
	}
	
	
}
