/*
 * Exposes the integer ID of the nearest enclosing Authors tag: doStartTag prints it, while getID
 * and setID read or overwrite the ancestor's field.
 */
package edu.cyroza.loki.authors;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class AuthorsID extends LokiTagLibTagSupport {
            public int doStartTag() throws JspException {
                try{
                        Authors authors=(Authors) findAncestorWithClass(this,
                                     Authors.class);
                        // Output is suppressed while the ancestor reports commitNeeded; otherwise
                        // its current ID is written, which is 0 if it was never set.
                        if (!authors.commitNeeded) pageContext.getOut().print(authors.getID());
                } catch(Exception e){
			e.printStackTrace();
                        throw new JspTagException("Error: Can't find enclosing Authors for ID tag ");
                }
                return SKIP_BODY;
            }

    public int getID()throws JspTagException{
        try {
			return (((Authors) findAncestorWithClass(this, Authors.class)).getID());
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Authors for ID tag ");
		}
    }

    /**
     * Setting the ID here changes the enclosing Authors tag's ID, which that tag then uses in its
     * own later insert and update statements.
     */
    public void setID(int ID)throws JspTagException{
    	try {
			((Authors) findAncestorWithClass(this, Authors.class)).setID(ID);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Authors for ID tag ");
		}
    }
}
