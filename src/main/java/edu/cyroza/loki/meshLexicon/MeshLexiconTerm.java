package edu.cyroza.loki.meshLexicon;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <p>
 * MeshLexicon TagLib TagSupport Stub
 * </p>
 */

public class MeshLexiconTerm extends LokiTagLibTagSupport {
	/**
	 * Called when the start tag is encountered
	 *
	 * @return int SKIP_BODY; means that this tag body is ignored
	 */
	public int doStartTag() throws JspException {
		// Prints the term of the nearest enclosing MeshLexicon, and prints nothing while that tag
		// has an uncommitted change. Without an enclosing MeshLexicon the null lookup fails and is
		// reported as a JspTagException.
		try {
			// retrieve the entity from the ancestor stack
			MeshLexicon nearestMeshLexicon = (MeshLexicon) findAncestorWithClass(
					this, MeshLexicon.class);
			if (!nearestMeshLexicon.commitNeeded)
				// commitNeeded == false means that there is no update pending
				// we can write to the output stream
				pageContext.getOut().print(nearestMeshLexicon.getTerm());
			return SKIP_BODY;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Tag can't stand alone; this exception will be caught by JSP
			// container
			throw new JspTagException(
					"Error: Can't find enclosing MeshLexicon for term tag ");
		}
	}

	/**
	 * getter method for the term field
	 */
	public String getTerm() throws JspTagException {
		try {
			MeshLexicon meshLexicon = (MeshLexicon) findAncestorWithClass(this,
					MeshLexicon.class);
			return meshLexicon.getTerm();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing MeshLexicon for term tag ");
		}
	}

	/**
	 * setter method for the term field
	 */
	public void setTerm(String term) throws JspTagException {
		// Changing the term does not mark a commit, so doEndTag writes under the new term only if
		// count or sum was also set.
		try {
			MeshLexicon meshLexicon = (MeshLexicon) findAncestorWithClass(this,
					MeshLexicon.class);
			meshLexicon.setTerm(term);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new JspTagException(
					"Error: Can't find enclosing MeshLexicon for term tag ");
		}
	}
}
