/*
 * Tag that prints, reads or sets the end year of the nearest enclosing BioHonor tag; doStartTag
 * prints the year, 0 when unset, only while that tag has no pending change.
 */
package edu.cyroza.loki.bioHonor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioHonorEndYear extends LokiTagLibTagSupport {

	public int doStartTag() throws JspException {
		try {			
			BioHonor entity = (BioHonor) findAncestorWithClass(this,BioHonor.class);
			// A missing enclosing BioHonor causes a NullPointerException here, which the catch
			// turns into a JspTagException.
			if(!entity.commitNeeded) pageContext.getOut().print(entity.getEndYear());
			return SKIP_BODY;
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioHonor for endYear tag ");
		}
	}

	public int getEndYear() throws JspTagException {
		try {			
			BioHonor entity = (BioHonor) findAncestorWithClass(this,BioHonor.class);
			if(entity != null) return entity.getEndYear();
			else throw new JspTagException("Error: Can't find enclosing BioHonor for endYear tag ");
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioHonor for endYear tag ");
		}
	}

	public void setEndYear(int endYear) throws JspTagException {
		try {			
			BioHonor entity = (BioHonor) findAncestorWithClass(this,BioHonor.class);
			// BioHonor.setEndYear flags commitNeeded, so the value is saved when the enclosing tag
			// ends and later prints from this tag are suppressed.
			if(entity != null) entity.setEndYear(endYear);
			else throw new JspTagException("Error: Can't find enclosing BioHonor for endYear tag ");
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioHonor for endYear tag ");
		}
	}


}
