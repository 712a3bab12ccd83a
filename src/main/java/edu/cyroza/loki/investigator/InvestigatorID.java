/*
 * Tag nested in an Investigator tag that prints the record's numeric ID, or replaces it. Output
 * happens only while no field change is pending. Setting the ID changes which row the enclosing
 * Investigator's doEndTag updates.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class InvestigatorID extends LokiTagLibTagSupport {
	
	public InvestigatorID() {
		;
	}
	
	public int doStartTag() throws JspException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			if (obj.commitNeeded == false) {
				// The int is printed as decimal text. A record created in doStartTag already has
				// its generated ID at this point.
				pageContext.getOut().print(obj.getID());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for ID tag ");
		}
		return SKIP_BODY;
	}
	
	
	public int getID() throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			return obj.getID();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for ID tag ");
		}
	}
	public void setID(int v) throws JspTagException {
		try {
			Investigator obj=(Investigator) findAncestorWithClass(this,Investigator.class);
			// The new ID is used as the where-clause key of the update.
			obj.setID(v);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for ID tag ");
		}
	}
	
	
}
