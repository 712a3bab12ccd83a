package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <b> Loki tag class </b>
 *  
 *  Prints the count of the current letter of the enclosing ResearchIndexByName
 */
public class ResearchIndexByNameCount extends  LokiTagLibTagSupport
{
	public int doStartTag() throws JspException
	{
		try
		{
			ResearchIndexByName index = (ResearchIndexByName) findAncestorWithClass(
				this, 
				ResearchIndexByName.class);
			
			// Prints the number of researchers for the current letter. With no enclosing
			// ResearchIndexByName, index is null, and the NullPointerException is reported as the
			// JspTagException below.
			pageContext.getOut().print(index.getCount());
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByName for count tag ");
		}
		
		return SKIP_BODY;
	}

	public int getCount() throws JspTagException
	{
		try
		{
			// Reads the value live from the enclosing tag, so it follows the iteration row by row.
			return ((ResearchIndexByName) findAncestorWithClass(
				this, 
				ResearchIndexByName.class)).getCount();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByName for count tag ");
		}
	}

	/**
	 * Overrides the enclosing tag's count only until doAfterBody reads the next row.
	 */
	public void setCount( int i ) throws JspTagException
	{
		try
		{
			((ResearchIndexByName)findAncestorWithClass(
				this, 
				ResearchIndexByName.class)).setCount(i);
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing ResearchIndexByName for count tag ");
		}
	}
}
