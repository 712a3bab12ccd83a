/*
 * Prints, returns and sets the department of the nearest enclosing Position tag, HTML-escaping the
 * printed text. Each method looks the Position up again. When no Position encloses the tag, the
 * null lookup result throws a NullPointerException, which the catch turns into a JspTagException.
 */
package edu.cyroza.loki.position;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PositionDepartment extends LokiTagLibTagSupport {
  public PositionDepartment() {
  }

  public int doStartTag() throws JspException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      // Nothing is printed while the Position is dirty, so a page that has just set fields prints
      // no department here.
      if (!ancestorPosition.commitNeeded) {
        pageContext.getOut().print(htmlEncode(ancestorPosition.getDepartment()));
      }
      return SKIP_BODY;
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for department tag ");
    }
  }


  public String getDepartment() throws JspTagException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      return ancestorPosition.getDepartment();
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for department tag ");
    }
  }

  /**
   * Escapes the five HTML special characters. For example, a<b & "c" becomes a&lt;b &amp;
   * &quot;c&quot;. Null is returned as is, and JspWriter.print then writes "null".
   */
  private static String htmlEncode(String s) {
    if (s == null) {
      return s;
    }
    // Capacity starts at the input length and grows as entities are appended, e.g. "R&D" (3 chars)
    // becomes "R&amp;D" (7).
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Writing through the Position's setter marks it dirty, so its doEndTag writes the new
   * department to the row.
   */
  public void setDepartment(String d) throws JspTagException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      ancestorPosition.setDepartment(d);
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for department tag ");
    }
  }
}
