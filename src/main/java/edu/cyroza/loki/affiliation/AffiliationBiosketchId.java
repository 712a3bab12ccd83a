/*
 * Tag that prints, reads or sets the biosketchId held by the nearest enclosing Affiliation, so the
 * value itself lives only in that parent.
 */
package edu.cyroza.loki.affiliation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Implementation of <strong>TagHandler</strong> for AffiliationBiosketchId
 */
public class AffiliationBiosketchId extends LokiTagLibTagSupport {

    public int doStartTag()
            throws JspException {
        try {
            // LOCATE PARENT OBJECT
            Affiliation affiliationEntity =
                    (Affiliation) findAncestorWithClass(
                            this, Affiliation.class);
            // Prints only while the parent's commitNeeded is false, and never evaluates a body.
            // With no enclosing Affiliation, findAncestorWithClass returns null; the resulting
            // NullPointerException is caught here and rethrown as a JspTagException.
            if (!affiliationEntity.commitNeeded) {
                pageContext.getOut().print(affiliationEntity.getBiosketchId());
            }
            return SKIP_BODY;
        } catch (Exception anExc) {
            anExc.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Affiliation for biosketchId tag ");
        }
    }//end doStartTag

    public int getBiosketchId()
            throws JspTagException {
        try {
            Affiliation parent =
                    (Affiliation) findAncestorWithClass(
                            this, Affiliation.class);
            return parent.getBiosketchId();
        } catch (Exception anExc) {
            anExc.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Affiliation for biosketchId tag ");
        }
    }

    /**
     * Writes straight into the parent's field, replacing the value its doStartTag resolved, and
     * that is what the parent and its other nested tags read from then on.
     */
    public void setBiosketchId(int biosketchId)
            throws JspTagException {
        try {
            Affiliation parent =
                    (Affiliation) findAncestorWithClass(
                            this, Affiliation.class);
            parent.setBiosketchId(biosketchId);
        } catch (Exception anExc) {
            anExc.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Affiliation for biosketchId tag ");
        }
    }
}
