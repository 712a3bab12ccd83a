/*
 * Tag nested in an Investigator tag that prints the phone number or sets it. The value is printed
 * only while no change is pending on the enclosing record. The getter and setter forward to the
 * nearest Investigator, and the setter makes that tag write the whole row when it ends.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class InvestigatorPhoneNumber extends LokiTagLibTagSupport {
	
	public InvestigatorPhoneNumber() {
		;
	}
	
	public int doStartTag() throws JspException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			if (obj.commitNeeded == false) {
				pageContext.getOut().print(obj.getPhoneNumber());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for phoneNumber tag ");
		}
		return SKIP_BODY;
	}
	
	
	public String getPhoneNumber() throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			return obj.getPhoneNumber();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for phoneNumber tag ");
		}
	}
	public void setPhoneNumber(String v) throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			// Any value is accepted as is, with no format check, and written back unchanged in the
			// update.
			obj.setPhoneNumber(v);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for phoneNumber tag ");
		}
	}
	
	
}
