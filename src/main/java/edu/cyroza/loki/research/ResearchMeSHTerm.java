/*
 * Child tag of ResearchMeSHList that prints the current term of the nearest enclosing list and
 * forwards get and set calls to it. Every failure, including the lack of an enclosing list,
 * becomes a JspTagException.
 */
package edu.cyroza.loki.research;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Class ResearchMeSHTerm
 */
public class ResearchMeSHTerm extends LokiTagLibTagSupport {

    public ResearchMeSHTerm() {
        super();
    }

    public int doStartTag() throws JspException {
        try {
            // With no enclosing list, parent is null and the following call throws
            // NullPointerException, which the catch below turns into JspTagException.
            ResearchMeSHList parent = (ResearchMeSHList) findAncestorWithClass(this,ResearchMeSHList.class);
            JspWriter out = pageContext.getOut();
            out.print(parent.getTerm());
            // The term is printed directly, so this tag's body is never evaluated.
            return SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing ResearchMeSHList for letter tag ");
        }
    }

    /**
     * Gets  the property value
     */
    public String getTerm() throws JspTagException {
        try {
            ResearchMeSHList parent = (ResearchMeSHList) findAncestorWithClass(this,ResearchMeSHList.class);
            return parent.getTerm();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing ResearchMeSHList for letter tag ");
        }
    }

    /**
     * Sets the  property value
     */
    public void setTerm(String term) throws JspTagException {
        try {
            ResearchMeSHList parent = (ResearchMeSHList) findAncestorWithClass(this,ResearchMeSHList.class);
            // Overwrites the parent's current term only until the parent loads its next row.
            parent.setTerm(term);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing ResearchMeSHList for letter tag ");
        }
    }

}
