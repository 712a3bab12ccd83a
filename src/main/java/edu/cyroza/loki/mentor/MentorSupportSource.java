/*
 * Provides a JSP tag that reads and writes the support source of the nearest enclosing Mentor tag.
 * doStartTag prints the value, HTML-escaped, only while that Mentor's commitNeeded flag is false,
 * and it always skips its own body. The getter and setter forward to the same ancestor, so every
 * call needs a Mentor around this tag.
 */
package edu.cyroza.loki.mentor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MentorSupportSource extends LokiTagLibTagSupport
{
 public int doStartTag() throws JspException
 {
     try
     {
      // With no Mentor ancestor the cast yields null, the field read throws, and the catch reports
      // a JspTagException.
      Mentor mentor = (Mentor)findAncestorWithClass(this,Mentor.class);
      // A null support source passes through htmlEncode unchanged and is printed by JspWriter as
      // the text "null".
      if(!mentor.commitNeeded)
         pageContext.getOut().print(htmlEncode(mentor.getSupportSource()));
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Mentor for supportSource tag ");
     }
     return SKIP_BODY;
 }
 public String getSupportSource() throws JspTagException
 {
     try
     {
         Mentor mentor = (Mentor)findAncestorWithClass(this,Mentor.class);
         return mentor.getSupportSource();
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Mentor for supportSource tag ");
     }
 }
 
 public void setSupportSource(String supportSource) throws JspTagException
 {
    try
    {
        Mentor mentor = (Mentor)findAncestorWithClass(this,Mentor.class);
        mentor.setSupportSource(supportSource);
    }
    catch(Exception e)
    {
        e.printStackTrace();
        throw new JspTagException("Error: Can't find enclosing Mentor for supportSource tag ");
    }
 }

 /**
  * Escapes the five HTML-special characters, so "<b>" becomes "&lt;b&gt;". A null input is
  * returned as null.
  */
 private static String htmlEncode(String text)
 {
     if(text == null)
         return null;
     // Capacity starts at the input length and grows as escapes expand the text: a quote becomes
     // six characters.
     StringBuilder sb = new StringBuilder(text.length());
     for(int i = 0; i < text.length(); i++)
     {
         char c = text.charAt(i);
         switch(c)
         {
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
}
