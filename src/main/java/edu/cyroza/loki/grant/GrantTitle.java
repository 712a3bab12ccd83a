/*
 * JSP tag that prints, reads or sets the title of the nearest enclosing Grant tag. Each method
 * finds that Grant with findAncestorWithClass and delegates to it; without one, the resulting null
 * access is caught and reported as a JspTagException.
 */
package edu.cyroza.loki.grant;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 *  Reads and writes the title of the enclosing grant. Use with:  <grant:title/>
 *  <grant:title>Sample Title</grant:title> <grant:title>expr</grant:title>
 */
public class GrantTitle extends LokiTagLibTagSupport
{
	public int doStartTag() throws JspException
	{
		try
		{
			Grant grant = (Grant)findAncestorWithClass(this, Grant.class);

			// Nothing is printed while the Grant has a pending commit.
			if(!grant.commitNeeded)
			{
				// Unlike the getter, the printed title is passed through GrantPiName.htmlEncode
				// first.
				pageContext.getOut().print(GrantPiName.htmlEncode(grant.getTitle()));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for title tag ");
		}

		return SKIP_BODY;
	}

  public String getTitle() throws JspTagException
  {
    try
    {
      Grant grant = (Grant)findAncestorWithClass(this, Grant.class);
      return grant.getTitle();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Grant for title tag ");
    }
  }

  public void setTitle(String title) throws JspTagException
  {
    try
    {
      Grant grant = (Grant)findAncestorWithClass(this, Grant.class);
      grant.setTitle(title);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Grant for title tag ");
    }
  }
}
