/*
 * Nested tag that prints the date_awarded value of the nearest enclosing BioEducation and forwards
 * gets and sets to that parent.
 */
package edu.cyroza.loki.bioEducation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioEducationDateAwarded extends LokiTagLibTagSupport {
    public int doStartTag() throws JspException {
        try {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
                                                BioEducation.class);
           // Prints the raw int, so an unset date shows as 0. Output is skipped while the parent
           // has pending changes, and a missing parent ends in a tag exception through the caught
           // NullPointerException.
           if (! parent.commitNeeded) pageContext.getOut().print(parent.getDateAwarded());

            return SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for dateAwarded tag ");
        }
    }

    public int getDateAwarded()
        throws JspTagException
    {
        try
        {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
						BioEducation.class);

            // The parent's int getter is not masked, so this returns the current value even after
            // a setter ran.
            return parent.getDateAwarded();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for dateAwarded tag ");
        }

    }

    public void setDateAwarded(int dateAwarded)
        throws JspTagException
    {
        try
        {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
						BioEducation.class);

            // Raises the parent's commitNeeded, so the parent's end tag writes all five columns
            // back.
            parent.setDateAwarded(dateAwarded);
	 } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for dateAwarded tag ");
        }

    }
}
