/*
 * Child tag of Role that prints its goals and forwards get and set calls to the nearest enclosing
 * Role. Output is suppressed while the parent has pending edits. Every exception, including the
 * lack of an enclosing Role, becomes a JspTagException.
 */
package edu.cyroza.loki.role;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class RoleGoals extends LokiTagLibTagSupport {

    public RoleGoals() {
        super();
    }

    public int doStartTag() throws JspException {
        try {
            Role parent = (Role)findAncestorWithClass(this,Role.class);
            JspWriter out = pageContext.getOut();
            // Output is skipped while edits are pending; Role.getGoals returns "" in that state.
            if(!parent.commitNeeded) {
                out.print(parent.getGoals());
            }
            return SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for goals tag ");
        }
    }

    /**
     * Gets  the property value
     */
    public String getGoals() throws JspTagException {
        try {
            Role parent = (Role)findAncestorWithClass(this,Role.class);
            return parent.getGoals();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for goals tag ");
        }
    }

    /**
     * Sets the  property value
     */
    public void setGoals(String goals) throws JspTagException {
        try {
            Role parent = (Role)findAncestorWithClass(this,Role.class);
            // Goes through Role.setGoals, which sets commitNeeded so that the parent updates the
            // row at its end tag.
            parent.setGoals(goals);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for goals tag ");
        }
    }

}
