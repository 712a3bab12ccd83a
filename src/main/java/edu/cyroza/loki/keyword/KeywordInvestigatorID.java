/*
 * Prints, or exposes as an ID property, the ID of the current row of the nearest enclosing
 * KeywordInvestigatorList. Nothing is cached; each call finds the list again. Any failure,
 * including the NullPointerException raised when no such list encloses the tag, is turned into a
 * JspTagException.
 */
package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class KeywordInvestigatorID extends LokiTagLibTagSupport
  {


   public int doStartTag() throws JspException {
        try{
            KeywordInvestigatorList parent = (KeywordInvestigatorList)findAncestorWithClass(this,KeywordInvestigatorList.class);
            // The value is an int printed as decimal text, so unlike the name tags it needs no
            // HTML escaping.
            pageContext.getOut().print(parent.getID());
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordInvestigatorList for letter tag ");
        }
        return SKIP_BODY;
    }

    public int getID() throws JspTagException {
        try{
            KeywordInvestigatorList parent = (KeywordInvestigatorList)findAncestorWithClass(this,KeywordInvestigatorList.class);
            return parent.getID();
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordInvestigatorList for letter tag ");
        }
     }
    /**
     * Writes through to the enclosing list, so later child tags in the same pass see the new ID.
     */
    public void setID(int ID) throws JspTagException {
        try{
            KeywordInvestigatorList parent = (KeywordInvestigatorList)findAncestorWithClass(this,KeywordInvestigatorList.class);
            parent.setID(ID);
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordInvestigatorList for letter tag ");
        }
     }

}
