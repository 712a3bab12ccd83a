package edu.cyroza.loki.guestPassword;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 *  Reads and writes the hawkId of the enclosing Guest Password record.
 *  <p>
 *  Its getters and setters must be used within the body of a
 *  <code>GuestPassword</code> tag.
 *  </p>
 *
 *  <em>Parent Tag:</em>
 *  <ul>
 *   <li><code>{@link edu.cyroza.loki.guestPassword.GuestPassword}</code>
 *  </ul>
 */

public class GuestPasswordHawkId extends LokiTagLibTagSupport
{
  public int doStartTag() throws JspException 
  {
    try 
    {
      GuestPassword guestPassword = (GuestPassword) findAncestorWithClass(this, GuestPassword.class);

      // Nothing is printed while an update is pending, since the value is not yet
      // in the database.
      if(!guestPassword.commitNeeded)
        pageContext.getOut().print(guestPassword.getHawkId());
      }
    catch (Exception e) 
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing GuestPassword for hawkId tag ");
    }
   
    return SKIP_BODY;
  }
  
  public String getHawkId() throws JspTagException {
    try 
    {
      GuestPassword guestPassword = (GuestPassword) findAncestorWithClass(this, GuestPassword.class);
      return guestPassword.getHawkId();
    }
    catch (Exception e) 
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing GuestPassword for hawkId tag ");
    }
  }
  
  public void setHawkId(String hawkId) throws JspTagException 
  {
    try 
    {
      GuestPassword guestPassword = (GuestPassword) findAncestorWithClass(this, GuestPassword.class);
      guestPassword.setHawkId(hawkId);
    }
    catch (Exception e) 
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing GuestPassword for hawkId tag ");
    }
  }
}
