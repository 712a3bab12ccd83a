/*
 * Exposes the start year of the nearest enclosing Position tag as printed output and as a
 * property, passing each read and write on to that Position.
 */
package edu.cyroza.loki.position;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PositionStartYear extends LokiTagLibTagSupport {
  public PositionStartYear() {
  }

  public int doStartTag() throws JspException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      if (!ancestorPosition.commitNeeded) {
        // Printed as a plain int, so a row stored without a start year shows 0. Output is skipped
        // while the Position is dirty.
        pageContext.getOut().print(ancestorPosition.getStartYear());
      }
      return SKIP_BODY;
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for startYear tag ");
    }
  }


  public int getStartYear() throws JspTagException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      return ancestorPosition.getStartYear();
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for startYear tag ");
    }
  }

  /**
   * Passing the value on sets the Position's commitNeeded, so the new year is saved when the
   * Position tag ends. With no enclosing Position, a JspTagException is thrown.
   */
  public void setStartYear(int s) throws JspTagException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      ancestorPosition.setStartYear(s);
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for startYear tag ");
    }
  }
}
