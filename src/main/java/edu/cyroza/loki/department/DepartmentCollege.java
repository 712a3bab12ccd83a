/*
 * Prints, reads or sets the college of the nearest enclosing Department tag, HTML-escaping the
 * value when it is printed.
 */
package edu.cyroza.loki.department;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class DepartmentCollege extends LokiTagLibTagSupport {

  public int doStartTag() throws JspException {

    try {
      // With no enclosing Department the ancestor is null, and the resulting NullPointerException
      // is caught below and turned into a JspTagException.
      Department parent = (Department) findAncestorWithClass(this,Department.class);
      // Nothing is printed once a setter has marked the parent for commit.
      if (!parent.commitNeeded) pageContext.getOut().print(escapeHtml(parent.getCollege()));
      return SKIP_BODY;
    }
    catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException ("Error: Can't find enclosing Department for college tag ");
    }

  }

  /**
   * Escapes the five HTML-special characters, so "R&D <x>" becomes "R&amp;D &lt;x&gt;". Null is
   * returned unchanged.
   */
  private static String escapeHtml(String value) {
    if (value == null) return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  /**
   * Delegates to the parent's getter, so it yields "" while the parent has an uncommitted change.
   */
  public String getCollege()
      throws JspTagException {

    try {
      return ((Department)findAncestorWithClass(this,Department.class))
          .getCollege();
    }
    catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Department for college tag ");
    }

  }

  /**
   * Setting through this tag flags the parent for commit, so the parent's end tag writes the value
   * to the database.
   */
  public void setCollege(String college)
      throws JspTagException {

    try {
      ((Department) findAncestorWithClass(this,Department.class))
          .setCollege(college);
    }
    catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Department for college tag ");
    }

  }

}
