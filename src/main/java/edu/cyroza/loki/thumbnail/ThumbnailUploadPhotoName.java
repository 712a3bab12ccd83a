/*
 * Tag that prints the photoName of the nearest enclosing ThumbnailUpload and forwards getPhotoName
 * and setPhotoName to it. A missing ancestor makes the call throw, and that or any write error
 * becomes a JspTagException. Because it returns SKIP_BODY, any body content of this tag is
 * ignored.
 */
package edu.cyroza.loki.thumbnail;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag to print  photoname field of thumbnail
 * 
 */

public class ThumbnailUploadPhotoName extends LokiTagLibTagSupport {

 
  /** 
     * Retrieves the photoName attribute of the ThumbnailUpload object
     * and prints it to the JspWriter associated with the current page / ServletResponse. 
     */  
    
     public int doStartTag() throws JspException {
        try {
                   ThumbnailUpload tag = (ThumbnailUpload) findAncestorWithClass(this, ThumbnailUpload.class);
                   // JspWriter.print writes the text "null" when the parent's photoName is null,
                   // for example when the loaded row had a null name.
                   pageContext.getOut().print( tag.getPhotoName());
            } catch (Exception e) {
                   e.printStackTrace();
                   throw new JspTagException("Error: Can't find enclosing Thumbnail for photoName tag ");
            }
                return SKIP_BODY;
    } 

    public String getPhotoName() throws JspTagException {
    	try {
	        return ((ThumbnailUpload) findAncestorWithClass(this, ThumbnailUpload.class)).getPhotoName();
                } catch(Exception e) {
                    e.printStackTrace();
                  throw new JspTagException("Error: Can't find enclosing Thumbnail for photoName tag ");
            }
    }

    /**
     * Goes through the parent's setter, which raises commitNeeded so that the parent's doEndTag
     * writes the new name to the database.
     */
    public void setPhotoName(String v) throws JspTagException {
    	try {
	        ((ThumbnailUpload) findAncestorWithClass(this, ThumbnailUpload.class)).setPhotoName(v);
                } catch(Exception e) {
                    e.printStackTrace();
                  throw new JspTagException("Error: Can't find enclosing Thumbnail for photoName tag ");
            }
    }
}
