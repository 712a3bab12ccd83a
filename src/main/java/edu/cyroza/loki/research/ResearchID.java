/*
 * Shows or changes the ID of the nearest enclosing Research tag; the getter and setter pass
 * straight through to it.
 */
package edu.cyroza.loki.research;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ResearchID extends LokiTagLibTagSupport {

	public ResearchID() {
		super();
	}

    public int doStartTag()
        throws JspException {
        // An int is printed, so no escaping is needed; a missing enclosing Research ends in the
        // JspTagException below.
        try {
            Research enclosingResearch = 
            	(Research)this.findAncestorWithClass (this, Research.class);
            // show UI component only if available underlying string
            if (!enclosingResearch.commitNeeded) {
            	pageContext.getOut().print(enclosingResearch.getID());
            }
            return this.SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Research for ID tag ");
        }
    }
    public int getID() throws JspTagException {
        try {
            Research enclosingResearch = (Research)this.findAncestorWithClass (this, Research.class);
            return enclosingResearch.getID();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Research for ID tag ");
        }
    }
    /**
     * Changes only the Research field without reloading; if a field setter also ran, the
     * Research's end-tag update targets the row carrying this new ID.
     */
    public void setID(int ID) throws JspTagException {
        try {
            Research enclosingResearch = (Research)this.findAncestorWithClass (this, Research.class);
            enclosingResearch.setID(ID);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Research for ID tag ");
        }
    }
}
