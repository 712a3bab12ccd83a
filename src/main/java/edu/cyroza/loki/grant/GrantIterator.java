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
A <I>grant iterator</I> element iterates over all {@link Grant grant} instances, 
ordered by award number. The award number of the current instance is available 
to enclosed grant elements.
@see Grant
@see GrantAwardNumber
 */

public class GrantIterator extends LokiTagLibBodyTagSupport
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
	 * Static, so it borrows a fresh instance only for a connection and frees it on both paths.
	 * Returns the row count as text, 0 if no row comes back.
	 */
	public static String grantCount() throws JspTagException
	{
		int resultValue = 0;
		GrantIterator gi = new GrantIterator();
		try
		{
			PreparedStatement ps = gi.getConnection().prepareStatement("SELECT count(*) from loki.grant");
			ResultSet rs1 = ps.executeQuery();
			if (rs1.next())
			{
				int i = 1;
				resultValue = rs1.getInt(i++);
			}
			ps.close();
			gi.freeConnection();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			// Disconnect from the database
			gi.freeConnection();
			throw new JspTagException("Error: JDBC error generating Grant iterator");
		}
		return ""+resultValue;
	}
	
	public int doStartTag() throws JspException
	{
		
		// Main tag logic
		try
		{
			int i = 1;
			// Ordered by award number so enclosed Grant tags visit rows in a stable order.
			rs  = getConnection().prepareStatement("SELECT award_number from loki.grant where 1=1 order by award_number").executeQuery();
			if (rs.next())
			{
				i = 1;
				this.awardNumber = rs.getString(i++);
				// The var attribute holds the 1-based row position: 1 for the first grant, 2 for
				// the second.
				pageContext.setAttribute(this.var, ++rsCount);
			}
			else return SKIP_BODY;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			// Disconnect from the database
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Grant iterator");
		}

		// The body is rendered directly without buffering, once per grant.
		return EVAL_BODY_INCLUDE;
	}

	/**
	Perform any body of the tag, and then establish another grant award number as
	iterator body parameter, and re-evaluate body until no more grant award number
	objects.
	@exception javax.servlet.jsp.JspTagException if the result set cannot be read
	@return EVAL_BODY_AGAIN if another grant award number object is available,
		SKIP_BODY otherwise
	*/
	public int doAfterBody() throws JspTagException
	{
		// Set up bean with next element
		try
		{
			// Each pass advances the shared result set; enclosed Grant tags read the new award
			// number through getAwardNumber.
			if(rs.next())
			{
				int i = 1;
				this.awardNumber = rs.getString(i++);
				pageContext.setAttribute(this.var, ++rsCount);
				return EVAL_BODY_AGAIN;
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			// Disconnect from the database
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across Grant");
		}

		// Reset service state for this instance
		clearServiceState();
		// The connection is released here only after the last row, or in the error path above.
		freeConnection();
		return SKIP_BODY;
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
