/*
 * Tag nested in an Investigator tag that prints the position or sets it. doStartTag prints only
 * while the enclosing record has no pending changes. The accessors forward to the nearest
 * enclosing Investigator, and setting the value triggers that tag's update at its end.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class InvestigatorPosition extends LokiTagLibTagSupport {
	
	public InvestigatorPosition() {
		;
	}
	
	public int doStartTag() throws JspException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			if (obj.commitNeeded == false) {
				pageContext.getOut().print(obj.getPosition());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for position tag ");
		}
		// SKIP_BODY means any content between this tag's start and end is ignored.
		return SKIP_BODY;
	}
	
	
	public String getPosition() throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			return obj.getPosition();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for position tag ");
		}
	}
	public void setPosition(String v) throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			obj.setPosition(v);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for position tag ");
		}
	}
	
	
}
