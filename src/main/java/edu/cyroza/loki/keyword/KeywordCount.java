/*
 * Prints, or exposes as a count property, the count of the current row of the nearest enclosing
 * KeywordList. Each method looks the list up again on every call. When no KeywordList encloses the
 * tag, findAncestorWithClass returns null, and the resulting NullPointerException is caught and
 * rethrown as a JspTagException.
 */
package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class KeywordCount extends LokiTagLibTagSupport
  {


   public int doStartTag() throws JspException {
        try{
            KeywordList parent = (KeywordList)findAncestorWithClass(this,KeywordList.class);
            // The value printed is the count of the row the list is on now, so it changes on each
            // pass through the list body.
            pageContext.getOut().print(parent.getCount());
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordList for count tag ");
        }
        return SKIP_BODY;
    }

    public int getCount() throws JspTagException {
        try{
            KeywordList parent = (KeywordList)findAncestorWithClass(this,KeywordList.class);
            return parent.getCount();
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordList for count tag ");
        }
     }
    /**
     * Writes through to the enclosing list, which changes the count that its other child tags see
     * for the current row.
     */
    public void setCount(int count) throws JspTagException {
        try{
            KeywordList parent = (KeywordList)findAncestorWithClass(this,KeywordList.class);
            parent.setCount(count);
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordList for count tag ");
        }
     }

}
