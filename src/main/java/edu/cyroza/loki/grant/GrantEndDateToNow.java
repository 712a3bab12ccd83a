package edu.cyroza.loki.grant;

import edu.cyroza.loki.LokiTagLibTagSupport;

import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
An enclosed <I>grant enddate to now</I> element sets the end date of the 
enclosing grant to the current date/time.
Use within a {@link Grant grant} section only.
@see Grant
@see GrantEndDate
*/
public class GrantEndDateToNow extends LokiTagLibTagSupport
{
	/**
	 * Stamps the current time when the tag starts; the enclosing Grant writes it in its own
	 * doEndTag.
	 */
	public int doStartTag() throws JspException
	{
		try 
		{
			 ((Grant)findAncestorWithClass(this, Grant.class)).setEndDateToNow();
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
	 * Takes no value; calling it stamps the current time, the same as the tag itself.
	 */
	public void setEndDate() throws JspTagException
	{
		try 
		{
			 ((Grant)findAncestorWithClass(this, Grant.class)).setEndDateToNow();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for endDate tag ");
		}
	}
}
