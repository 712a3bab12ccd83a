/*
 * Child tag of Publication that prints the enclosing handler's sequence number, unless a citation
 * change is pending, and forwards a sequenceNumber attribute to that handler. The parent's row has
 * already been loaded or inserted when this tag runs. A new value therefore only changes which row
 * the parent's end-tag update targets. Errors, including the lack of an enclosing Publication,
 * become a JspTagException.
 */
package edu.cyroza.loki.publication;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PublicationSequenceNumber extends LokiTagLibTagSupport{
    
    public int doStartTag () throws JspException { 
        try{
                Publication  publication = (  Publication  ) findAncestorWithClass
	     (this, Publication.class) ;
	    
              // Prints nothing while commitNeeded is set on the parent.
              if ( !publication.commitNeeded ){
                pageContext.getOut().print(publication.getSequenceNumber());
              }
            
               return SKIP_BODY;
        
            }catch( Exception e){
                   e.printStackTrace();
                   throw new JspTagException("Error: Can't find enclosing Publication for sequenceNumber tag ");
            }
            
           }
    
     public int getSequenceNumber( )throws JspTagException{
         
         try{
              Publication  publication = (  Publication  ) findAncestorWithClass
	     (this, Publication.class);
              return publication.getSequenceNumber();
         
    
   
    
         }catch(Exception  e){
              e.printStackTrace();
               throw new JspTagException("Error: Can't find enclosing Publication for sequenceNumber tag ");
}
}
         public void setSequenceNumber(int sequenceNumber)throws JspTagException{
      
        try{
             Publication  publication = (  Publication  ) findAncestorWithClass
	    (this, Publication.class); 
            // Takes effect in the parent's doEndTag update, not in its earlier lookup.
            publication.setSequenceNumber(sequenceNumber );
           
     }
     catch(Exception  e){
           e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Publication for sequenceNumber tag ");
     }
             
      }
}
