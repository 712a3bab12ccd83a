/*
 * Tag that prints, reads or sets the pi held by the nearest enclosing Affiliation; it stores
 * nothing itself.
 */
package edu.cyroza.loki.affiliation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Implementation of <strong>TagHandler</strong> for AffiliationPi
 */
public class AffiliationPi extends LokiTagLibTagSupport {

    public int doStartTag()
            throws JspException {
        try {
            // LOCATE PARENT OBJECT
            Affiliation affiliationEntity =
                    (Affiliation) findAncestorWithClass(
                            this, Affiliation.class);
            // Output happens only while the parent's commitNeeded is false, and the body is always
            // skipped. A missing enclosing Affiliation gives a null parent; the
            // NullPointerException that follows is caught and rethrown as a JspTagException.
            if (!affiliationEntity.commitNeeded) {
                pageContext.getOut().print(affiliationEntity.getPi());
            }
            return SKIP_BODY;
        } catch (Exception anExc) {
            anExc.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Affiliation for pi tag ");
        }
    }//end doStartTag

    public int getPi()
            throws JspTagException {
        try {
            Affiliation parent =
                    (Affiliation) findAncestorWithClass(
                            this, Affiliation.class);
            return parent.getPi();
        } catch (Exception anExc) {
            anExc.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Affiliation for pi tag ");
        }
    }

    /**
     * Changes the parent's pi directly, overriding whatever its doStartTag resolved, so later
     * reads through the parent see the new value.
     */
    public void setPi(int pi)
            throws JspTagException {
        try {
            Affiliation parent =
                    (Affiliation) findAncestorWithClass(
                            this, Affiliation.class);
            parent.setPi(pi);
        } catch (Exception anExc) {
            anExc.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Affiliation for pi tag ");
        }
    }
}
