/*
 * JSP tag that deletes the loki.guest_password row matching its hawkId attribute when the tag
 * starts, then skips its body. The delete runs only when hawkId is set. In doEndTag,
 * clearServiceState resets hawkId, var and the other fields, so a reused tag instance does not
 * keep the previous hawkId.
 */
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
 *  Deletes GuestPasswords from the loki.guest_password table. If a hawkId is set,
 *  only that record is deleted; otherwise nothing is deleted. To use:
 *
 *  <guestPasswordDeleter hawkId="..."/>
 *
 *  The body of the tag is skipped.
 */
public class GuestPasswordDeleter extends LokiTagLibBodyTagSupport
{
	String hawkId = null;
	String password = null;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
	ResultSet rs = null;
	String var = null;
	int rsCount = 0;
	
	public int doStartTag() throws JspException
	{

		// arg numbers the JDBC parameters from 1 as they are bound.
		int arg = 1;
		// Returning early when hawkId is null means the statement below always carries the hawk_id
		// condition.
		if (hawkId == null) return SKIP_BODY;
		try
		{
			PreparedStatement statement = getConnection().prepareStatement("DELETE from loki.guest_password where 1=1" +
					(hawkId==null?"":" and hawk_id = ?"));

			if (hawkId != null)
			{
				statement.setString(arg++,hawkId);
			}

			// The delete succeeds whether it matches one row, several rows or none.
			statement.execute();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating GuestPassword deleter");
		}

		return SKIP_BODY;
	}

  public int doEndTag() throws JspException
  {
    clearServiceState();
    return super.doEndTag();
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
