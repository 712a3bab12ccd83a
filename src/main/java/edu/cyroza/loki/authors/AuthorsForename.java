/*
 * Reads and writes the forename of the nearest enclosing Authors tag. The tag itself prints that
 * forename, and its accessors delegate straight to the ancestor.
 */
package edu.cyroza.loki.authors;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class AuthorsForename extends LokiTagLibTagSupport {
            public int doStartTag() throws JspException {
                try{
                        Authors authors=(Authors) findAncestorWithClass(this,
                                     Authors.class);
                        // Nothing is printed while the ancestor's commitNeeded flag is set, which
                        // matches that ancestor's getter returning an empty string in the same
                        // state.
                        if (!authors.commitNeeded) pageContext.getOut().print(authors.getForename());
                } catch(Exception e){
			e.printStackTrace();
                        throw new JspTagException("Error: Can't find enclosing Authors for forename tag ");
                }
                return SKIP_BODY;
            }

    public String getForename()throws JspTagException{
        try {
			// Any failure to reach the ancestor, such as a missing Authors tag and the cast or
			// null error that follows, surfaces as a JspTagException.
			return ((Authors) findAncestorWithClass(this, Authors.class)).getForename();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Authors for forename tag ");
		}
    }

    public void setForename(String forename)throws JspTagException{
    	try {
			((Authors) findAncestorWithClass(this, Authors.class)).setForename(forename);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Authors for forename tag ");
		}
    }
}
