package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <b> Loki tag class </b>
 *  
 *  Prints the ID of the current entry of the enclosing NameList
 */
public class NameID extends  LokiTagLibTagSupport
{
	public int doStartTag() throws JspException
	{
		try
		{
			NameList nameList = (NameList) findAncestorWithClass(
				this, 
				NameList.class);
			
			// Prints the ID of the row the enclosing NameList is currently on. With no enclosing
			// NameList, nameList is null, and the NullPointerException is reported as the
			// JspTagException below.
			pageContext.getOut().print(nameList.getID());
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing NameList for letter tag ");
		}
		
		return SKIP_BODY;
	}

	public int getID() throws JspTagException
	{
		try
		{
			return ((NameList) findAncestorWithClass(
				this, 
				NameList.class)).getID();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing NameList for letter tag ");
		}
	}

	/**
	 * Writes through to the enclosing NameList, changing the ID seen by sibling tags until the
	 * next row is read.
	 */
	public void setID( int ID ) throws JspTagException
	{
		try
		{
			((NameList)findAncestorWithClass(
				this, 
				NameList.class)).setID(ID);
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing NameList for letter tag ");
		}
	}
}
