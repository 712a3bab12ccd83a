package edu.cyroza.loki.guestPassword;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 *  Iterates over the hawkIds in the loki.guest_password table. To use:
 *
 *  <guestPasswordIterator var="...">
 *    <guestPasswordHawkId/>[...]
 *  </guestPasswordIterator >
 *
 *  The running row count is stored in the page attribute named by var.
 */
public class GuestPasswordIterator extends LokiTagLibBodyTagSupport
{
	String hawkId = null;
	String password = null;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
	ResultSet rs = null;
	String var = null;
	int rsCount = 0;

	/**
	 * Returns the number of rows in the loki.guest_password table as a string.
	 */
	public static String guestPasswordCount() throws JspTagException
	{
		int count = 0;

		GuestPasswordIterator iterator = new GuestPasswordIterator();

		try
		{
			PreparedStatement statement = iterator.getConnection().prepareStatement("SELECT count(*) from loki.guest_password");
			ResultSet rs = statement.executeQuery();
			if (rs.next())
			{
				count = rs.getInt(1);
			}

			statement.close();
			iterator.freeConnection();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			iterator.freeConnection();
			throw new JspTagException("Error: JDBC error generating GuestPassword iterator");
		}

		return "" + count;
	}

	public int doStartTag() throws JspException
	{

		try
		{
			PreparedStatement statement = getConnection().prepareStatement("SELECT hawk_id from loki.guest_password where 1=1" +
					" order by hawk_id");

			rs = statement.executeQuery();
			
			// Save the value associated with the current guest password in this
			// iteration.
			if (rs.next())
			{
				hawkId = rs.getString(1);
				pageContext.setAttribute(var, ++rsCount);
			}
			else
			{
				// No rows, so skip the body entirely.
				return SKIP_BODY;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating GuestPassword iterator");
		}

		return EVAL_BODY_INCLUDE;
	}

  /**
   * This method is called after the JSP engine finished processing the body content of
   * the tag.  If this method returns IterationTag.EVAL_BODY_AGAIN, the
   * body will be reevaluated.
   * <p>
   * If this is the end of the iteration, return SKIP_BODY. Otherwise, grab
   * the next hawkId and return EVAL_BODY_AGAIN to reevaluate the body.
   */
  public int doAfterBody() throws JspTagException
  {
    try
    {
	    // If there are no more rows, then we've reached the end of
      // the iteration and should exit the tag.  Otherwise, retrieve
      // the value from the database and continue.
      if (rs.next())
      {
        hawkId = rs.getString(1);
        pageContext.setAttribute(var, ++rsCount);
        return EVAL_BODY_AGAIN;
      }
    }
    catch (SQLException e) 
    {
      e.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error iterating across GuestPassword");
    }

    clearServiceState();
    freeConnection();

    return SKIP_BODY;
  }

  private void clearServiceState()
  {
    hawkId = null;
    parentEntities = new Vector<LokiTagLibTagSupport>();
		rs = null;
		var = null;
		rsCount = 0;
  }

  public String getVar() { return var; }
  public void setVar(String v) { var = v; }

  public String getHawkId() { return hawkId; }
  public void setHawkId(String id) { hawkId = id; }
}
