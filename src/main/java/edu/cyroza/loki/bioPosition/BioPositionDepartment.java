package edu.cyroza.loki.bioPosition;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Child tag that prints, reads or sets the department of the nearest enclosing BioPosition.
 */
public class BioPositionDepartment extends LokiTagLibTagSupport
{
	//######################################################################
	//# service methods
	//######################################################################


	public int doStartTag () throws JspException
	{
		try
		{
			// If there is no enclosing BioPosition, p is null. The resulting NullPointerException
			// is caught below and reported as a JspTagException.
			BioPosition p = (BioPosition) findAncestorWithClass(this,BioPosition.class);
			if (!p.commitNeeded)
				pageContext.getOut().print(escapeHtml(p.getDepartment()));
			return SKIP_BODY;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioPosition for department tag ");
		}
	}

	/**
	 * The ampersand must be replaced first, or the entities added afterwards would be escaped
	 * again. For example, a<b becomes a&lt;b. Null is passed through, and JspWriter prints it as
	 * the text null.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}



	//######################################################################
	//# getter and setter methods
	//######################################################################

	public String getDepartment () throws JspTagException
	{
		try
		{
			BioPosition p = (BioPosition) findAncestorWithClass(this,BioPosition.class);
			return p.getDepartment();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioPosition for department tag ");
		}
	}

	public void setDepartment (String department) throws JspTagException
	{
		try
		{
			BioPosition p = (BioPosition) findAncestorWithClass(this,BioPosition.class);
			p.setDepartment(department);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing BioPosition for department tag ");
		}
	}


} // end of BioPositionDepartment
