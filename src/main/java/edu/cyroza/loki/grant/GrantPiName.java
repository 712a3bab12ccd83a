package edu.cyroza.loki.grant;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
An enclosed <I>grant piname</I> element prints the primary investigator name of the 
enclosing grant. Use within a {@link Grant grant} section only.
@see Grant
@see GrantIterator
*/
public class GrantPiName extends LokiTagLibTagSupport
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
				// Encoding keeps markup in the stored name from being rendered as HTML.
				pageContext.getOut().print(htmlEncode(gt.getPiName()));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for piName tag ");
		}
		return SKIP_BODY;
	}
	
	/**
	 * Escapes the five HTML-special characters, for example O'Neil & Co becomes O&#39;Neil &amp;
	 * Co. Null is returned unchanged.
	 */
	static String htmlEncode(String s)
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

	public String getPiName() throws JspTagException
	{
		try
		{
			return ((Grant)findAncestorWithClass(this, Grant.class)).getPiName();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for piName tag ");
		}
	}
	
	/**
	 * Marks the enclosing Grant dirty, so its doEndTag writes the new name.
	 */
	public void setPiName(String piName) throws JspTagException
	{
		try 
		{
			 ((Grant)findAncestorWithClass(this, Grant.class)).setPiName(piName);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for piName tag ");
		}
	}
}
