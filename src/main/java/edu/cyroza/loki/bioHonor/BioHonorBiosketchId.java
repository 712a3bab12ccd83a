/*
 * Tag that prints, reads or sets the biosketch id of the nearest enclosing BioHonor tag;
 * doStartTag prints nothing once that tag has a pending change.
 */
package edu.cyroza.loki.bioHonor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioHonorBiosketchId extends LokiTagLibTagSupport {

	public int doStartTag() throws JspException {
		try {			
			BioHonor entity = (BioHonor) findAncestorWithClass(this,BioHonor.class);
			// With no enclosing BioHonor the null dereference is caught below and rethrown as a
			// JspTagException.
			if(!entity.commitNeeded) pageContext.getOut().print(entity.getBiosketchId());
			return SKIP_BODY;
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioHonor for biosketchId tag ");
		}
	}

	public int getBiosketchId() throws JspTagException {
		try {			
			BioHonor entity = (BioHonor) findAncestorWithClass(this,BioHonor.class);
			if(entity != null) return entity.getBiosketchId();
			else throw new JspTagException("Error: Can't find enclosing BioHonor for biosketchId tag ");
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioHonor for biosketchId tag ");
		}
	}

	public void setBiosketchId(int biosketchId) throws JspTagException {
		try {			
			BioHonor entity = (BioHonor) findAncestorWithClass(this,BioHonor.class);
			// Setting the id here does not flag commitNeeded, and BioHonor's update uses
			// biosketchId as part of its key, so the new value decides which row gets updated.
			if(entity != null) entity.setBiosketchId(biosketchId);
			else throw new JspTagException("Error: Can't find enclosing BioHonor for biosketchId tag ");
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioHonor for biosketchId tag ");
		}
	}

}
