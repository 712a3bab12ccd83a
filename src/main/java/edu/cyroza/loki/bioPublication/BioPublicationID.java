/*
 * Prints, reads or changes the ID of the nearest enclosing BioPublication tag through that tag's
 * getter and setter. The parent takes the value from an enclosing Biosketch or
 * BioPublicationIterator when it starts.
 */
package edu.cyroza.loki.bioPublication;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioPublicationID extends LokiTagLibTagSupport
{

  public int doStartTag() throws JspException
  {
    // fail gracefully if you can't find the parent class
    try
    {
      BioPublication bioObj= 
      (BioPublication)findAncestorWithClass(this,BioPublication.class);

      // A missing parent throws NullPointerException here, which the catch converts. Nothing
      // prints while the parent holds an unsaved citation.
      if(!bioObj.commitNeeded)          
      {
        pageContext.getOut().print(bioObj.getID());
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPublication for ID tag ");
    }

    return SKIP_BODY;
  }

  // ------------------------------------------------- BioPublication Field Accessor Methods
  /**
   * get the ID of the enclosing BioPublication
   */
  public int getID() throws JspTagException
  {

    try
    {
      BioPublication bioObj= 
      (BioPublication)findAncestorWithClass(this,BioPublication.class);

      return bioObj.getID();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPublication for ID tag ");
    }

  }

  /**
   * set the ID of the enclosing BioPublication
   */
  public void setID(int newValue) throws JspTagException
  {

    try
    {
      BioPublication bioObj= 
      (BioPublication)findAncestorWithClass(this,BioPublication.class);

      // Leaves commitNeeded alone. The parent's doEndTag update filters on id, so a changed value
      // points that update at other rows.
      bioObj.setID(newValue);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPublication for ID tag ");
    }

  }

}
