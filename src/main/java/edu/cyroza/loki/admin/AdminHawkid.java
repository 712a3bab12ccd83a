package edu.cyroza.loki.admin;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/** Gets admin hawkid out of context
 *
 */
public class AdminHawkid extends LokiTagLibTagSupport{

	/**
	 * Prints the hawkid of the nearest enclosing Admin tag.
	 */
	public int doStartTag() throws JspException {
		try {
			// Find the containing Admin tag
			Admin admin = (Admin)findAncestorWithClass(this, Admin.class);

			// Check to see if it has been committed
			if (admin.commitNeeded){
				// No meaningful info - output nothing
			}else{
				// Output is skipped while the Admin holds an uncommitted change.
				pageContext.getOut().print(admin.getHawkid());
			}
			return SKIP_BODY;
		} catch (Exception e) {
			// Could not find admin parent
			e.printStackTrace();
			// With no enclosing Admin, findAncestorWithClass returns null. The
			// NullPointerException that follows ends up here.
			throw new JspTagException("Error: Can't find enclosing Admin for hawkid tag ");
		}
	}

	public String getHawkid() throws JspTagException{
		try {
			// Find the containing Admin tag
			Admin admin = (Admin)findAncestorWithClass(this, Admin.class);
			return admin.getHawkid();
		} catch (Exception e) {
			// Could not find admin parent
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Admin for hawkid tag ");
		}
	}

	/**
	 * Writes through to the enclosing Admin, changing the key that tag uses from then on.
	 */
	public void setHawkid(String hawkid) throws JspTagException{
		try {
			// Find the containing Admin tag
			Admin admin = (Admin)findAncestorWithClass(this, Admin.class);
			admin.setHawkid(hawkid);
		} catch (Exception e) {
			// Could not find admin parent
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Admin for hawkid tag ");
		}
	}

}
