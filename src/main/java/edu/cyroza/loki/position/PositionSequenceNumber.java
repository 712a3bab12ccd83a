/*
 * Exposes the sequence number of the nearest enclosing Position tag as printed output and as a
 * property, passing each read and write on to that Position.
 */
package edu.cyroza.loki.position;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PositionSequenceNumber extends LokiTagLibTagSupport {
  public PositionSequenceNumber() {
  }

  public int doStartTag() throws JspException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      if (!ancestorPosition.commitNeeded) {
        // The number is printed only while the Position is not dirty; without an enclosing
        // Position, a JspTagException is thrown.
        pageContext.getOut().print(ancestorPosition.getSequenceNumber());
      }
      return SKIP_BODY;
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for sequenceNumber tag ");
    }
  }


  public int getSequenceNumber() throws JspTagException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      return ancestorPosition.getSequenceNumber();
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for sequenceNumber tag ");
    }
  }

  /**
   * Position.setSequenceNumber leaves commitNeeded alone, so this only changes which row the
   * Position's lookup or later update targets.
   */
  public void setSequenceNumber(int s) throws JspTagException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      ancestorPosition.setSequenceNumber(s);
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for sequenceNumber tag ");
    }
  }
}
