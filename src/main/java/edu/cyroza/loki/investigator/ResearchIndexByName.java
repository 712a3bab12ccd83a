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
 *  Queries the database for the initial letters of the researchers' last
 *  names and iterates over each letter with its count.
 */
public class ResearchIndexByName extends LokiTagLibBodyTagSupport
{
	/*---------------------------------------------------------------
	 * Member Variables 
	 * -------------------------------------------------------------*/
	String letter       = null;
	int    count        = 0;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<>();
	ResultSet rs         = null;
	String var           = null;
	int    rsCount     = 0;

	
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
			      "select substring(last_name from 1 for 1),count(*) "
					+ "from loki.research group by 1 order by 1");
			rs = ps.executeQuery();
      	// An empty research table skips the body, and doAfterBody is never called.
      	if( !rs.next() ) return SKIP_BODY;
      	
			letter = rs.getString(1);
			count  = rs.getInt(2);
			
			// var holds the 1-based position of the current letter row, for example 2 while "B" is
			// current.
			pageContext.setAttribute( var, new Integer(++rsCount) );

			return EVAL_BODY_INCLUDE;
		}
		catch( SQLException s )
		{
			s.printStackTrace();
			// Releases the connection before rethrowing, so a failed query does not keep it.
			freeConnection();
			throw new JspTagException("Error: JDBC error generating ResearchIndexByName iterator");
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
			// Loads the next letter and count before the body runs again, for the nested Letter
			// and Count tags.
			if(rs.next())
			{
				letter = rs.getString(1);
				count = rs.getInt(2);

				pageContext.setAttribute(var, new Integer(++rsCount));
				
				return EVAL_BODY_TAG;
			}
		}
		catch( SQLException s )
		{
			s.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across ResearchIndexByName");
		}
		
		// Free your service state at this point, since you decide
		//	that you are not going to run the body again.
		clearServiceState();
		
		freeConnection();
		
		return SKIP_BODY;
	}
	/**
	 * Also clears var, so it must be set again before this instance iterates another time.
	 */
	private void clearServiceState()
	{
		letter       = null;
		count        = 0;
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
	public int    getCount()      { return count; }
	
	/***********************************************************************
	 * SET methods
	 **********************************************************************/
	public void setVar( String s )       { var       =   s; }
	public void setLetter( String s )     { letter     =   s; }
	public void setCount( int i )         { count      =   i; }
}
