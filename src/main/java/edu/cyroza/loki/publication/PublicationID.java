/*
 * Child tag of Publication that prints the enclosing handler's ID, unless a citation change is
 * pending, and forwards an ID attribute to that handler. The parent has already loaded or inserted
 * its row by the time this tag runs. A new ID therefore only changes the key used by the parent's
 * end-tag update. A missing enclosing Publication becomes a JspTagException.
 */
package edu.cyroza.loki.publication;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class PublicationID extends LokiTagLibTagSupport{
    
    public int doStartTag () throws JspException { 
        try{
                Publication  publication = (  Publication  ) findAncestorWithClass
	     (this, Publication.class) ;
	    
              // Prints nothing while the parent has a pending citation.
              if ( !publication.commitNeeded ){
                pageContext.getOut().print(publication.getID());
              }
            
               return SKIP_BODY;
        
            }catch( Exception e){
                   e.printStackTrace();
                   throw new JspTagException("Error: Can't find enclosing Publication for ID tag ");
            }
            
           }
    
     public int getID( )throws JspTagException{
         
         try{
              Publication  publication = (  Publication  ) findAncestorWithClass
	     (this, Publication.class);
              return publication.getID();
         
    
   
    
         }catch(Exception  e){
              e.printStackTrace();
               throw new JspTagException("Error: Can't find enclosing Publication for ID tag ");
}
}
         public void setID(int ID)throws JspTagException{
      
        try{
             Publication  publication = (  Publication  ) findAncestorWithClass
	    (this, Publication.class); 
            publication.setID(ID );
           
     }
     catch(Exception  e){
           e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing Publication for ID tag ");
     }
             
      }
}
