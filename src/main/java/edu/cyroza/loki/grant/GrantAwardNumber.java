package edu.cyroza.loki.grant;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
An enclosed <I>grant award number</I> element prints the award number of the enclosing grant.
Use within a {@link Grant grant} section only.
@see Grant
@see GrantIterator
*/
public class GrantAwardNumber extends LokiTagLibTagSupport
{
	public int doStartTag() throws JspException
	{
		try
		{
			// Outside a Grant this is null; the resulting exception is caught below and reported
			// as a missing enclosing Grant.
			Grant gt = (Grant)findAncestorWithClass(this, Grant.class);
			if (!gt.commitNeeded)
			// Do not display anything until all data loaded + committed from form - if applicable
			{
				pageContext.getOut().print(htmlEncode(gt.getAwardNumber()));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for awardNumber tag ");
		}
		return SKIP_BODY;
	}
	
	/**
	 * Escapes the five HTML-special characters, for example 1<2 & 'x' becomes 1&lt;2 &amp;
	 * &#39;x&#39;. Null is returned unchanged.
	 */
	private static String htmlEncode(String s)
	{
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getAwardNumber() throws JspTagException
	{
		try
		{
			return ((Grant)findAncestorWithClass(this, Grant.class)).getAwardNumber();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for awardNumber tag ");
		}
	}
	
	/**
	 * Unlike the other field setters, changing the award number does not mark the enclosing Grant
	 * dirty.
	 */
	public void setAwardNumber(String awardNumber) throws JspTagException
	{
		try 
		{
			 ((Grant)findAncestorWithClass(this, Grant.class)).setAwardNumber(awardNumber);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for awardNumber tag ");
		}
	}
}
