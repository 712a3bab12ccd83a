/*
 * Nested tag that prints and exposes the biosketch_id key of the nearest enclosing BioEducation
 * tag. It looks that ancestor up afresh on every call, so it always acts on the closest one.
 */
package edu.cyroza.loki.bioEducation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioEducationBiosketchId extends LokiTagLibTagSupport {
    public int doStartTag() throws JspException {
        try {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
                                                BioEducation.class);
           // Prints nothing once the parent has pending column changes. With no enclosing
           // BioEducation, the lookup yields null, and the resulting NullPointerException is
           // caught and reported as a tag exception.
           if (! parent.commitNeeded) pageContext.getOut().print(parent.getBiosketchId());

            return SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for biosketchId tag ");
        }
    }

    public int getBiosketchId()
        throws JspTagException
    {
        try
        {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
						BioEducation.class);

            // Returns the key even while changes are pending, unlike the printed output.
            return parent.getBiosketchId();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for biosketchId tag ");
        }

    }

    public void setBiosketchId(int biosketchId)
        throws JspTagException
    {
        try
        {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
						BioEducation.class);

            // Changes the key that the parent's update will match without raising commitNeeded, so
            // on its own it causes no write.
            parent.setBiosketchId(biosketchId);
	 } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for biosketchId tag ");
        }

    }
}
