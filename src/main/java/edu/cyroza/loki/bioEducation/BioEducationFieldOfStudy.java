/*
 * Nested tag that prints the field of study of the nearest enclosing BioEducation with HTML
 * special characters escaped, and forwards gets and sets of that value to the parent.
 */
package edu.cyroza.loki.bioEducation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioEducationFieldOfStudy extends LokiTagLibTagSupport {
    public int doStartTag() throws JspException {
        try {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
                                                BioEducation.class);
           // Reached only while the parent has no pending changes, so the stored text is printed.
           // A null value passes through htmlEncode and JspWriter prints it as the text null.
           if (! parent.commitNeeded) pageContext.getOut().print(htmlEncode(parent.getFieldOfStudy()));

            return SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for fieldOfStudy tag ");
        }
    }

    public String getFieldOfStudy()
        throws JspTagException
    {
        try
        {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
						BioEducation.class);

            // Yields an empty string once any column setter on the parent has run, not only this
            // one.
            return parent.getFieldOfStudy();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for fieldOfStudy tag ");
        }

    }

    public void setFieldOfStudy(String fieldOfStudy)
        throws JspTagException
    {
        try
        {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
						BioEducation.class);

            // Raises the parent's commitNeeded, silencing every column tag of that parent and
            // making its end tag write all five columns.
            parent.setFieldOfStudy(fieldOfStudy);
	 } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for fieldOfStudy tag ");
        }

    }

    /**
     * Escapes the five HTML-special characters. For example, "Art & Design" becomes "Art &amp;
     * Design". Null is returned unchanged.
     */
    private static String htmlEncode(String value) {
        if (value == null) return null;
        // Sized to the input and grown as needed; for example, a value of 'x>y' comes out as
        // 'x&gt;y'.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
