/*
 * Nested field tag that prints the biosketch id of the nearest enclosing Support at tag start and
 * passes its biosketchId attribute through to that Support's getter and setter.
 */
package edu.cyroza.loki.support;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class SupportBiosketchId extends LokiTagLibTagSupport {

    public int doStartTag() throws JspException {
        try {
            Support parent = (Support) findAncestorWithClass(this, Support.class);
            //don't print out current name (if it exists) if we are in commit mode
            if (!parent.commitNeeded) {
                // The int is printed directly, so a Support with no biosketch key shows 0 rather
                // than an empty value.
                pageContext.getOut().print(parent.getBiosketchId());
            }
        } catch (Exception e) {
            // Any exception, including one caused by a missing Support ancestor, is rethrown as a
            // JspTagException with a fixed message, and the stack trace goes to standard error.
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Support for biosketchId tag ");
        }
        return (SKIP_BODY);
    }

    public int getBiosketchId() throws JspTagException {
        try {
            Support parent = (Support) findAncestorWithClass(this, Support.class);
            return parent.getBiosketchId();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Support for biosketchId tag ");
        }
    }

    public void setBiosketchId(int biosketchId) throws JspTagException {
        try {
            Support parent = (Support) findAncestorWithClass(this, Support.class);
            parent.setBiosketchId(biosketchId);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Support for biosketchId tag ");
        }
    }
}
