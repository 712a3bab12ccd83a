/*
 * Prints the HTML-escaped keyword of the current row of the nearest enclosing KeywordList. getTerm
 * returns it without escaping. setTerm replaces it in the list. Each call finds the list again. A
 * missing list raises a NullPointerException, which is caught and rethrown as a JspTagException.
 */
package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class KeywordTerm extends LokiTagLibTagSupport
  {


   public int doStartTag() throws JspException {
        try{
            KeywordList parent = (KeywordList)findAncestorWithClass(this,KeywordList.class);
            // Keywords are stored text printed into HTML, so they pass through escapeHtml first.
            pageContext.getOut().print(escapeHtml(parent.getTerm()));
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordList for letter tag ");
        }
        return SKIP_BODY;
    }

    public String getTerm() throws JspTagException {
        try{
            KeywordList parent = (KeywordList)findAncestorWithClass(this,KeywordList.class);
            return parent.getTerm();
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordList for letter tag ");
        }
     }
    /**
     * Writes through to the enclosing list, so this tag and any other child tag read the new term
     * until the list moves to its next row.
     */
    public void setTerm(String term) throws JspTagException {
     try{
            KeywordList parent = (KeywordList)findAncestorWithClass(this,KeywordList.class);
            parent.setTerm(term);
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordList for letter tag ");
        }
     }

    /**
     * Replaces & < > " and ' with HTML entities, so "C<T>" becomes "C&lt;T&gt;". Other characters
     * are copied unchanged, and null comes back as null.
     */
    static String escapeHtml(String value) {
        if (value == null) return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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

}
