/*
 * Provides a JSP tag for the integer start date of the nearest enclosing Mentor tag: doStartTag
 * prints it as decimal text unless that Mentor's commitNeeded flag is set, and the getter and
 * setter forward to the same ancestor.
 */
package edu.cyroza.loki.mentor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MentorStartDate extends LokiTagLibTagSupport
{
 public int doStartTag() throws JspException
 {
     try
     {
      // A missing Mentor ancestor gives null, so the next line throws and the catch reports it as
      // a JspTagException.
      Mentor mentor = (Mentor)findAncestorWithClass(this,Mentor.class);
      if(!mentor.commitNeeded)
         pageContext.getOut().print(mentor.getStartDate());
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Mentor for startDate tag ");
     }
     return SKIP_BODY;
 }
 /**
  * Returns the ancestor's current value; this tag stores no copy of it.
  */
 public int getStartDate() throws JspTagException
 {
     try
     {
         Mentor mentor = (Mentor)findAncestorWithClass(this,Mentor.class);
         return mentor.getStartDate();
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Mentor for startDate tag ");
     }
 }
 
 public void setStartDate(int startDate) throws JspTagException
 {
    try
    {
        Mentor mentor = (Mentor)findAncestorWithClass(this,Mentor.class);
        mentor.setStartDate(startDate);
    }
    catch(Exception e)
    {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Mentor for startDate tag ");
    }
 }
}
