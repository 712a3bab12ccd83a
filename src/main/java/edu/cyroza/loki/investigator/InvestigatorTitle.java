/*
 * Tag that prints the title of the nearest enclosing Investigator tag, and whose title property
 * reads and writes that ancestor's title instead of its own. Each method looks the ancestor up
 * again on every call. Any failure, including having no such ancestor, is printed and rethrown as
 * a JspTagException.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <b> Loki tag class </b>
 *  
 *  Prints the title of the enclosing Investigator
 */
public class InvestigatorTitle extends  LokiTagLibTagSupport
{
	public int doStartTag() throws JspException
	{
		try
		{
			Investigator investigator 
				= (Investigator) findAncestorWithClass(
					this, 
					Investigator.class);
			// Prints nothing while the ancestor's commitNeeded flag is set. A missing ancestor
			// leaves investigator null, which throws here and is caught below.
			if( !investigator.commitNeeded ) { pageContext.getOut().print(investigator.getTitle()); }
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for title tag ");
		}
		return SKIP_BODY;
	}


	public String getTitle() throws JspTagException
	{
		try
		{
			return ((Investigator) findAncestorWithClass(
				this, 
				Investigator.class)).getTitle();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for title tag ");
		}
	}


	public void setTitle(String title) throws JspTagException
	{
		try
		{
			((Investigator)findAncestorWithClass(
				this, 
				Investigator.class)).setTitle(title);
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Investigator for title tag ");
		}
	}
}
