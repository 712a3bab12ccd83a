/*
 * Provides a JSP tag that reports the count of the current row of the nearest enclosing
 * MeSHTermList. That list replaces its count on each body pass, so each use inside the loop shows
 * the value for the row being rendered.
 */
package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MeSHTermCount extends LokiTagLibTagSupport
{
 public int doStartTag() throws JspException
 {
     try
     {
         // With no enclosing list the cast yields null and the call below throws, which is
         // reported as a JspTagException.
         MeSHTermList list = (MeSHTermList)findAncestorWithClass(this,MeSHTermList.class);
         pageContext.getOut().print(list.getCount());
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeshTerm for count tag ");
     }
     return SKIP_BODY;
 }
 public int getCount() throws JspTagException
 {
     try
     {
         MeSHTermList list = (MeSHTermList)findAncestorWithClass(this,MeSHTermList.class);
         return list.getCount();
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeshTerm for count tag ");
     }
 }
 /**
  * Writes into the enclosing list's count, which the list overwrites when it moves to its next
  * row.
  */
 public void setCount(int count) throws JspTagException
 {
     try
     {
         MeSHTermList list = (MeSHTermList)findAncestorWithClass(this,MeSHTermList.class);
         list.setCount(count);
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeshTerm for count tag ");
     }
}
}
