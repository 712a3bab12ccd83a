/*
 * Child tag of Publication that shows or changes the citation of the nearest enclosing Publication
 * handler. Without a citation attribute it prints that citation HTML-escaped. With one, the
 * container calls setCitation before doStartTag; that forwards the value and marks the parent
 * dirty, so nothing is printed and the parent stores the value at its end tag. Any failure,
 * including the NullPointerException when no Publication encloses the tag, becomes a
 * JspTagException.
 */
package edu.cyroza.loki.publication;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PublicationCitation extends LokiTagLibTagSupport{

    /**
     * Escapes the five HTML-special characters so the citation prints as text. Null in gives null
     * out. Example: "A&B <x>" becomes "A&amp;B &lt;x&gt;".
     */
    private static String htmlEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    
    public int doStartTag () throws JspException { 
        try{
                Publication  publication = (  Publication  ) findAncestorWithClass
	     (this, Publication.class) ;
	    
              // commitNeeded is read directly from the field; it is true once a new citation is
              // pending.
              if ( !publication.commitNeeded ){
                pageContext.getOut().print(htmlEncode(publication.getCitation()));
              }
            
               // The tag has no body to evaluate.
               return SKIP_BODY;
        
            }catch( Exception e){
                   e.printStackTrace();
                   throw new JspTagException("Error: Can't find enclosing Publication for citation tag ");
            }
            
           }
    
     public String getCitation( )throws JspTagException{
         
         try{
              Publication  publication = (  Publication  ) findAncestorWithClass
	     (this, Publication.class);
              return publication.getCitation();
         
    
   
    
         }catch(Exception  e){
              e.printStackTrace();
               throw new JspTagException("Error: Can't find enclosing Publication for citation tag ");
}
}
         /**
          * Forwards the value to the parent at once, so the parent's doEndTag stores it, not this
          * tag.
          */
         public void setCitation(String citation)throws JspTagException{
      
        try{
             Publication  publication = (  Publication  ) findAncestorWithClass
	    (this, Publication.class); 
            publication.setCitation(citation );
           
     }
     catch(Exception  e){
           e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Publication for citation tag ");
     }
             
      }
}
