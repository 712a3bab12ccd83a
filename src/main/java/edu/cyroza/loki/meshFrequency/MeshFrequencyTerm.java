package edu.cyroza.loki.meshFrequency;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <p>
 * MeshFrequency TagLib TagSupport Stub
 * </p>
 */

public class MeshFrequencyTerm extends LokiTagLibTagSupport {
	/**
	 * Called when the start tag is encountered
	 *
	 * @return int SKIP_BODY; means that this tag body is ignored
	 */
	public int doStartTag() throws JspException {
		// Prints the term of the nearest enclosing MeshFrequency tag. With no such ancestor the
		// lookup returns null, and the resulting NullPointerException is reported as a
		// JspTagException.
		try {
			// retrieve the entity from the ancestor stack
			MeshFrequency nearestMeshFrequency = (MeshFrequency) findAncestorWithClass(
					this, MeshFrequency.class);
			// Nothing is printed while the enclosing tag has an uncommitted change.
			if (!nearestMeshFrequency.commitNeeded)
				// commitNeeded == false means that there is no update pending
				// we can write to the output stream
				pageContext.getOut().print(nearestMeshFrequency.getTerm());
			return SKIP_BODY;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Tag can't stand alone; this exception will be caught by JSP
			// container
			throw new JspTagException(
					"Error: Can't find enclosing MeshFrequency for term tag ");
		}
	}

	/**
	 * getter method for the term field
	 */
	public String getTerm() throws JspTagException {
		try {
			// getTerm and setTerm read and write the ancestor's field; this tag holds no term of
			// its own.
			MeshFrequency meshFrequency = (MeshFrequency) findAncestorWithClass(
					this, MeshFrequency.class);
			return meshFrequency.getTerm();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing MeshFrequency for term tag ");
		}
	}

	/**
	 * setter method for the term field
	 */
	public void setTerm(String mesh_lexicon_term) throws JspTagException {
		try {
			MeshFrequency meshFrequency = (MeshFrequency) findAncestorWithClass(
					this, MeshFrequency.class);
			meshFrequency.setTerm(mesh_lexicon_term);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing MeshFrequency for term tag ");
		}
	}
}
