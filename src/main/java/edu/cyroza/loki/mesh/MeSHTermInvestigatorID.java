/*
 * Provides a JSP tag that prints, as decimal text, the ID of the current row of the nearest
 * enclosing MeSHTermInvestigatorList. The getter reads the same value and the setter overwrites it
 * until the list's next row replaces it.
 */
package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class MeSHTermInvestigatorID extends LokiTagLibTagSupport
{
 public int doStartTag() throws JspException
 {
     try
     {
         // With no enclosing list the cast yields null and the call below throws, which is
         // reported as a JspTagException.
         MeSHTermInvestigatorList list = (MeSHTermInvestigatorList)findAncestorWithClass(this,MeSHTermInvestigatorList.class);
         pageContext.getOut().print(list.getID());
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeSHTermInvestigatorList for letter tag ");
     }
     return SKIP_BODY;
 }
 public int getID() throws JspTagException
 {
     try
     {
         MeSHTermInvestigatorList list = (MeSHTermInvestigatorList)findAncestorWithClass(this,MeSHTermInvestigatorList.class);
         return list.getID();
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeSHTermInvestigatorList for letter tag ");
     }
 }
 /**
  * Changes only the list's current ID, so the change lasts until doAfterBody loads the next row.
  */
 public void setID(int ID) throws JspTagException
 {
     try
     {
         MeSHTermInvestigatorList list = (MeSHTermInvestigatorList)findAncestorWithClass(this,MeSHTermInvestigatorList.class);
         list.setID(ID);
     }
     catch(Exception e)
     {
         e.printStackTrace();
         throw new JspTagException("Error: Can't find enclosing MeSHTermInvestigatorList for letter tag ");
     }
}
}
