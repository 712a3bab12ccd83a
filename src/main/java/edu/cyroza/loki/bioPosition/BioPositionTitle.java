package edu.cyroza.loki.bioPosition;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Prints, reads or sets the title on the nearest enclosing BioPosition tag.
 */
public class BioPositionTitle extends LokiTagLibTagSupport
{

  public int doStartTag() throws JspException
  {
    // fail gracefully if you can't find the parent class
    try
    {
      edu.cyroza.loki.bioPosition.BioPosition bioObj= 
      (edu.cyroza.loki.bioPosition.BioPosition)findAncestorWithClass(this,edu.cyroza.loki.bioPosition.BioPosition.class);

      // Output is suppressed while the enclosing BioPosition has a pending change.
      if(!bioObj.commitNeeded)          
      {
        // The title is escaped before writing. A null title stays null, and JspWriter prints it as
        // the text "null".
        pageContext.getOut().print(escapeHtml(bioObj.getTitle()));
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPosition for title tag ");
    }

    return SKIP_BODY;
  }

  /**
   * Replaces the five characters that are special in HTML text and quoted attributes. For example,
   * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null in gives null out; other characters pass
   * through.
   */
  private static String escapeHtml(String s)
  {
    if(s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch(c)
      {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // ------------------------------------------------- BioPosition Field Accessor Methods
  /**
   * get the title of the enclosing BioPosition
   */
  public String getTitle() throws JspTagException
  {

    try
    {
      edu.cyroza.loki.bioPosition.BioPosition bioObj= 
      (edu.cyroza.loki.bioPosition.BioPosition)findAncestorWithClass(this,edu.cyroza.loki.bioPosition.BioPosition.class);

      return bioObj.getTitle();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPosition for title tag ");
    }

  }

  /**
   * set the title of the enclosing BioPosition
   */
  public void setTitle(String newValue) throws JspTagException
  {

    try
    {
      edu.cyroza.loki.bioPosition.BioPosition bioObj= 
      (edu.cyroza.loki.bioPosition.BioPosition)findAncestorWithClass(this,edu.cyroza.loki.bioPosition.BioPosition.class);

      bioObj.setTitle(newValue);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPosition for title tag ");
    }

  }

}
