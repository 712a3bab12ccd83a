/*
 * Tag handler that reads and writes the id of the nearest enclosing BioHonor tag: doStartTag
 * prints it into the page, while getID and setID pass the value through to that ancestor.
 */
package edu.cyroza.loki.bioHonor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioHonorID extends LokiTagLibTagSupport {
   
    public int doStartTag() throws JspException {
        try {
            // With no enclosing BioHonor, enclosingEntity is null, so the dereference below throws
            // and the catch turns that into a JspTagException.
            BioHonor enclosingEntity = (BioHonor)findAncestorWithClass
                (this, BioHonor.class);
            // While the ancestor has a commit pending, nothing is written to the page.
            if (!enclosingEntity.commitNeeded) {
         	   pageContext.getOut().print(enclosingEntity.getID());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new JspTagException
                ("Error: Can't find enclosing BioHonor for ID tag ");
        }
        return SKIP_BODY;
    }
  
   public int getID() throws JspTagException {
     int r = 0;
     try {
       BioHonor enclosingEntity =    (BioHonor)findAncestorWithClass
            (this, BioHonor.class);
       r = enclosingEntity.getID();
     } catch (Exception ex) {
       ex.printStackTrace();
       throw new JspTagException
         ("Error: Can't find enclosing BioHonor for ID tag ");
     }
     return r;
   }

   /**
    * Writes through to the ancestor; this tag keeps no copy of the id.
    */
   public void setID(int ID) throws JspTagException {
      try {
	BioHonor enclosingEntity =    (BioHonor)findAncestorWithClass
          (this, BioHonor.class);
	enclosingEntity.setID(ID);
      } catch (Exception ex) {
	ex.printStackTrace();
	throw new JspTagException
          ("Error: Can't find enclosing BioHonor for ID tag ");
      }
   }
      
}
