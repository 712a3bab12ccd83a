/*
 * Prints or relays the count of the current row of the nearest enclosing ResearchIndexByMeSHTerm.
 * That count is the number of mesh_frequency rows whose upper-cased term starts with the current
 * letter.
 */
package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ResearchIndexByMeSHTermCount extends LokiTagLibTagSupport  {
	public int doStartTag() throws JspException {
		try{
			ResearchIndexByMeSHTerm iterator=(ResearchIndexByMeSHTerm)findAncestorWithClass(this, ResearchIndexByMeSHTerm.class);
			// The count is printed on every row, with no commitNeeded check. A missing ancestor
			// leaves iterator null, so the call throws into the catch.
			pageContext.getOut().print(iterator.getCount());
			return SKIP_BODY;

		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByMeSHTerm for count tag ");
		}
	}

	/**
	 * This is a getter method for the count.
	 *
	 * @return count
	 * @see   #setCount
	 */
	public int getCount() throws JspTagException {
		try{
			ResearchIndexByMeSHTerm iterator=(ResearchIndexByMeSHTerm)findAncestorWithClass(this, ResearchIndexByMeSHTerm.class);
			return iterator.getCount();

		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByMeSHTerm for count tag ");
		}
	}
	/**
	* This is the setter method for the count.
	* @see #getCount()
	*/
	public void setCount(int newCount) throws JspTagException {
		try{
			ResearchIndexByMeSHTerm iterator=(ResearchIndexByMeSHTerm)findAncestorWithClass(this, ResearchIndexByMeSHTerm.class);
			// The new value lasts only for the current row, because the iterator's doAfterBody
			// overwrites count when it reads the next row.
			iterator.setCount(newCount);

		}catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByMeSHTerm for count tag ");
		}
	}
}
