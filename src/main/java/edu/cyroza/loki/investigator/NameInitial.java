/*
 * Tag that prints the upper-cased first character of the name the nearest enclosing NameList is
 * on, and returns the same value from getInitial. The ancestor is looked up on each call, and any
 * failure is printed and rethrown as a JspTagException.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <b> Loki tag class </b>
 *  
 *  Prints the upper-cased initial of the current name of the enclosing NameList
 */
public class NameInitial extends  LokiTagLibTagSupport
{
  /*---------------------------------------------------------------
   * Business Methods
   *-------------------------------------------------------------*/
  public int doStartTag() throws JspException
  {
    try
    {
      NameList nameList = (NameList) findAncestorWithClass(
        this, 
        NameList.class);
      
      // For a current name of "smith, john", substring(0,1) gives "s" and the output is "S". An
      // empty name, a null name or a missing NameList throws here and lands in the catch below.
      pageContext.getOut().print(nameList.getName().substring(0,1).toUpperCase());
    }
    catch( Exception e )
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing NameList for letter tag ");
    }
    
    return SKIP_BODY;
  }

  /*---------------------------------------------------------------
   * Accessor Methods
   *-------------------------------------------------------------*/
  public String getInitial() throws JspTagException
  {
    try
    {
      return ((NameList) findAncestorWithClass(
        this, 
        NameList.class)).getName().substring(0,1).toUpperCase();
    }
    catch( Exception e )
    {
      e.printStackTrace();
      throw new JspTagException("Error: Can't find enclosing NameList for letter tag ");
    }
  }
  
  /**
   * Accepts the term attribute and discards it, so setting it has no effect.
   */
  public void setTerm( String s ) throws JspTagException
  {}
}
