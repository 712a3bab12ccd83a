package edu.cyroza.loki.meshLexicon;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <p>
 * MeshLexicon TagLib TagSupport Stub
 * </p>
 */

public class MeshLexiconCount extends LokiTagLibTagSupport {
	/**
	 * Called when the start tag is encountered
	 *
	 * @return int SKIP_BODY; means that this tag body is ignored
	 */
	public int doStartTag() throws JspException {
		// Prints the count of the nearest enclosing MeshLexicon, and prints nothing while that tag
		// has an uncommitted change. Without an enclosing MeshLexicon the null lookup fails and is
		// reported as a JspTagException.
		try {
			// retrieve the entity from the ancestor stack
			MeshLexicon nearestMeshLexicon = (MeshLexicon) findAncestorWithClass(
					this, MeshLexicon.class);
			if (!nearestMeshLexicon.commitNeeded)
				// commitNeeded == false means that there is no update pending
				// we can write to the output stream
				pageContext.getOut().print(nearestMeshLexicon.getCount());
			return SKIP_BODY;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Tag can't stand alone; this exception will be caught by JSP
			// container
			throw new JspTagException(
					"Error: Can't find enclosing MeshLexicon for count tag ");
		}
	}

	/**
	 * getter method for the count field
	 */
	public int getCount() throws JspTagException {
		try {
			MeshLexicon meshLexicon = (MeshLexicon) findAncestorWithClass(this,
					MeshLexicon.class);
			return meshLexicon.getCount();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing MeshLexicon for count tag ");
		}
	}

	/**
	 * setter method for the count field
	 */
	public void setCount(int count) throws JspTagException {
		// Setting the count through this tag marks the ancestor for an update at its end tag.
		try {
			MeshLexicon meshLexicon = (MeshLexicon) findAncestorWithClass(this,
					MeshLexicon.class);
			meshLexicon.setCount(count);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing MeshLexicon for count tag ");
		}
	}
}
