package edu.cyroza.loki.investigator;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <b> Loki tag class </b>
 *
 *  Queries the database for the researchers whose last name starts with the
 *  given letter and iterates over their names and IDs.
 */
public class NameList extends LokiTagLibBodyTagSupport
{
	/*---------------------------------------------------------------
	 * Member Variables 
	 * -------------------------------------------------------------*/
	String letter       = null;
	String name         = null;
	int    ID           = 0;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<>();
	ResultSet rs         = null;
	String var           = null;
	int    rsCount       = 0;

	
	/***********************************************************************
	 * doStartTag 
	 *
	 *  Start the iteration through the result set
	 **********************************************************************/
   public int doStartTag() throws JspException
   {
		try
		{
		   PreparedStatement ps 
		       = getConnection().prepareStatement(
			      "select last_name || ', ' || first_name, id "
					+ "from loki.research where last_name ~ ? order by 1");
			// Builds a regular expression for the ~ match in the query. For letter "s" the pattern
			// is "^[sS].*", so last names starting with either case match. A null letter throws
			// NullPointerException here, and the SQLException catch does not handle it.
			ps.setString( 1, "^[" + letter.toLowerCase() + letter.toUpperCase() + "].*" );
			rs = ps.executeQuery();
      	// When no researcher matches, the body is skipped entirely and doAfterBody is never
      	// called.
      	if( !rs.next() ) return SKIP_BODY;
      	
      	
			name = rs.getString(1);
			ID   = rs.getInt(2);
			// var holds the 1-based position of the current row: 1 for the first row, 2 for the
			// second, and so on.
			pageContext.setAttribute( var, new Integer(++rsCount) );

			return EVAL_BODY_INCLUDE;
		}
		catch( SQLException s )
		{
			s.printStackTrace();
			// Releases the connection before rethrowing, so a failed query does not keep it.
			freeConnection();
			throw new JspTagException("Error: JDBC error generating NameList iterator");
		}
	}

	
	/***********************************************************************
	 * doAfterBody() 
	 * 
	 * Gets the next element in the result set
	 **********************************************************************/
	public int doAfterBody() throws JspTagException
	{
		try
		{
			// Fills name and ID before the body runs again; nested tags read them through the
			// getters.
			if(rs.next())
			{
				name = rs.getString(1);
				ID   = rs.getInt(2);
				pageContext.setAttribute(var, new Integer(++rsCount));
				
				return EVAL_BODY_TAG;
			}
		}
		catch( SQLException s )
		{
			s.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across NameList");
		}
		
		// Free your service state at this point, since you decide
		//	that you are not going to run the body again.
		clearServiceState();
		
		freeConnection();
		
		return SKIP_BODY;
	}
	/**
	 * Also clears letter and var, so both must be set again before the next doStartTag on this
	 * instance.
	 */
	private void clearServiceState()
	{
		letter       = null;
		name         = null;
		ID           = 0;
		parentEntities = new Vector<>();
		rs    = null;
		var   = null;
		rsCount = 0;
	}


	/***********************************************************************
	 * GET methods
	 **********************************************************************/
	public String getVar()       { return var; }
	public String getLetter()     { return letter; }
	public int    getID()         { return ID; }
	public String getName()       { return name; }
	
	/***********************************************************************
	 * SET methods
	 **********************************************************************/
	public void setVar( String s )       { var       =   s; }
	public void setLetter( String s )     { letter     =   s; }
	public void setName( String s )       { name       =   s; }
	public void setID( int i )            { ID         =   i; }
}
