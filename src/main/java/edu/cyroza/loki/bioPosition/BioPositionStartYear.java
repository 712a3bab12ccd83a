/*
 * Prints or changes the start year of the nearest enclosing BioPosition tag through that tag's own
 * getter and setter. Each method looks the ancestor up again instead of caching it, and a missing
 * ancestor ends as a JspTagException.
 */
package edu.cyroza.loki.bioPosition;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioPositionStartYear extends LokiTagLibTagSupport
{

  public int doStartTag() throws JspException
  {
    // fail gracefully if you can't find the parent class
    try
    {
      edu.cyroza.loki.bioPosition.BioPosition bioObj= 
      (edu.cyroza.loki.bioPosition.BioPosition)findAncestorWithClass(this,edu.cyroza.loki.bioPosition.BioPosition.class);

      // When findAncestorWithClass finds no BioPosition it returns null, so this line throws
      // NullPointerException, which the catch turns into the JspTagException. Output is skipped
      // while the parent's commitNeeded flag is set.
      if(!bioObj.commitNeeded)          
      {
        // An int prints as plain digits, so no HTML escaping is needed here.
        pageContext.getOut().print(bioObj.getStartYear());
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPosition for startYear tag ");
    }

    return SKIP_BODY;
  }

  // ------------------------------------------------- BioPosition Field Accessor Methods
  /**
   * get the startYear of the enclosing BioPosition
   */
  public int getStartYear() throws JspTagException
  {

    try
    {
      edu.cyroza.loki.bioPosition.BioPosition bioObj= 
      (edu.cyroza.loki.bioPosition.BioPosition)findAncestorWithClass(this,edu.cyroza.loki.bioPosition.BioPosition.class);

      // Unlike doStartTag this ignores commitNeeded, so the value comes back even when printing
      // would be skipped.
      return bioObj.getStartYear();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPosition for startYear tag ");
    }

  }

  /**
   * set the startYear of the enclosing BioPosition
   */
  public void setStartYear(int newValue) throws JspTagException
  {

    try
    {
      edu.cyroza.loki.bioPosition.BioPosition bioObj= 
      (edu.cyroza.loki.bioPosition.BioPosition)findAncestorWithClass(this,edu.cyroza.loki.bioPosition.BioPosition.class);

      bioObj.setStartYear(newValue);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPosition for startYear tag ");
    }

  }

}
