/*
 * Child tag of Role that prints its id and forwards get and set calls to the nearest enclosing
 * Role. Output is suppressed while the parent has pending edits. Every exception, including the
 * lack of an enclosing Role, becomes a JspTagException.
 */
package edu.cyroza.loki.role;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class RoleID extends LokiTagLibTagSupport {

    public RoleID() {
        super();
    }

    public int doStartTag() throws JspException {
        try {
            Role parent = (Role)findAncestorWithClass(this,Role.class);
            JspWriter out = pageContext.getOut();
            // The id is hidden while edits are pending, just like the other field tags, even
            // though Role.getID has no such check.
            if(!parent.commitNeeded) {
                out.print(parent.getID());
            }
            return SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for ID tag ");
        }
    }

    /**
     * Gets  the property value
     */
    public int getID() throws JspTagException {
        try {
            Role parent = (Role)findAncestorWithClass(this,Role.class);
            return parent.getID();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for ID tag ");
        }
    }

    /**
     * Sets the  property value
     */
    public void setID(int ID) throws JspTagException {
        try {
            Role parent = (Role)findAncestorWithClass(this,Role.class);
            // Changes the key the parent's update matches on without setting commitNeeded.
            parent.setID(ID);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for ID tag ");
        }
    }

}
