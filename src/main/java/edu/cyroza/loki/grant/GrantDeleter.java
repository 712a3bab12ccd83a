package edu.cyroza.loki.grant;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
A <I>grant deleter</I> element deletes {@link Grant grant} instances from the database.
<BR>The awardNumber attribute selects the grant to delete. If no award number 
is given, nothing is deleted.
@see Grant
 */

public class GrantDeleter extends LokiTagLibBodyTagSupport
{
	/** The grant award number */
	String awardNumber = null;
	/** The grant start date */
	Date startDate = null;
	/** The grant end date */
	Date endDate = null;
	/** The grant title */
	String title = null;
	/** The grant abstract */
	String abstr = null;
	/** The granting agency */
	String agency = null;
	/** The primary investigator */
	String piName = null;
	/** Is this a pending grant? */
	boolean pending = false;
	
	/** Is this grant current? */
	boolean current = false;
	Vector<LokiTagLibTagSupport> parentEntities	= new Vector<LokiTagLibTagSupport>();
	ResultSet rs	= null;
	String var = null;
	int rsCount = 0;

	/**
	 * Deletes in doStartTag and skips the body, so nothing inside the tag is ever rendered.
	 */
	public int doStartTag() throws JspException
	{

		if (this.awardNumber == null) return SKIP_BODY;

		// Main tag logic
		try
		{
			int i = 1;
			// The 1=1 lets the optional clause be added with " and"; the other fields never filter
			// the delete.
			PreparedStatement ps = getConnection().prepareStatement("DELETE from loki.grant where 1=1"+(this.awardNumber==null?"":" and award_number = ?"));
			if (this.awardNumber!=null) ps.setString(i++, this.awardNumber);
			ps.execute();
			return SKIP_BODY;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			// Disconnect from the database
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Grant deleter");
		}
	}

	/**
	 * Clears the award number so a reused instance does not delete the same grant on its next use.
	 */
	public int doEndTag() throws JspException
	{

		// Reset service state for this instance
		clearServiceState();
		return super.doEndTag();
	}

	private void clearServiceState()
	{
		this.awardNumber = null;
		this.parentEntities = new Vector<LokiTagLibTagSupport>();
		this.rs = null;
		this.var = null;
		this.rsCount = 0;
	}

	public String getVar()
	{
		return var;
	}

	public void setVar(String var)
	{
		this.var = var;
	}
	/** Identity attribute */
	public String getAwardNumber()
	{
		return awardNumber;
	}

	public void setAwardNumber(String awardNumber)
	{
		this.awardNumber = awardNumber;
	}
}
