/*
 * Provides a JSP tag that prints, HTML-escaped, the term of the current row of the nearest
 * enclosing MeSHTermList. A getter returns the term without escaping, and a setter overwrites the
 * list's current term until the list's next row replaces it.
 */
package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MeSHTermTerm extends LokiTagLibTagSupport
{
 public int doStartTag() throws JspException
 {
     try
     {
         // Without an enclosing MeSHTermList the cast yields null, the getTerm call throws, and
         // the catch reports a JspTagException.
         MeSHTermList list = (MeSHTermList)findAncestorWithClass(this,MeSHTermList.class);
         pageContext.getOut().print(htmlEncode(list.getTerm()));
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeSHTermList for letter tag ");
     }
     return SKIP_BODY;
 }
 public String getTerm() throws JspTagException
 {
     try
     {
         MeSHTermList list = (MeSHTermList)findAncestorWithClass(this,MeSHTermList.class);
         return list.getTerm();
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeSHTermList for letter tag ");
     }
 }
 public void setTerm(String term) throws JspTagException
 {
     try
     {
         MeSHTermList list = (MeSHTermList)findAncestorWithClass(this,MeSHTermList.class);
         list.setTerm(term);
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeSHTermList for letter tag ");
     }
}

 /**
  * Escapes the five HTML-special characters, so "a<b" becomes "a&lt;b". A null input is returned
  * as null.
  */
 private static String htmlEncode(String text)
 {
     if(text == null)
         return null;
     // Each '<' or '>' in a term adds three characters to the output and each '&' adds four.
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
