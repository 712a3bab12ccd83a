/*
 * Nested tag that prints and exposes the id key of the nearest enclosing BioEducation tag, looking
 * that ancestor up afresh on every call.
 */
package edu.cyroza.loki.bioEducation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioEducationID extends LokiTagLibTagSupport {
    public int doStartTag() throws JspException {
        try {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
                                                BioEducation.class);
           // Silent while the parent has pending column changes. A missing ancestor makes parent
           // null, and the NullPointerException is caught and rethrown as a tag exception.
           if (! parent.commitNeeded) pageContext.getOut().print(parent.getID());

            return SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for ID tag ");
        }
    }

    public int getID()
        throws JspTagException
    {
        try
        {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
						BioEducation.class);

            return parent.getID();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for ID tag ");
        }

    }

    public void setID(int ID)
        throws JspTagException
    {
        try
        {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
						BioEducation.class);

            // Changes the key that the parent's update will match but does not raise commitNeeded,
            // so on its own it triggers no write.
            parent.setID(ID);
	 } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for ID tag ");
        }

    }
}
