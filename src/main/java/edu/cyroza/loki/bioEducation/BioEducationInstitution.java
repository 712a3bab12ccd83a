/*
 * Nested tag that prints the institution of the nearest enclosing BioEducation with HTML special
 * characters escaped, and forwards gets and sets of that value to the parent.
 */
package edu.cyroza.loki.bioEducation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioEducationInstitution extends LokiTagLibTagSupport {
    public int doStartTag() throws JspException {
        try {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
                                                BioEducation.class);
           // Runs only while the parent has no pending changes, so the stored text is shown. A
           // null institution passes through htmlEncode and is printed by JspWriter as the text
           // null.
           if (! parent.commitNeeded) pageContext.getOut().print(htmlEncode(parent.getInstitution()));

            return SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for institution tag ");
        }
    }

    public String getInstitution()
        throws JspTagException
    {
        try
        {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
						BioEducation.class);

            // Returns an empty string once any column setter on the parent has run.
            return parent.getInstitution();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for institution tag ");
        }

    }

    public void setInstitution(String institution)
        throws JspTagException
    {
        try
        {
            // get ancestor BioEducation;
            BioEducation parent
                = (BioEducation) findAncestorWithClass(this,
						BioEducation.class);

            // Raises the parent's commitNeeded, which hides every column tag's output for that
            // parent and makes its end tag write the row.
            parent.setInstitution(institution);
	 } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing BioEducation for institution tag ");
        }

    }

    /**
     * Escapes the five HTML-special characters. For example, "A&M <Main>" becomes "A&amp;M
     * &lt;Main&gt;". Null is returned unchanged.
     */
    private static String htmlEncode(String value) {
        if (value == null) return null;
        // Starts at the input length and grows as entities are appended; for example, 'O"Neil'
        // becomes 'O&quot;Neil'.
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
