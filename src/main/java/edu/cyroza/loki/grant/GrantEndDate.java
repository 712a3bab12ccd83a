package edu.cyroza.loki.grant;

import edu.cyroza.loki.LokiTagLibTagSupport;

import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
An enclosed <I>grant enddate</I> element prints the end date of the enclosing grant.
Use within a {@link Grant grant} section only.
@see Grant
@see GrantIterator
*/
public class GrantEndDate extends LokiTagLibTagSupport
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
				// Prints the date's default text form, or null when no end date is set.
				pageContext.getOut().print(gt.getEndDate());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for endDate tag ");
		}
		return SKIP_BODY;
	}
	
	public Date getEndDate() throws JspTagException
	{
		try
		{
			return ((Grant)findAncestorWithClass(this, Grant.class)).getEndDate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for endDate tag ");
		}
	}
	
	/**
	 * Marks the enclosing Grant dirty so its doEndTag stores the new end date.
	 */
	public void setEndDate(Date endDate) throws JspTagException
	{
		try 
		{
			 ((Grant)findAncestorWithClass(this, Grant.class)).setEndDate(endDate);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for endDate tag ");
		}
	}
}
