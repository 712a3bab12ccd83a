/*
 * Child tag of Role that prints its award number and forwards get and set calls to the nearest
 * enclosing Role. It prints nothing while the parent has pending edits, even though
 * Role.getAwardNumber itself returns the value. Every exception, including the lack of an
 * enclosing Role, becomes a JspTagException.
 */
package edu.cyroza.loki.role;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class RoleAwardNumber extends LokiTagLibTagSupport {

    public RoleAwardNumber() {
        super();
    }

    public int doStartTag() throws JspException {
        try {
            Role parent = (Role)findAncestorWithClass(this,Role.class);
            JspWriter out = pageContext.getOut();
            // Reads the package-private commitNeeded field directly, which works because both
            // classes share a package.
            if(!parent.commitNeeded) {
                out.print(parent.getAwardNumber());
            }
            return SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for awardNumber tag ");
        }
    }

    /**
     * Gets  the property value
     */
    public String getAwardNumber() throws JspTagException {
        try {
            Role parent = (Role)findAncestorWithClass(this,Role.class);
            return parent.getAwardNumber();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for awardNumber tag ");
        }
    }

    /**
     * Sets the  property value
     */
    public void setAwardNumber(String awardNumber) throws JspTagException {
        try {
            Role parent = (Role)findAncestorWithClass(this,Role.class);
            // Changes the key the parent's doEndTag update matches on, but does not set
            // commitNeeded.
            parent.setAwardNumber(awardNumber);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Role for awardNumber tag ");
        }
    }

}
