/*
 * Tag that prints the key of the nearest enclosing ThumbnailUpload and forwards getID and setID to
 * it. With no such ancestor the cast result is null and the call throws, and every exception,
 * including write errors, is rethrown as a JspTagException.
 */
package edu.cyroza.loki.thumbnail;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag to print  ID field of thumbnail
 * 
 */
public class ThumbnailUploadID extends LokiTagLibTagSupport {
    
    public int doStartTag() throws JspException {
         try {
            ThumbnailUpload tag = (ThumbnailUpload) findAncestorWithClass(this, ThumbnailUpload.class);
            // Prints the ID that the parent has at this point, which is the key it resolved or
            // generated in its doStartTag.
            pageContext.getOut().print( tag.getID() );
           } catch (Exception e) {
               e.printStackTrace();
                       throw new JspTagException("Error: Can't find enclosing Thumbnail for ID tag ");
            }
            return SKIP_BODY;        
                       
    }

    public int getID() throws JspTagException {
        try {
            return ((ThumbnailUpload) findAncestorWithClass(this, ThumbnailUpload.class)).getID();
            } catch(Exception e) {
                e.printStackTrace();
              throw new JspTagException("Error: Can't find enclosing Thumbnail for ID tag ");
        }
      }

    /**
     * The parent's setID does not raise commitNeeded, so a new key alone causes no UPDATE.
     */
    public void setID(int v) throws JspTagException {
        try {
            ((ThumbnailUpload) findAncestorWithClass(this, ThumbnailUpload.class)).setID(v);
            } catch(Exception e) {
                e.printStackTrace();
              throw new JspTagException("Error: Can't find enclosing Thumbnail for ID tag ");
        }
      }

}
