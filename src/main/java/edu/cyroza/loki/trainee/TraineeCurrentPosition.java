/*
 * Tag that shows and changes the currentPosition of the nearest enclosing Trainee. Output is
 * HTML-encoded through TraineeCurrentSupport.htmlEncode and is skipped while the Trainee has
 * pending changes. Once any setter on the Trainee runs, this tag and its sibling field tags print
 * nothing for the rest of that Trainee's body. A missing ancestor or a write error becomes a
 * JspTagException.
 */
package edu.cyroza.loki.trainee;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag to print/set currentPosition field of trainee. Not printed when trainee is being edited (i.e., commitNeeded attribute of Trainee object is true).
 */
public class TraineeCurrentPosition extends LokiTagLibTagSupport {
    public int doStartTag() throws JspException {
        try {
            Trainee tag = (Trainee) findAncestorWithClass(this, Trainee.class);
            // Reads the package-private flag directly; Trainee.getCurrentPosition would also
            // return an empty string while the flag is set.
            if(!tag.commitNeeded)
                pageContext.getOut().print(TraineeCurrentSupport.htmlEncode(tag.getCurrentPosition()));
            return SKIP_BODY;
        } catch(Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Trainee for currentPosition tag ");
        }
    }

    /**
     * Returns an empty string rather than the stored value whenever the Trainee has pending
     * changes.
     */
    public String getCurrentPosition() throws JspTagException {
        try {
            return ((Trainee)findAncestorWithClass(this,Trainee.class)).getCurrentPosition();
        } catch(Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Trainee for currentPosition tag ");
        }
    }

    /**
     * The Trainee setter raises commitNeeded, so the Trainee's doEndTag writes every column and
     * later field tags in the same body stop printing.
     */
    public void setCurrentPosition(String v) throws JspTagException {
        try {
            ((Trainee)findAncestorWithClass(this,Trainee.class)).setCurrentPosition(v);
        } catch(Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Trainee for currentPosition tag ");
        }
    }
}
