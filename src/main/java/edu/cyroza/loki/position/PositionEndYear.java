/*
 * Exposes the end year of the nearest enclosing Position tag as printed output and as a property,
 * passing each read and write on to that Position.
 */
package edu.cyroza.loki.position;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PositionEndYear extends LokiTagLibTagSupport {
  public PositionEndYear() {
  }

  public int doStartTag() throws JspException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      // Printed as a plain int, so a row stored without an end year shows 0. Output is skipped
      // while the Position is dirty.
      if (!ancestorPosition.commitNeeded) {
        pageContext.getOut().print(ancestorPosition.getEndYear());
      }
      return SKIP_BODY;
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for endYear tag ");
    }
  }


  public int getEndYear() throws JspTagException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      return ancestorPosition.getEndYear();
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for endYear tag ");
    }
  }

  /**
   * Passing the value on sets the Position's commitNeeded, so the new year is saved when the
   * Position tag ends. With no enclosing Position, a JspTagException is thrown.
   */
  public void setEndYear(int e) throws JspTagException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      ancestorPosition.setEndYear(e);
    } catch (Exception e1) {
      e1.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for endYear tag ");
    }
  }
}
