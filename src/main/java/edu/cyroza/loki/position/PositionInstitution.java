/*
 * Prints, returns and sets the institution of the nearest enclosing Position tag, HTML-escaping
 * the printed text. Each method looks the Position up again. When no Position encloses the tag,
 * the null lookup result throws a NullPointerException, which the catch turns into a
 * JspTagException.
 */
package edu.cyroza.loki.position;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PositionInstitution extends LokiTagLibTagSupport {
  public PositionInstitution() {
  }

  public int doStartTag() throws JspException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      // Output is suppressed while the Position is dirty, so after a set on the same page nothing
      // is printed here.
      if (!ancestorPosition.commitNeeded) {
        pageContext.getOut().print(htmlEncode(ancestorPosition.getInstitution()));
      }
      return SKIP_BODY;
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for institution tag ");
    }
  }


  public String getInstitution() throws JspTagException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      return ancestorPosition.getInstitution();
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for institution tag ");
    }
  }

  /**
   * Escapes the five HTML special characters. For example, O'Brien & Co becomes O&#39;Brien &amp;
   * Co. Null is returned as is.
   */
  private static String htmlEncode(String s) {
    if (s == null) {
      return s;
    }
    // The builder is sized to the input and grows as entities are appended, e.g. "A<B" (3 chars)
    // becomes "A&lt;B" (6).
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
   * Passing the value to the Position's setter marks it dirty, so the change is written when the
   * Position tag ends.
   */
  public void setInstitution(String i) throws JspTagException {
    try {
      Position ancestorPosition =
          (Position) findAncestorWithClass(this, Position.class);
      ancestorPosition.setInstitution(i);
    } catch (Exception e) {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing Position for institution tag ");
    }
  }
}
