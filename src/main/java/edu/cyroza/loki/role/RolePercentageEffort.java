/*
 * Exposes the percentage effort of the nearest enclosing Role tag to a JSP page, printing it at
 * tag start and passing reads and writes of the percentageEffort attribute through to that Role.
 */
package edu.cyroza.loki.role;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class RolePercentageEffort extends LokiTagLibTagSupport {

    public int doStartTag() throws JspException {
        try {
            Role parent = (Role) findAncestorWithClass(this, Role.class);
            //don't print out current name (if it exists) if we are in commit mode
            if (!parent.commitNeeded) {
                pageContext.getOut().print(parent.getPercentageEffort());
            }
        } catch (Exception e) {
            // Any exception from the ancestor lookup, the parent access or the write is turned
            // into the same JspTagException, so the message does not say which step failed; the
            // stack trace goes to standard error.
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for percentageEffort tag ");
        }
        return (SKIP_BODY);
    }

    public int getPercentageEffort() throws JspTagException {
        try {
            Role parent = (Role) findAncestorWithClass(this, Role.class);
            return parent.getPercentageEffort();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for percentageEffort tag ");
        }
    }

    /**
     * Setting the attribute writes straight through to the enclosing Role; this tag keeps no state
     * of its own.
     */
    public void setPercentageEffort(int percentageEffort) throws JspTagException {
        try {
            Role parent = (Role) findAncestorWithClass(this, Role.class);
            parent.setPercentageEffort(percentageEffort);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for percentageEffort tag ");
        }
    }
}
