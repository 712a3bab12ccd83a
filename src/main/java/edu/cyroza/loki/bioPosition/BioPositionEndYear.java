/*
 * Reads and writes the endYear of the enclosing BioPosition from inside its body. A missing parent
 * yields null, and the resulting exception is rethrown as a JspTagException with a fixed message.
 */
package edu.cyroza.loki.bioPosition;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioPositionEndYear extends LokiTagLibTagSupport
{
	//######################################################################
	//# service methods
	//######################################################################


	public int doStartTag () throws JspException
	{
		try
		{
			BioPosition p = (BioPosition) findAncestorWithClass(this,BioPosition.class);
			// Skipped while the parent is dirty, so once a value has been set this tag prints
			// nothing.
			if (!p.commitNeeded)
				pageContext.getOut().print(p.getEndYear());
			return SKIP_BODY;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioPosition for endYear tag ");
		}
	}



	//######################################################################
	//# getter and setter methods
	//######################################################################

	public int getEndYear () throws JspTagException
	{
		try
		{
			BioPosition p = (BioPosition) findAncestorWithClass(this,BioPosition.class);
			return p.getEndYear();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioPosition for endYear tag ");
		}
	}

	/**
	 * Goes through the parent's setter, which marks the parent dirty so that its doEndTag writes
	 * the new year to the database.
	 */
	public void setEndYear (int endYear) throws JspTagException
	{
		try
		{
			BioPosition p = (BioPosition) findAncestorWithClass(this,BioPosition.class);
			p.setEndYear(endYear);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioPosition for endYear tag ");
		}
	}


} // end of BioPositionEndYear
