/*
 * Prints, reads or changes the citation held by the nearest enclosing BioPublication tag. Printing
 * escapes HTML. Setting the value marks the parent for a database update when its tag ends.
 */
package edu.cyroza.loki.bioPublication;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioPublicationCitation extends LokiTagLibTagSupport
{

  public int doStartTag() throws JspException
  {
    // fail gracefully if you can't find the parent class
    try
    {
      BioPublication bioObj= 
      (BioPublication)findAncestorWithClass(this,BioPublication.class);

      // After setCitation the parent's getCitation would return an empty string anyway. This check
      // skips the print altogether until the parent's doEndTag resets commitNeeded.
      if(!bioObj.commitNeeded)          
      {
        pageContext.getOut().print(escapeHtml(bioObj.getCitation()));
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPublication for citation tag ");
    }

    return SKIP_BODY;
  }

  /**
   * Replaces <, >, &, " and ' with entities. For example, O'Neil & Co becomes O&#39;Neil &amp; Co.
   * Null in gives null out.
   */
  private static String escapeHtml(String s)
  {
    if(s == null) return null;
    // Capacity starts at the input length and grows as entities lengthen the text: "a<b" (3 chars)
    // becomes "a&lt;b" (6 chars).
    StringBuilder sb = new StringBuilder(s.length());
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch(c)
      {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // ------------------------------------------------- BioPublication Field Accessor Methods
  /**
   * get the citation of the enclosing BioPublication
   */
  public String getCitation() throws JspTagException
  {

    try
    {
      BioPublication bioObj= 
      (BioPublication)findAncestorWithClass(this,BioPublication.class);

      // Returns the unescaped value, or "" instead of the stored citation once the parent's
      // commitNeeded is set.
      return bioObj.getCitation();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPublication for citation tag ");
    }

  }

  /**
   * set the citation of the enclosing BioPublication
   */
  public void setCitation(String newValue) throws JspTagException
  {

    try
    {
      BioPublication bioObj= 
      (BioPublication)findAncestorWithClass(this,BioPublication.class);

      // The parent stores the value and sets commitNeeded, so its doEndTag writes the citation to
      // loki.bio_publication.
      bioObj.setCitation(newValue);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing BioPublication for citation tag ");
    }

  }

}
