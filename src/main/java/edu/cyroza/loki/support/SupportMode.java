package edu.cyroza.loki.support;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 *  Support.mode
 *  Renders all or part of the mode field in the current iterator position
 */
public class SupportMode extends LokiTagLibTagSupport {


  /**
    * Write the mode used to simply identify the support in this project.
    * 
    */
  @Override
  public int doStartTag() throws JspException {
    // If no Support encloses this tag, sup is null and the dereference throws; the catch below
    // turns that into a JspTagException.
    try { 
      Support sup = (Support)findAncestorWithClass(this, Support.class);
      // Nothing is printed while the enclosing Support has commitNeeded set, so a value pending
      // update is never echoed.
      if (!sup.commitNeeded) pageContext.getOut().print(sup.getMode());

    } catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Support for mode tag ");
    }

    return SKIP_BODY;
  }


  /**
    * Return the mode used to simply identify the support in this project.
    *
    * @return the String mode
    */
  public String getMode() throws JspTagException {

    String modeData;

    try {
        Support sup = (Support)findAncestorWithClass(this, Support.class);
        modeData = sup.getMode();

    } catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Support for mode tag ");
    }

    return modeData;
  }


  /**
    * Assign a mode used to simply identify the support in this project.
    * 
    * @param mode the String mode
    */
  public void setMode(String  mode) throws JspTagException {

    try { 
      Support sup = (Support)findAncestorWithClass(this, Support.class);
      // The mode is kept on the enclosing Support; this tag holds no state of its own.
      sup.setMode(mode);

    } catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Support for mode tag ");
    }

  }


}


/* end class */
