/*
 * Prints the HTML-escaped name of the current row of the nearest enclosing
 * KeywordInvestigatorList. getName returns it without escaping. setTerm writes a new name into
 * that list. Each call looks the list up again. A missing list shows up as a NullPointerException,
 * which is caught and rethrown as a JspTagException.
 */
package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class KeywordInvestigatorName extends LokiTagLibTagSupport
  {


   public int doStartTag() throws JspException {
        KeywordInvestigatorList parent = null;
        try{
            parent = (KeywordInvestigatorList)findAncestorWithClass(this,KeywordInvestigatorList.class);
            // The name comes from the database and is printed into HTML, so it is escaped first.
            pageContext.getOut().print(escapeHtml(parent.getName()));
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordInvestigatorList for letter tag ");
        }
        return SKIP_BODY;
    }

    public String getName() throws JspTagException {
        try{
            KeywordInvestigatorList parent = (KeywordInvestigatorList)findAncestorWithClass(this,KeywordInvestigatorList.class);
            return parent.getName();
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordInvestigatorList for letter tag ");
        }
     }
    /**
     * Stores the given value as the enclosing list's name for the current row. doStartTag and
     * getName then read that value until the list's next row overwrites it.
     */
    public void setTerm(String name) throws JspTagException {
     try{
            KeywordInvestigatorList parent = (KeywordInvestigatorList)findAncestorWithClass(this,KeywordInvestigatorList.class);
            parent.setName(name);
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordInvestigatorList for letter tag ");
        }
     }

    /**
     * Replaces & < > " and ' with HTML entities and copies every other character as it is. For
     * example, "Smith & Jones" becomes "Smith &amp; Jones". Null comes back as null.
     */
    private static String escapeHtml(String value) {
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
