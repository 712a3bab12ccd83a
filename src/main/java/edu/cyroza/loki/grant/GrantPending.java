package edu.cyroza.loki.grant;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
An enclosed <I>grant pending</I> element prints the pending flag of the enclosing grant.
Use within a {@link Grant grant} section only.
@see Grant
@see GrantIterator
*/
public class GrantPending extends LokiTagLibTagSupport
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
				pageContext.getOut().print(gt.getPending());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for pending tag ");
		}
		return SKIP_BODY;
	}
	
	public boolean getPending() throws JspTagException
	{
		try
		{
			return ((Grant)findAncestorWithClass(this, Grant.class)).getPending();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for pending tag ");
		}
	}
	
	/**
	 * Marks the enclosing Grant dirty so its doEndTag stores the flag.
	 */
	public void setPending(boolean pending) throws JspTagException
	{
		try 
		{
			 ((Grant)findAncestorWithClass(this, Grant.class)).setPending(pending);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for pending tag ");
		}
	}
}
