/*
 * Prints, reads or overwrites the letter held by the nearest enclosing ResearchIndexByKeyword tag,
 * keeping no state of its own; each method looks the ancestor up again and forwards to it.
 */
package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Loki: Behavioral Research Support Infrastructure
 *       Custom tag to print the letter of the enclosing keyword index tag
 *
 */

public class ResearchIndexByKeywordLetter
	extends LokiTagLibTagSupport {

	 /*
	  * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	  */
	public int doStartTag() throws JspException {
		try {
			// Outside a ResearchIndexByKeyword the lookup yields null, so the next call throws and
			// the catch reports it as a JspTagException carrying the letter-tag message.
			ResearchIndexByKeyword tag = (ResearchIndexByKeyword)findAncestorWithClass(this, 
				ResearchIndexByKeyword.class);
			pageContext.getOut().print(tag.getLetter());
			return SKIP_BODY;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByKeyword for letter tag ");
		}
	}

	/**
	 * Get the keywordLetter.
	 * @throws JspTagException
	 */		
	public String getLetter() throws JspTagException {
		try {
			ResearchIndexByKeyword tag = (ResearchIndexByKeyword)findAncestorWithClass(this, 
				ResearchIndexByKeyword.class);
			return(tag.getLetter());
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByKeyword for letter tag ");
		}
	}

	/**
	 * Set the keywordLetter.
	 * @throws JspTagException
	 */		
	public void setLetter(String l) throws JspTagException {
		try {
			// Attribute setters run after the parent is set, so a letter attribute here replaces
			// the enclosing tag's letter for the rest of that tag's use.
			ResearchIndexByKeyword tag = (ResearchIndexByKeyword)findAncestorWithClass(this, 
				ResearchIndexByKeyword.class);
			tag.setLetter(l);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByKeyword for letter tag ");
		}
	}
}
