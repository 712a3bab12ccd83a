/*
 * Prints the first name of the enclosing Delegate tag, HTML-escaped, and passes the firstName
 * attribute through to that tag. Output is skipped while the Delegate has pending changes, which
 * is also when its getter would return "". Any exception, including a missing Delegate ancestor or
 * a writer error, becomes a JspTagException.
 */
package edu.cyroza.loki.delegate;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/** Tag handler for firstName */
public class DelegateFirstName extends LokiTagLibTagSupport {
   public int doStartTag() throws JspException {
      try {
         Delegate dele=(Delegate) findAncestorWithClass(this, Delegate.class);

         // With no Delegate ancestor, dele is null and this throws, which the catch reports.
         if (!dele.commitNeeded) {
            pageContext.getOut().print(escapeHtml(dele.getFirstName()));
         }
      } catch (Exception e) {   
          e.printStackTrace();
          throw new JspTagException("Error: Can't find enclosing Delegate for firstName tag ");  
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
    * Returns "" rather than the new name while the enclosing Delegate has pending changes.
    */
   public String getFirstName() throws JspTagException {
      try {
         return ((Delegate)findAncestorWithClass(this, Delegate.class)).getFirstName();
      } catch (Exception e) {   
          e.printStackTrace();
          throw new JspTagException("Error: Can't find enclosing Delegate for firstName tag "); 
      }
   }

   /**
    * Calling this sets commitNeeded on the enclosing Delegate, so its end tag writes all three
    * names back.
    */
   public void setFirstName(String s) throws JspTagException {
      try {
         ((Delegate)findAncestorWithClass(this, Delegate.class)).setFirstName(s);
      } catch (Exception e) {   
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing Delegate for firstName tag ");  
      }
   }
}
