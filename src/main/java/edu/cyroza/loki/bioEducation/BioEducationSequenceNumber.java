/*
 * Prints, reads or changes the sequence number of the nearest enclosing BioEducation tag, which
 * holds the record; doStartTag prints the value only while that tag has no pending change.
 */
package edu.cyroza.loki.bioEducation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioEducationSequenceNumber extends LokiTagLibTagSupport {

	public int doStartTag() throws JspException {
		try {			
			BioEducation entity = (BioEducation) findAncestorWithClass(this,BioEducation.class);
			// With no enclosing BioEducation the null dereference falls into the catch block and
			// becomes a JspTagException; nothing is printed once a setter has flagged
			// commitNeeded.
			if(!entity.commitNeeded) pageContext.getOut().print(entity.getSequenceNumber());
			return SKIP_BODY;
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioEducation for sequenceNumber tag ");
		}
	}

	public int getSequenceNumber() throws JspTagException {
		try {			
			BioEducation entity = (BioEducation) findAncestorWithClass(this,BioEducation.class);
			// The JspTagException thrown for a missing ancestor is also caught by the block below,
			// logged, and replaced by a new one with the same message.
			if(entity != null) return entity.getSequenceNumber();
			else throw new JspTagException("Error: Can't find enclosing BioEducation for sequenceNumber tag ");
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioEducation for sequenceNumber tag ");
		}
	}

	public void setSequenceNumber(int sequenceNumber) throws JspTagException {
		try {			
			BioEducation entity = (BioEducation) findAncestorWithClass(this,BioEducation.class);
			if(entity != null) entity.setSequenceNumber(sequenceNumber);
			else throw new JspTagException("Error: Can't find enclosing BioEducation for sequenceNumber tag ");
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioEducation for sequenceNumber tag ");
		}
	}

}
