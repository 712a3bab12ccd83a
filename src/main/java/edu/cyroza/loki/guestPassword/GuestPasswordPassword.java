package edu.cyroza.loki.guestPassword;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 *  Reads and writes the password of the enclosing Guest Password record.
 *
 *  <em>Parent Tags:</em>
 *  <ul>
 *   <li>{@link edu.cyroza.loki.guestPassword.GuestPassword}
 *  </ul>
 */

public class GuestPasswordPassword extends LokiTagLibTagSupport
{
  public int doStartTag() throws JspException
  {
    try
    {
      GuestPassword guestPassword = (GuestPassword)findAncestorWithClass(this,GuestPassword.class);
      // Nothing is printed while an update is pending, since the value is not yet
      // in the database.
      if(!guestPassword.commitNeeded)
        pageContext.getOut().print(guestPassword.getPassword());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing GuestPassword for password tag ");
    }

    return SKIP_BODY;
  }

  public String getPassword() throws JspTagException {
    try
    {
			GuestPassword guestPassword = (GuestPassword)findAncestorWithClass(this,GuestPassword.class);
      return guestPassword.getPassword();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing GuestPassword for password tag ");
    }
  }

  public void setPassword(String password) throws JspTagException
  {
    try
    {
      GuestPassword guestPassword = (GuestPassword)findAncestorWithClass(this,GuestPassword.class);
      guestPassword.setPassword(password);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing GuestPassword for password tag ");
    }
  }
}
