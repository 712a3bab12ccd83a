/*
 * Prints or relays the letter of the current row of the nearest enclosing ResearchIndexByMeSHTerm.
 * The letter is the first character of the upper-cased term that groups that row.
 */
package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ResearchIndexByMeSHTermLetter extends LokiTagLibTagSupport  {
	public int doStartTag() throws JspException {
		try{
			ResearchIndexByMeSHTerm iterator=(ResearchIndexByMeSHTerm)findAncestorWithClass(this, ResearchIndexByMeSHTerm.class);
			// This runs once per pass of the iterator's body, so rows ('A', 3) and ('B', 5) print
			// A, then B. With no ancestor, iterator is null and the call throws into the catch.
			pageContext.getOut().print(iterator.getLetter());
			return SKIP_BODY;

		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByMeSHTerm for letter tag ");
		}
	}

	/**
	 * This is a getter method for the letter.
	 *
	 * @return letter
	 * @see   #setLetter
	 */
	public String getLetter() throws JspTagException {
		try{
			ResearchIndexByMeSHTerm iterator=(ResearchIndexByMeSHTerm)findAncestorWithClass(this, ResearchIndexByMeSHTerm.class);
			return iterator.getLetter();

		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByMeSHTerm for letter tag ");
		}
	}
	/**
	* This is the setter method for the letter.
	* @see #getLetter()
	*/
	public void setLetter(String newLetter) throws JspTagException {
		try{
			ResearchIndexByMeSHTerm iterator=(ResearchIndexByMeSHTerm)findAncestorWithClass(this, ResearchIndexByMeSHTerm.class);
			// The change holds only until the iterator reads its next row in doAfterBody.
			iterator.setLetter(newLetter);

		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByMeSHTerm for letter tag ");
		}
	}
}
