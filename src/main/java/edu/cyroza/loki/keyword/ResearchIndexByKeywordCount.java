/*
 * Prints, reads or overwrites the count held by the nearest enclosing ResearchIndexByKeyword tag,
 * keeping no state of its own: each method looks that ancestor up again and forwards to it. With
 * no such ancestor the lookup returns null, and the exception that follows is reported as a
 * JspTagException.
 */
package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Loki: Behavioral Research Support Infrastructure
 *       Custom tag to print the count of the enclosing keyword index tag
 *
 */

public class ResearchIndexByKeywordCount
	extends LokiTagLibTagSupport {

	 /*
	  * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	  */
	public int doStartTag() throws JspException {
		try {
			ResearchIndexByKeyword tag = (ResearchIndexByKeyword)findAncestorWithClass(this, 
				ResearchIndexByKeyword.class);
			pageContext.getOut().print(tag.getCount());
			return SKIP_BODY;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByKeyword for count tag ");
		}
	}

	/**
	 * Get the count.
	 * @throws JspTagException
	 */		
	public int getCount() throws JspTagException {
		try {
			ResearchIndexByKeyword tag = (ResearchIndexByKeyword)findAncestorWithClass(this, 
				ResearchIndexByKeyword.class);
			return(tag.getCount());
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByKeyword for count tag ");
		}
	}

	/**
	 * Set the count.
	 * @throws JspTagException
	 */		
	public void setCount(int count) throws JspTagException {
		try {
			// Attribute setters run after the container has set this tag's parent, so the ancestor
			// is reachable here and a count attribute replaces the enclosing tag's value.
			ResearchIndexByKeyword tag = (ResearchIndexByKeyword)findAncestorWithClass(this, 
				ResearchIndexByKeyword.class);
			tag.setCount(count);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByKeyword for count tag ");
		}
	}
}
