/*
 * Prints the uppercased first character of the current investigator name from the nearest
 * enclosing KeywordInvestigatorList, HTML-escaped. getName returns the same single letter without
 * escaping. Each call finds the list again. Any exception inside the try becomes a
 * JspTagException.
 */
package edu.cyroza.loki.keyword;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class KeywordInvestigatorInitial extends LokiTagLibTagSupport
  {


   public int doStartTag() throws JspException {
        try{
            KeywordInvestigatorList parent = (KeywordInvestigatorList)findAncestorWithClass(this,KeywordInvestigatorList.class);
            // Only one character is taken, so "smith, ann" prints "S". An empty or null name
            // throws inside the try and ends in the JspTagException below.
            pageContext.getOut().print(escapeHtml(parent.getName().substring(0,1).toUpperCase()));
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordInvestigatorList for letter tag ");
        }
        return SKIP_BODY;
    }

    public String getName() throws JspTagException {
        try{
            KeywordInvestigatorList parent = (KeywordInvestigatorList)findAncestorWithClass(this,KeywordInvestigatorList.class);
            return parent.getName().substring(0,1).toUpperCase();
        }catch (Exception e) {
            e.printStackTrace();
            throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing KeywordInvestigatorList for letter tag ");
        }
     }
    public void setTerm(String letter) throws JspTagException {
     }

    /**
     * Replaces each of the characters & < > " and ' with its HTML entity and copies every other
     * character unchanged. For example, "&" prints as "&amp;". Null comes back as null.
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
