/*
 * Exposes the id key of the nearest enclosing Position tag as printed output and as a property,
 * passing each read and write on to that Position.
 */
package edu.cyroza.loki.position;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PositionID extends LokiTagLibTagSupport {
  public PositionID() {
  }

  public int doStartTag() throws JspException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      // The id is printed only while the Position is not dirty; a missing Position ends in a
      // JspTagException.
      if (!ancestorPosition.commitNeeded) {
        pageContext.getOut().print(ancestorPosition.getID());
      }
      return SKIP_BODY;
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for ID tag ");
    }
  }


  public int getID() throws JspTagException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      return ancestorPosition.getID();
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for ID tag ");
    }
  }

  /**
   * Unlike the data-field setters, Position.setID leaves commitNeeded alone, so this only changes
   * which row the Position's later update targets.
   */
  public void setID(int i) throws JspTagException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      ancestorPosition.setID(i);
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for ID tag ");
    }
  }
}
