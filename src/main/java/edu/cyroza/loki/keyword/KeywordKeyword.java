package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Child tag that prints the HTML-escaped keyword of the nearest enclosing Keyword tag; it keeps
 * no state of its own.
 */
public class KeywordKeyword extends LokiTagLibTagSupport  {
	public int doStartTag() throws JspException {
		try{
			// With no Keyword ancestor, entity is null; the exception is caught and rethrown as a
			// JspTagException.
			Keyword entity=(Keyword)findAncestorWithClass(this, Keyword.class);
			pageContext.getOut().print(KeywordTerm.escapeHtml(entity.getKeyword()));
		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Keyword for keyword tag ");
		}
		return SKIP_BODY;
	}
}
