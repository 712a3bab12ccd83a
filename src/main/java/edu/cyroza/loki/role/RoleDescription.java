/*
 * Child tag of Role that prints its description and forwards get and set calls to the nearest
 * enclosing Role. Output is suppressed while the parent has pending edits. Every exception,
 * including the lack of an enclosing Role, becomes a JspTagException.
 */
package edu.cyroza.loki.role;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class RoleDescription extends LokiTagLibTagSupport {

    public RoleDescription() {
        super();
    }

    public int doStartTag() throws JspException {
        try {
            Role parent = (Role)findAncestorWithClass(this,Role.class);
            JspWriter out = pageContext.getOut();
            // While edits are pending, nothing is printed; Role.getDescription would return "" in
            // that state anyway.
            if (!parent.commitNeeded) {
                out.print(parent.getDescription());
            }
            return SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for description tag ");
        }
    }

    /**
     * Gets  the property value
     */
    public String getDescription() throws JspTagException {
        try {
            Role parent = (Role)findAncestorWithClass(this,Role.class);
            return parent.getDescription();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for description tag ");
        }
    }

    /**
     * Sets the  property value
     */
    public void setDescription(String description) throws JspTagException {
        try {
            Role parent = (Role)findAncestorWithClass(this,Role.class);
            // Goes through Role.setDescription, so the parent is marked for update and writes the
            // value at its end tag.
            parent.setDescription(description);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for description tag ");
        }
    }

}
