/*
 * Prints the position of the enclosing Biosketch tag, HTML-escaped, and passes the position
 * attribute through to that tag. Printing is skipped while that Biosketch has pending changes. Any
 * exception, including a missing Biosketch ancestor, becomes a JspTagException.
 */
package edu.cyroza.loki.biosketch;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/** Tag handler for position */
public class BiosketchPosition extends LokiTagLibTagSupport {
   public int doStartTag() throws JspException {
      try {
         Biosketch bs=(Biosketch) findAncestorWithClass(this, Biosketch.class);

         // With no Biosketch ancestor, bs is null and this throws, which leads to the missing
         // enclosing tag message.
         if (!bs.commitNeeded) {
            pageContext.getOut().print(escapeHtml(bs.getPosition()));
         }
      } catch (Exception e) {   
          e.printStackTrace();
          throw new JspTagException("Error: Can't find enclosing Biosketch for position tag ");  
      }

      return SKIP_BODY;
   }

   /**
    * Escapes the five HTML-special characters, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
    * Null stays null, which JspWriter.print writes as "null".
    */
   private static String escapeHtml(String s) {
      if (s == null) return null;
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
    * Reads the value from the nearest enclosing Biosketch each time; nothing is cached in this
    * tag.
    */
   public String getPosition() throws JspTagException {
      try {
         return ((Biosketch)findAncestorWithClass(this, Biosketch.class)).getPosition();
      } catch (Exception e) {   
          e.printStackTrace();
          throw new JspTagException("Error: Can't find enclosing Biosketch for position tag "); 
      }
   }

   /**
    * The value is stored on the enclosing Biosketch, which decides whether and when it is written.
    */
   public void setPosition(String s) throws JspTagException {
      try {
         ((Biosketch)findAncestorWithClass(this, Biosketch.class)).setPosition(s);
      } catch (Exception e) {   
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Biosketch for position tag ");  
      }
   }
}
