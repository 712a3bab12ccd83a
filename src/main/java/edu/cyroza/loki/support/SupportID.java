/*
 * Nested field tag that prints the ID of the nearest enclosing Support at tag start and routes its
 * ID attribute to that Support's getter and setter.
 */
package edu.cyroza.loki.support;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class SupportID extends LokiTagLibTagSupport {

    public int doStartTag() throws JspException {
        try {
            Support parent = (Support) findAncestorWithClass(this, Support.class);
            //don't print out current name (if it exists) if we are in commit mode
            if (!parent.commitNeeded) {
                pageContext.getOut().print(parent.getID());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Support for ID tag ");
        }
        return (SKIP_BODY);
    }

    public int getID() throws JspTagException {
        try {
            Support parent = (Support) findAncestorWithClass(this, Support.class);
            return parent.getID();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Support for ID tag ");
        }
    }

    /**
     * Changing ID here alters the key that Support's end-of-tag update matches on, without marking
     * the record dirty.
     */
    public void setID(int ID) throws JspTagException {
        try {
            Support parent = (Support) findAncestorWithClass(this, Support.class);
            parent.setID(ID);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Support for ID tag ");
        }
    }
}
