/*
 * Exposes the biosketchId of the nearest enclosing BioPublication tag, either printed into the
 * page or read and written through the parent's accessors. The parent fills that value in its
 * doStartTag from an enclosing Biosketch or BioPublicationIterator, so these calls see it only
 * after the parent has started.
 */
package edu.cyroza.loki.bioPublication;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioPublicationBiosketchId extends LokiTagLibTagSupport
{

  public int doStartTag() throws JspException
  {
    // fail gracefully if you can't find the parent class
    try
    {
      BioPublication bioObj= 
      (BioPublication)findAncestorWithClass(this,BioPublication.class);

      // The parent sets commitNeeded when setCitation is called and clears it in its doEndTag.
      // Until then no id is printed.
      if(!bioObj.commitNeeded)          
      {
        pageContext.getOut().print(bioObj.getBiosketchId());
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPublication for biosketchId tag ");
    }

    return SKIP_BODY;
  }

  // ------------------------------------------------- BioPublication Field Accessor Methods
  /**
   * get the biosketchId of the enclosing BioPublication
   */
  public int getBiosketchId() throws JspTagException
  {

    try
    {
      BioPublication bioObj= 
      (BioPublication)findAncestorWithClass(this,BioPublication.class);

      return bioObj.getBiosketchId();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPublication for biosketchId tag ");
    }

  }

  /**
   * set the biosketchId of the enclosing BioPublication
   */
  public void setBiosketchId(int newValue) throws JspTagException
  {

    try
    {
      BioPublication bioObj= 
      (BioPublication)findAncestorWithClass(this,BioPublication.class);

      // This changes a key, not the citation, and leaves commitNeeded untouched. The parent's
      // doEndTag update then matches rows on the new biosketch_id.
      bioObj.setBiosketchId(newValue);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPublication for biosketchId tag ");
    }

  }

}
