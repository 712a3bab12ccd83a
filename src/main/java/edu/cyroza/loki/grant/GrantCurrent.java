package edu.cyroza.loki.grant;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
An enclosed <I>grant current</I> element prints the current flag of the enclosing grant.
Use within a {@link Grant grant} section only.
@see Grant
@see GrantIterator
*/
public class GrantCurrent extends LokiTagLibTagSupport
{
	public int doStartTag() throws JspException
	{
		try
		{
			// Outside a Grant this is null; the exception is caught below and reported as a
			// missing enclosing Grant.
			Grant gt = (Grant)findAncestorWithClass(this, Grant.class);
			if (!gt.commitNeeded)
			// Do not display anything until all data loaded + committed from form - if applicable
			{
				// Prints the flag as true or false, and prints nothing while the grant has unsaved
				// edits.
				pageContext.getOut().print(gt.getCurrent());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for current tag ");
		}
		return SKIP_BODY;
	}
	
	public boolean getCurrent() throws JspTagException
	{
		try
		{
			return ((Grant)findAncestorWithClass(this, Grant.class)).getCurrent();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for current tag ");
		}
	}
	
	/**
	 * Marks the enclosing Grant dirty so its doEndTag stores the flag.
	 */
	public void setCurrent(boolean current) throws JspTagException
	{
		try 
		{
			 ((Grant)findAncestorWithClass(this, Grant.class)).setCurrent(current);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for current tag ");
		}
	}
}
