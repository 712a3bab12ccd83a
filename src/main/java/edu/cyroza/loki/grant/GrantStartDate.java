/*
 * JSP tag that prints, reads or sets the start date of the nearest enclosing Grant tag, and holds
 * no state of its own. Every method finds that Grant with findAncestorWithClass and delegates to
 * it.
 */
package edu.cyroza.loki.grant;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * The startDate represents the date that a grant is effective. Reads and writes the
 * startDate of the enclosing grant. Use with: <grant:startDate/>
 * <grant:startDate>09/10/04</grant:startDate> <grant:startDate>expr</grant:startDate>
 */
public class GrantStartDate extends LokiTagLibTagSupport
{
	public int doStartTag() throws JspException
	{
		try
		{
			// With no enclosing Grant this is null, so the next line throws and the catch reports
			// it as a JspTagException.
			Grant grant = (Grant)findAncestorWithClass(this, Grant.class);

			// Nothing is printed while the Grant has a pending commit.
			if(!grant.commitNeeded)
			{
				pageContext.getOut().print(grant.getStartDate());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for startDate tag ");
		}

		return SKIP_BODY;
	}

	public java.util.Date getStartDate() throws JspTagException
	{
		try
		{
			Grant grant = (Grant)findAncestorWithClass(this, Grant.class);
			return grant.getStartDate();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for startDate tag ");
		}
	}

	public void setStartDate(java.util.Date startDate) throws JspTagException
	{
		try
		{
			Grant grant = (Grant)findAncestorWithClass(this, Grant.class);
			grant.setStartDate(startDate);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for startDate tag ");
		}
	}

}
