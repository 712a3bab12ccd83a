/*
 * Prints, reads or sets the id of the nearest enclosing Department tag.
 */
package edu.cyroza.loki.department;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class DepartmentDeptId extends LokiTagLibTagSupport {

  public int doStartTag() throws JspException {

    try {
      Department parent = (Department) findAncestorWithClass(this,Department.class);
      // Printing is suppressed while the parent has a pending name or college change.
      if (!parent.commitNeeded) pageContext.getOut().print(parent.getDeptId());
      return SKIP_BODY;
    }
    catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException ("Error: Can't find enclosing Department for deptId tag ");
    }

  }

  /**
   * A missing Department ancestor shows up as a NullPointerException, reported as JspTagException.
   */
  public int getDeptId()
      throws JspTagException {

    try {
      return ((Department)findAncestorWithClass(this,Department.class))
          .getDeptId();
    }
    catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Department for deptId tag ");
    }

  }

  /**
   * Changes which row the parent's end-tag UPDATE targets, but does not itself set commitNeeded.
   */
  public void setDeptId(int deptId)
      throws JspTagException {

    try {
      ((Department) findAncestorWithClass(this,Department.class))
          .setDeptId(deptId);
    }
    catch (Exception e) {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Department for deptId tag ");
    }

  }

}
