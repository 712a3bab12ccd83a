/*
 * Exposes the biosketchId of the enclosing BioPosition as a tag of its own: doStartTag prints it,
 * and the accessors pass reads and writes straight to that parent. When no BioPosition encloses
 * the tag, the null ancestor makes the call fail, and the catch turns that into a JspTagException.
 */
package edu.cyroza.loki.bioPosition;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioPositionBiosketchId extends LokiTagLibTagSupport
{
	//######################################################################
	//# service methods
	//######################################################################


	public int doStartTag () throws JspException
	{
		try
		{
			BioPosition p = (BioPosition) findAncestorWithClass(this,BioPosition.class);
			// Prints nothing once a value setter has marked the parent dirty; the body is always
			// skipped.
			if (!p.commitNeeded)
				pageContext.getOut().print(p.getBiosketchId());
			return SKIP_BODY;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioPosition for biosketchId tag ");
		}
	}



	//######################################################################
	//# getter and setter methods
	//######################################################################

	public int getBiosketchId () throws JspTagException
	{
		try
		{
			BioPosition p = (BioPosition) findAncestorWithClass(this,BioPosition.class);
			return p.getBiosketchId();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioPosition for biosketchId tag ");
		}
	}

	/**
	 * The parent's setter does not mark it dirty, so this changes which row the parent's
	 * end-of-tag update targets, not a stored column.
	 */
	public void setBiosketchId (int biosketchId) throws JspTagException
	{
		try
		{
			BioPosition p = (BioPosition) findAncestorWithClass(this,BioPosition.class);
			p.setBiosketchId(biosketchId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioPosition for biosketchId tag ");
		}
	}


} // end of BioPositionBiosketchId
