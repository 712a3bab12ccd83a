package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <b> Loki tag class </b>
 *  
 *  Prints the current letter of the enclosing ResearchIndexByName
 */
public class ResearchIndexByNameLetter extends  LokiTagLibTagSupport
{
	public int doStartTag() throws JspException
	{
		try
		{
			ResearchIndexByName index = (ResearchIndexByName) findAncestorWithClass(
				this, 
				ResearchIndexByName.class);
			
			// Prints the current first letter. With no enclosing ResearchIndexByName, index is
			// null, and the NullPointerException is reported as the JspTagException below.
			pageContext.getOut().print(index.getLetter());
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByName for letter tag ");
		}
		
		return SKIP_BODY;
	}

	public String getLetter() throws JspTagException
	{
		try
		{
			// Reads the value live from the enclosing tag, so it follows the iteration row by row.
			return ((ResearchIndexByName) findAncestorWithClass(
				this, 
				ResearchIndexByName.class)).getLetter();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByName for letter tag ");
		}
	}

	/**
	 * Overrides the enclosing tag's letter only until doAfterBody reads the next row.
	 */
	public void setLetter( String s ) throws JspTagException
	{
		try
		{
			((ResearchIndexByName)findAncestorWithClass(
				this, 
				ResearchIndexByName.class)).setLetter(s);
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByName for letter tag ");
		}
	}
}
