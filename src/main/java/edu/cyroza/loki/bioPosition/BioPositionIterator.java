/*
 * Walks the loki.bio_position rows that match an optional id and biosketch_id, and runs its body
 * once per row. Each row's key is exposed to nested tags such as BioPosition. The key comes from
 * an enclosing Biosketch when present, otherwise from tag attributes, and a zero value drops that
 * condition from the query. doStartTag runs the query and loads the first row, and doAfterBody
 * advances the shared ResultSet. Two static helpers count a biosketch's positions without any tag
 * context.
 */
package edu.cyroza.loki.bioPosition;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.biosketch.Biosketch;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioPositionIterator extends LokiTagLibBodyTagSupport
{
	//######################################################################
	//# declarations of this class's fields
	//######################################################################


	int ID = 0;
	int sequenceNumber = 0;
	int biosketchId = 0;
	int startYear = 0;
	int endYear = 0;
	String title = null;
	String institution = null;
	String department = null;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	ResultSet rs = null;
	String var = null;
	/**
	 * Counts the rows delivered so far. It is stored under the var page attribute, so the first
	 * pass sees 1.
	 */
	int rsCount = 0;


	//######################################################################
	//# service methods
	//######################################################################


   public static String bioPositionCountByBiosketch (String id,String biosketchId) throws JspTagException {
    // Borrows a connection through a throwaway instance and frees it on both the success and the
    // SQL error path. Both arguments must parse as integers; otherwise parseInt throws
    // NumberFormatException, which the SQLException handler does not catch.
    int count=0;
    BioPositionIterator temp = new BioPositionIterator();
    try {
      PreparedStatement getStatement = temp.getConnection().prepareStatement(
			"SELECT count(*) from loki." + "bio_position" +
			" where 1=1" +
			" and id = ?" +
			" and biosketch_id = ?"
			);
			getStatement.setInt(1,Integer.parseInt(id));
			getStatement.setInt(2,Integer.parseInt(biosketchId));
      ResultSet rs = getStatement.executeQuery();
      if (rs.next()) {
    		count = rs.getInt(1);
			}
			getStatement.close();
			temp.freeConnection();
			return ""+count;
		}
		catch (SQLException e) {
    	e.printStackTrace();
			temp.freeConnection();
			throw new JspTagException("Error: JDBC error generating BioPosition iterator");
		}
	}

	/**
	 * True when the count string is anything other than 0; for example, 2 positions give true.
	 */
	public static Boolean biosketchHasBioPosition (String id,String biosketchId) throws JspTagException {
		String count = bioPositionCountByBiosketch(id,biosketchId);
		return (!(count.equals("0")));
	}



	public int doStartTag () throws JspException
	{
		Biosketch parentBiosketch;


		parentBiosketch = (Biosketch) findAncestorWithClass(this,Biosketch.class);
		if (parentBiosketch != null) parentEntities.addElement(parentBiosketch);
		if (parentBiosketch != null)
		{
			ID = parentBiosketch.getID();
			biosketchId = parentBiosketch.getBiosketchId();
		}

		try {
				int parameterIndex =1;
				// Filters are added only for nonzero keys, and the parameter index advances with
				// each one. With ID 5 and biosketchId 0, the query has one placeholder, bound to
				// 5.
				PreparedStatement stmt= getConnection().prepareStatement(
					"SELECT id, sequence_number, biosketch_id from loki." +
					"bio_position" +
					" where 1=1"+
       				((ID == 0) ? "" : " and id = ?" ) +
					((biosketchId == 0) ? "" : " and biosketch_id = ?" ) +
					" order by id,sequence_number,biosketch_id" );
        if ( ID != 0 )  {
          stmt.setInt(parameterIndex++, ID );
				}
        if ( biosketchId != 0 )  {
          stmt.setInt(parameterIndex++, biosketchId );
				}

				rs = stmt.executeQuery();
				if (rs.next())
				{
					ID = rs.getInt(1);
					sequenceNumber = rs.getInt(2);
					biosketchId = rs.getInt(3);
					// rsCount is incremented before it is stored, which makes the counter 1-based.
					pageContext.setAttribute(var, Integer.valueOf(++rsCount));
					return EVAL_BODY_INCLUDE;
				}
				else
				{
					// With no rows the body never runs, so doAfterBody is not called.
					clearServiceState();
					return SKIP_BODY;
				}
			} // end of try
		catch (SQLException e) {
    	e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating BioPosition iterator");
		} // end of try-catch
	}

	public int doAfterBody() throws JspTagException
	{
		try
		{
			// Example: rows with sequence numbers 1 and 2 give a first pass with count 1 and a
			// second pass with count 2, and then SKIP_BODY is returned here.
			if (rs.next())
			{
				ID = rs.getInt(1);
				sequenceNumber = rs.getInt(2);
				biosketchId = rs.getInt(3);
				pageContext.setAttribute(var, Integer.valueOf(++rsCount));
				return EVAL_BODY_AGAIN;
			}
			else
			{
				// State is cleared and the connection released only after the last row has been
				// read.
				clearServiceState();
				freeConnection();
				return SKIP_BODY;
			} // end of else
		}
		catch (SQLException e) {
    	e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across BioPosition");
		} // end of try-catch
	}


	//######################################################################
	//# getter and setter methods
	//######################################################################

	public String getVar ()
	{
		return var;
	}

	public void setVar (String var)
	{
		this.var = var;
	}

	public int getID ()
	{
		return ID;
	}

	public void setID (int ID)
	{
		this.ID = ID;
	}

	public int getBiosketchId ()
	{
		return biosketchId;
	}

	public void setBiosketchId (int biosketchId)
	{
		this.biosketchId = biosketchId;
	}

	public int getSequenceNumber ()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber (int sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}



	//######################################################################
	//# other methods
	//######################################################################


	private void clearServiceState()
	{
		ID = 0;
		sequenceNumber = 0;
		biosketchId = 0;
		parentEntities = new Vector<LokiTagLibTagSupport>();
		rs = null;
		var = null;
		rsCount = 0;
	}


} // end of BioPositionIterator
