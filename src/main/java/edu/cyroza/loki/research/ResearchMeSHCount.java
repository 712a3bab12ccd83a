/*
 * Prints the count held by the nearest enclosing ResearchMeSHList tag, and passes count reads and
 * writes through to that tag.
 */
package edu.cyroza.loki.research;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ResearchMeSHCount extends LokiTagLibTagSupport {

    public int doStartTag()
        throws JspException {
        // With no such ancestor the lookup gives null, and the resulting NullPointerException is
        // caught below and rethrown as a JspTagException.
        try {
            ResearchMeSHList enclosingResearchMeSHList = (ResearchMeSHList)this.findAncestorWithClass(this,ResearchMeSHList.class);
            pageContext.getOut().print(enclosingResearchMeSHList.getCount());
            return this.SKIP_BODY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing ResearchMeSHList for letter tag ");
        }
    }

    public int getCount() throws JspTagException {
        try {
            ResearchMeSHList enclosingResearchMeSHList = (ResearchMeSHList)this.findAncestorWithClass(this,ResearchMeSHList.class);
            return enclosingResearchMeSHList.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing ResearchMeSHList for letter tag ");
        }
    }
    /**
     * Writes straight into the enclosing list's count, so later readers of that tag see the new
     * value.
     */
    public void setCount(int count) throws JspTagException {
        try {
            ResearchMeSHList enclosingResearchMeSHList = (ResearchMeSHList)this.findAncestorWithClass(this,ResearchMeSHList.class);
            enclosingResearchMeSHList.setCount(count);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JspTagException("Error: Can't find enclosing ResearchMeSHList for letter tag ");
        }
    }
}
