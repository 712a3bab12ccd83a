/*
 * Nested field tag that prints the award number of the nearest enclosing Support tag at start and
 * passes reads and writes of its awardNumber attribute through to that Support.
 */
package edu.cyroza.loki.support;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class SupportAwardNumber extends LokiTagLibTagSupport {

    public int doStartTag() throws JspException {
        try {
            Support parent = (Support) findAncestorWithClass(this, Support.class);
            //don't print out current name (if it exists) if we are in commit mode
            if (!parent.commitNeeded) {
                // commitNeeded is read directly, which needs the same package as Support. When the
                // flag is set nothing is printed, which matches the "" the Support getter would
                // return.
                pageContext.getOut().print(parent.getAwardNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Support for awardNumber tag ");
        }
        return (SKIP_BODY);
    }

    public String getAwardNumber() throws JspTagException {
        try {
            Support parent = (Support) findAncestorWithClass(this, Support.class);
            return parent.getAwardNumber();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Support for awardNumber tag ");
        }
    }

    /**
     * A written value changes the parent's key in memory but does not set commitNeeded, so on its
     * own it causes no database update.
     */
    public void setAwardNumber(String awardNumber) throws JspTagException {
        try {
            Support parent = (Support) findAncestorWithClass(this, Support.class);
            parent.setAwardNumber(awardNumber);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Support for awardNumber tag ");
        }
    }
}
