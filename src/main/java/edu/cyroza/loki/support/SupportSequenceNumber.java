package edu.cyroza.loki.support;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 *  Support.sequenceNumber
 *  Renders all or part of the sequenceNumber field in the current iterator position
 */
public class SupportSequenceNumber extends LokiTagLibTagSupport {


  /**
    * Write the sequence number of the enclosing support.
    * 
    */
  @Override
  public int doStartTag() throws JspException {
    // If no Support encloses this tag, sup is null and the dereference throws; the catch reports
    // it as a JspTagException.
    try { 
      Support sup = (Support)findAncestorWithClass(this, Support.class);
      // Prints nothing while the enclosing Support has commitNeeded set. Otherwise the int is
      // printed in decimal.
      if (!sup.commitNeeded) pageContext.getOut().print(sup.getSequenceNumber());

    } catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Support for sequenceNumber tag ");
    }

    return SKIP_BODY;
  }


  /**
    * Return the sequence number of the enclosing support.
    *
    * @return the int sequenceNumber
    */
  public int getSequenceNumber() throws JspTagException {

    int sequenceNumberData;

    try {
        Support sup = (Support)findAncestorWithClass(this, Support.class);
        sequenceNumberData = sup.getSequenceNumber();

    } catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Support for sequenceNumber tag ");
    }

    return sequenceNumberData;
  }


  /**
    * Assign the sequence number of the enclosing support.
    * 
    * @param sequenceNumber the int sequenceNumber
    */
  public void setSequenceNumber(int  sequenceNumber) throws JspTagException {

    try { 
      Support sup = (Support)findAncestorWithClass(this, Support.class);
      // The value lands on the enclosing Support, not on this tag, so it affects every sibling
      // field tag.
      sup.setSequenceNumber(sequenceNumber);

    } catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Support for sequenceNumber tag ");
    }

  }


}


/* end class */
