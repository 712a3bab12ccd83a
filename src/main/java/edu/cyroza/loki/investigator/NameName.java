/*
 * Tag that prints the name the nearest enclosing NameList is currently on. Its name property reads
 * and writes that NameList's name instead of its own. The ancestor is looked up on each call, and
 * any failure is printed and rethrown as a JspTagException.
 */
package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <b> Loki tag class </b>
 *  
 *  Prints the current name of the enclosing NameList
 */
public class NameName extends  LokiTagLibTagSupport
{
	public int doStartTag() throws JspException
	{
		try
		{
			NameList nameList = (NameList) findAncestorWithClass(
				this, 
				NameList.class);
			
			pageContext.getOut().print(nameList.getName());
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing NameList for letter tag ");
		}
		
		return SKIP_BODY;
	}

	public String getName() throws JspTagException
	{
		try
		{
			return ((NameList) findAncestorWithClass(
				this, 
				NameList.class)).getName();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing NameList for letter tag ");
		}
	}

	/**
	 * The value holds only until NameList moves to its next row, which overwrites its name.
	 */
	public void setName( String s ) throws JspTagException
	{
		try
		{
			((NameList)findAncestorWithClass(
				this, 
				NameList.class)).setName(s);
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing NameList for letter tag ");
		}
	}
}
