/*
 * Prints, reads or sets the name of the nearest enclosing Department tag, HTML-escaping the value
 * when it is printed.
 */
package edu.cyroza.loki.department;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class DepartmentName extends LokiTagLibTagSupport {

  public int doStartTag() throws JspException {

    try {
      // A null ancestor leads to a NullPointerException, which is converted into JspTagException
      // below.
      Department parent = (Department) findAncestorWithClass(this,Department.class);
      // Output is skipped while the parent has an uncommitted change, because its getter would
      // return "" anyway.
      if (!parent.commitNeeded) pageContext.getOut().print(escapeHtml(parent.getName()));
      return SKIP_BODY;
    }
    catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException ("Error: Can't find enclosing Department for name tag ");
    }

  }

  /**
   * Same five-character escape as the college tag, so "A&B's" becomes "A&amp;B&#39;s". Null is
   * returned as is.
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
   * Returns "" while the parent has a pending change, otherwise the loaded or inserted name.
   */
  public String getName()
      throws JspTagException {

    try {
      return ((Department)findAncestorWithClass(this,Department.class))
          .getName();
    }
    catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Department for name tag ");
    }

  }

  /**
   * Flags the parent for commit, so its end tag writes the new name with an UPDATE.
   */
  public void setName(String name)
      throws JspTagException {

    try {
      ((Department) findAncestorWithClass(this,Department.class))
          .setName(name);
    }
    catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Department for name tag ");
    }

  }

}
