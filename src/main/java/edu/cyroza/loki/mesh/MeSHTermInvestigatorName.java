/*
 * Provides a JSP tag that prints, HTML-escaped, the "last, first" name of the current row of the
 * enclosing MeSHTermInvestigatorList. getName returns the name without escaping, and setTerm
 * writes its argument into the list's current name, which the list replaces on its next row.
 */
package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MeSHTermInvestigatorName extends LokiTagLibTagSupport
{
 public int doStartTag() throws JspException
 {
     try
     {
         // With no enclosing list the cast yields null and the call below throws, which is
         // reported as a JspTagException.
         MeSHTermInvestigatorList list = (MeSHTermInvestigatorList)findAncestorWithClass(this,MeSHTermInvestigatorList.class);
         // A null name passes through htmlEncode as null and is printed by JspWriter as the text
         // "null".
         pageContext.getOut().print(htmlEncode(list.getName()));
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeSHTermInvestigatorList for letter tag ");
     }
     return SKIP_BODY;
 }
 public String getName() throws JspTagException
 {
     try
     {
         MeSHTermInvestigatorList list = (MeSHTermInvestigatorList)findAncestorWithClass(this,MeSHTermInvestigatorList.class);
         return list.getName();
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeSHTermInvestigatorList for letter tag ");
     }
 }
 public void setTerm(String name) throws JspTagException
 {
     try
     {
     MeSHTermInvestigatorList list = (MeSHTermInvestigatorList)findAncestorWithClass(this,MeSHTermInvestigatorList.class);
         list.setName(name);
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeSHTermInvestigatorList for letter tag ");
     }
}

 /**
  * Escapes the five HTML-special characters, so "O'Neil" becomes "O&#39;Neil". A null input is
  * returned as null.
  */
 private static String htmlEncode(String text)
 {
     if(text == null)
         return null;
     // A name such as O'Neil grows by four characters here, because its apostrophe becomes the
     // five-character "&#39;".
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
