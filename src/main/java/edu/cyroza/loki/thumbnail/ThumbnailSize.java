package edu.cyroza.loki.thumbnail;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 *  Thumbnail.size
 *  Renders all or part of the size field in the current iterator position
 */
public class ThumbnailSize extends LokiTagLibTagSupport
{
  /** 
   * Write an integer value
   * 
   */
  public int doStartTag() throws JspException
  {
    // A missing enclosing Thumbnail makes tn null; the dereference throws and is reported as a
    // JspTagException. Nothing is printed while an update is pending.
    try
    {
            // Get the enclosing Thumbnail object
            Thumbnail tn = (Thumbnail)findAncestorWithClass(this, Thumbnail.class);
            if(!tn.commitNeeded) pageContext.getOut().print(tn.getSize());

      // Skip the body of this tag, as there will never be a non-Tag
      // body for this class.
      return SKIP_BODY;
    }
    catch(Exception e)
    {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Thumbnail for size tag ");
    }
  }

  /** 
   * Return an integer value
   *
   * @return the int size
   */
  public int getSize() throws JspTagException
  {
    int size;
    try
    {
        // Get the enclosing Thumbnail object to work with, 
        //  threw an error if there isn't one
        Thumbnail tn = (Thumbnail)findAncestorWithClass(this, Thumbnail.class);
        // Returns the size even while an update is pending, unlike doStartTag.
        size = tn.getSize();
    }
    catch(Exception e)
    {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Thumbnail for size tag ");
    }
    return size;
  }


  /** 
   * Assign an integer value
   * 
   * @param sizeref the int size
   */
  public void setSize(int sizeref) throws JspTagException
  {
    try
    {
        // Get the enclosing Thumbnail object
        //  threw an error if there isn't one
        Thumbnail tn = (Thumbnail)findAncestorWithClass(this, Thumbnail.class);
        // Marks the enclosing Thumbnail for update, so its doEndTag rewrites the whole row.
        tn.setSize(sizeref);
    }
    catch(Exception e)
    {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Thumbnail for size tag ");
    }
  }

} // end class

/* end class */
