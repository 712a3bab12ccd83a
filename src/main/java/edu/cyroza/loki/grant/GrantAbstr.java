package edu.cyroza.loki.grant;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
An enclosed <I>grant abstr</I> element prints the abstract of the enclosing grant.
Use within a {@link Grant grant} section only.
@see Grant
@see GrantIterator
*/
public class GrantAbstr extends LokiTagLibTagSupport
{
	public int doStartTag() throws JspException
	{
		try
		{
			// Outside a Grant this is null; the resulting exception is caught below and reported
			// as a missing enclosing Grant.
			Grant gt = (Grant)findAncestorWithClass(this, Grant.class);
			// Unsaved edits print nothing, so a page never shows values that doEndTag has not yet
			// written.
			if (!gt.commitNeeded)
			// Do not display anything until all data loaded + committed from form - if applicable
			{
				pageContext.getOut().print(htmlEncode(gt.getAbstr()));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for abstr tag ");
		}
		return SKIP_BODY;
	}
	
	/**
	 * Escapes the five HTML-special characters, for example a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. Null is returned unchanged.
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

	public String getAbstr() throws JspTagException
	{
		try
		{
			return ((Grant)findAncestorWithClass(this, Grant.class)).getAbstr();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for abstr tag ");
		}
	}
	
	/**
	 * Marks the enclosing Grant dirty, so its doEndTag writes the new abstract.
	 */
	public void setAbstr(String abstr) throws JspTagException
	{
		try 
		{
			 ((Grant)findAncestorWithClass(this, Grant.class)).setAbstr(abstr);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for abstr tag ");
		}
	}
}
