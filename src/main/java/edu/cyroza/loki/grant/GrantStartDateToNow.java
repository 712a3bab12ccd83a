/*
 * JSP tag that sets the start date of the nearest enclosing Grant tag to the current time. It does
 * this both when the tag is rendered and through its no-argument setStartDate, and getStartDate
 * reads the value back from that Grant.
 */
package edu.cyroza.loki.grant;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 *  Sets the startDate of the enclosing grant to the current time.
 *  Use with:  <grant:startDateToNow/>
 */

public class GrantStartDateToNow extends LokiTagLibTagSupport
{
	public int doStartTag() throws JspException
	{
		try
		{
			Grant grant = (Grant)findAncestorWithClass(this, Grant.class);
			grant.setStartDateToNow();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Grant for startDate tag ");
		}

		// The tag writes no output, and any body is ignored.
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
	
  /**
   * Takes no value, unlike a usual property setter; it always delegates to setStartDateToNow on
   * the Grant.
   */
  public void setStartDate() throws JspTagException
  {
    try 
		{
      Grant grant = (Grant)findAncestorWithClass(this, Grant.class);
      grant.setStartDateToNow();
    }
    catch (Exception e) 
		{
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Grant for startDate tag ");
    }
  }
}
