/*
 * Tag that prints, reads or sets the propId held by the nearest enclosing Affiliation, delegating
 * every access to that parent.
 */
package edu.cyroza.loki.affiliation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Implementation of <strong>TagHandler</strong> for AffiliationPropId
 */
public class AffiliationPropId extends LokiTagLibTagSupport {

    public int doStartTag()
            throws JspException {
        try {
            // LOCATE PARENT OBJECT
            Affiliation affiliationEntity =
                    (Affiliation) findAncestorWithClass(
                            this, Affiliation.class);
            // Prints nothing while the parent's commitNeeded is true, and never evaluates a body.
            // Without an enclosing Affiliation the parent lookup yields null; the resulting
            // NullPointerException is caught and rethrown as a JspTagException.
            if (!affiliationEntity.commitNeeded) {
                pageContext.getOut().print(affiliationEntity.getPropId());
            }
            return SKIP_BODY;
        } catch (Exception anExc) {
            anExc.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Affiliation for propId tag ");
        }
    }//end doStartTag

    public int getPropId()
            throws JspTagException {
        try {
            Affiliation parent =
                    (Affiliation) findAncestorWithClass(
                            this, Affiliation.class);
            return parent.getPropId();
        } catch (Exception anExc) {
            anExc.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Affiliation for propId tag ");
        }
    }

    /**
     * Overwrites the parent's propId in place, replacing a generated or looked-up value, and that
     * is what the parent and its nested tags use afterward.
     */
    public void setPropId(int propId)
            throws JspTagException {
        try {
            Affiliation parent =
                    (Affiliation) findAncestorWithClass(
                            this, Affiliation.class);
            parent.setPropId(propId);
        } catch (Exception anExc) {
            anExc.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Affiliation for propId tag ");
        }
    }
}
