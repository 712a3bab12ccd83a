/*
 * Tag that prints the size of the nearest enclosing ThumbnailUpload and forwards getSize and
 * setSize to it. A missing ancestor makes the call throw, and that or any write error becomes a
 * JspTagException. Because it returns SKIP_BODY, any body content of this tag is ignored.
 */
package edu.cyroza.loki.thumbnail;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag to print  size field of thumbnail
 * 
 */
public class ThumbnailUploadSize extends LokiTagLibTagSupport {

       /** 
     * Retrieves the size attribute of the ThumbnailUpload object
     * and prints it to the JspWriter associated with the current page / ServletResponse. 
     */  
    public int doStartTag() throws JspException {
        try {
                   ThumbnailUpload tag = (ThumbnailUpload) findAncestorWithClass(this, ThumbnailUpload.class);
                   // Prints the int, so an unset or unloaded size shows as 0.
                   pageContext.getOut().print( tag.getSize());
            } catch (Exception e) {
                   e.printStackTrace();
                   throw new JspTagException("Error: Can't find enclosing Thumbnail for size tag ");
            }
                return SKIP_BODY;
    } 

    public int getSize() throws JspTagException {
    	try {
	        return ((ThumbnailUpload) findAncestorWithClass(this, ThumbnailUpload.class)).getSize();
                } catch(Exception e) {
                    e.printStackTrace();
                  throw new JspTagException("Error: Can't find enclosing Thumbnail for size tag ");
            }
    }

    /**
     * Goes through the parent's setter, which raises commitNeeded so that the parent's doEndTag
     * writes the size back to the database.
     */
    public void setSize(int v) throws JspTagException {
    	try {
	        ((ThumbnailUpload) findAncestorWithClass(this, ThumbnailUpload.class)).setSize(v);
                } catch(Exception e) {
                    e.printStackTrace();
                  throw new JspTagException("Error: Can't find enclosing Thumbnail for size tag ");
            }
    }

    
}
