package edu.cyroza.loki.thumbnail;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 *  Thumbnail.ID
 *  Renders all or part of the ID field in the current iterator position
 */
public class ThumbnailID extends LokiTagLibTagSupport
{
  /** 
   * ask the parent object to write out a rendered version of its own state
  */
  public int doStartTag() throws JspException
  {
    // A missing enclosing Thumbnail makes thm null; the resulting exception is reported as a
    // JspTagException. Nothing is printed while the Thumbnail has an update pending.
    try
    {
            // Get the enclosing Thumbnail object to work with
            Thumbnail thm = (Thumbnail)findAncestorWithClass(this, Thumbnail.class);
            
      // write the member data if there's not a PutField
      // waiting to update the record
      if(!thm.commitNeeded) pageContext.getOut().print(thm.getID());

      // Skip the body of this tag, as there will never be a non-Tag
      // body for this class.
      return SKIP_BODY;
    }
    catch(Exception e)
    {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Thumbnail for ID tag ");
    }
  }

  /** 
   * Return the identifier of the enclosing Thumbnail
   *
   * @return the int ID
   */
  public int getID() throws JspTagException
  {
    int id;
    try
    {
        // Get the enclosing Thumbnail object to work with, 
        //  threw an error if there isn't one
        Thumbnail thm = (Thumbnail)findAncestorWithClass(this, Thumbnail.class);
        // Unlike doStartTag, this returns the ID even while an update is pending.
        id = thm.getID();
    }
    catch(Exception e)
    {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Thumbnail for ID tag ");
    }
    return id;
  }


  /** 
   * Assign the identifier of the enclosing Thumbnail
   * 
   * @param idref the int ID
   */
  public void setID(int idref) throws JspTagException
  {
    try
    {
        // Get the enclosing Thumbnail object
        //  threw an error if there isn't one
        Thumbnail thm = (Thumbnail)findAncestorWithClass(this, Thumbnail.class);
        // The new ID becomes the key of the parent's update in doEndTag; by itself it does not
        // mark the parent for update.
        thm.setID(idref);
    }
    catch(Exception e)
    {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Thumbnail for ID tag ");
    }
  }

} // end class

/* end class */
