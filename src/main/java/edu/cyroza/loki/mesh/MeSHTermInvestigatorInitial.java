/*
 * Provides a JSP tag that prints the upper-cased first character of the current investigator name
 * held by the enclosing MeSHTermInvestigatorList, HTML-escaped. getName returns the same single
 * letter without escaping; setTerm has an empty body and changes nothing.
 */
package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MeSHTermInvestigatorInitial extends LokiTagLibTagSupport
{
 public int doStartTag() throws JspException
 {
     try
     {
         MeSHTermInvestigatorList list = (MeSHTermInvestigatorList)findAncestorWithClass(this,MeSHTermInvestigatorList.class);
         // For the name "smith, ann" this prints "S". An empty name makes substring(0,1) throw
         // StringIndexOutOfBoundsException and a null name throws NullPointerException; both
         // surface as the JspTagException below.
         pageContext.getOut().print(htmlEncode(list.getName().substring(0,1).toUpperCase()));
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
         return list.getName().substring(0,1).toUpperCase();
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeSHTermInvestigatorList for letter tag ");
     }
 }
 public void setTerm(String letter) throws JspTagException
 {
}

 /**
  * Escapes the five HTML-special characters, so "&" becomes "&amp;". A null input is returned as
  * null.
  */
 private static String htmlEncode(String text)
 {
     if(text == null)
         return null;
     // From doStartTag only one character arrives here, so the result has at most six characters,
     // as when a quote becomes "&quot;".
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
