/*
 * Tag handler for the start year of the nearest enclosing BioHonor tag: doStartTag prints the year
 * unless the ancestor has a commit pending, and the getter and setter delegate to that ancestor.
 */
package edu.cyroza.loki.bioHonor;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioHonorStartYear extends LokiTagLibTagSupport {
   
    public int doStartTag() throws JspException {
        try {
            BioHonor enclosingEntity = (BioHonor)findAncestorWithClass
                (this, BioHonor.class);
            // When commitNeeded is set, the tag prints nothing at all, not even an empty value.
            if (!enclosingEntity.commitNeeded) {
         	   pageContext.getOut().print(enclosingEntity.getStartYear());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new JspTagException
                ("Error: Can't find enclosing BioHonor for startYear tag ");
        }
        return SKIP_BODY;
    }
  
   public int getStartYear() throws JspTagException {
     int r = 0;
     try {
       BioHonor enclosingEntity =    (BioHonor)findAncestorWithClass
            (this, BioHonor.class);
       r = enclosingEntity.getStartYear();
     } catch (Exception ex) {
       ex.printStackTrace();
       throw new JspTagException
         ("Error: Can't find enclosing BioHonor for startYear tag ");
     }
     return r;
   }

   /**
    * Each call searches the tag tree again; with no BioHonor ancestor, the null dereference is
    * caught and reported as a JspTagException.
    */
   public void setStartYear(int startYear) throws JspTagException {
      try {
	BioHonor enclosingEntity =    (BioHonor)findAncestorWithClass
          (this, BioHonor.class);
	enclosingEntity.setStartYear(startYear);
      } catch (Exception ex) {
	ex.printStackTrace();
	throw new JspTagException
          ("Error: Can't find enclosing BioHonor for startYear tag ");
      }
   }
      
}
