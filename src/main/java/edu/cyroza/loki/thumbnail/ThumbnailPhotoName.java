package edu.cyroza.loki.thumbnail;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 *  Thumbnail.photoName
 *  Renders all or part of the photoName field in the current iterator position
 */
public class ThumbnailPhotoName extends LokiTagLibTagSupport
{
  /** 
   * Write a file name for the main photo
   * 
   */
  public int doStartTag() throws JspException
  {
    // A missing enclosing Thumbnail makes tn null; the dereference throws and becomes a
    // JspTagException. Nothing is printed while an update is pending.
    try
    {
            // Get the enclosing Thumbnail object
            Thumbnail tn = (Thumbnail)findAncestorWithClass(this, Thumbnail.class);
            if(!tn.commitNeeded) pageContext.getOut().print(tn.getPhotoName());

      // Skip the body of this tag, as there will never be a non-Tag
      // body for this class.
      return SKIP_BODY;
    }
    catch(Exception e)
    {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Thumbnail for photoName tag ");
    }
  }

  /** 
   * Return the file name for the main photo
   *
   * @return the String photoName
   */
  public String getPhotoName() throws JspTagException
  {
    String photoName;
    try
    {
        // Get the enclosing Thumbnail object to work with, 
        //  threw an error if there isn't one
        Thumbnail tn = (Thumbnail)findAncestorWithClass(this, Thumbnail.class);
        // While the Thumbnail has an update pending, its getter returns an empty string instead of
        // the name.
        photoName = tn.getPhotoName();
    }
    catch(Exception e)
    {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Thumbnail for photoName tag ");
    }
    return photoName;
  }


  /** 
   * Assign a file name for the main photo
   * 
   * @param photonameref the String photoName
   */
  public void setPhotoName(String photonameref) throws JspTagException
  {
    try
    {
        // Get the enclosing Thumbnail object
        //  threw an error if there isn't one
        Thumbnail tn = (Thumbnail)findAncestorWithClass(this, Thumbnail.class);
        // Marks the enclosing Thumbnail for update, so its doEndTag rewrites the row.
        tn.setPhotoName(photonameref);
    }
    catch(Exception e)
    {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Thumbnail for photoName tag ");
    }
  }

} // end class

/* end class */
