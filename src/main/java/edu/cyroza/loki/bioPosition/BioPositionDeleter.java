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

/**
 * Deletes bio_position rows, then renumbers the later rows so that sequence numbers stay
 * contiguous.
 */
public class BioPositionDeleter extends LokiTagLibBodyTagSupport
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
	int rsCount = 0;


	//######################################################################
	//# service methods
	//######################################################################

	public int doStartTag () throws JspException
	{
		//how this works: delete row, then update existing siblings 
		
		//get Sequence_number, parent's id and parent's biosketch_id



		Biosketch parentBiosketch;
		// An enclosing Biosketch supplies id and biosketch_id, and its values replace any set
		// through attributes.
		parentBiosketch = (Biosketch) findAncestorWithClass(this,Biosketch.class);
		if (parentBiosketch != null) parentEntities.addElement(parentBiosketch);
		if (parentBiosketch != null)
		{
			ID = parentBiosketch.getID();
			biosketchId = parentBiosketch.getBiosketchId();
		}
		// With no biosketch and no key there is nothing to delete.
		if (ID == 0 && sequenceNumber == 0 && biosketchId == 0) return SKIP_BODY;

		// Each key that is 0 is left out of the WHERE clause, so a biosketch with no
		// sequenceNumber deletes all of its rows.
		try {
				int parameterIndex =1;
				PreparedStatement stmt = getConnection().prepareStatement(
					"DELETE from loki." +
					"bio_position" +
					" where 1=1"+
					((ID == 0) ? "" : " and id = ?" ) +
					((sequenceNumber == 0) ? "" : " and sequence_number = ?" ) +
					((biosketchId == 0) ? "" : " and biosketch_id = ?" )
				);
				// Placeholders are bound in the same order their clauses were appended, so these
				// blocks must follow the SQL order.
				if ( ID != 0 )  {
					stmt.setInt(parameterIndex++, ID );
				}
				if ( sequenceNumber != 0 )  {
					stmt.setInt(parameterIndex++, sequenceNumber );
				}
				if ( biosketchId != 0 )  {
					stmt.setInt(parameterIndex++, biosketchId );
				}

				stmt.execute();

				//shift the following siblings down to close the gap left by the deleted row

				parameterIndex =1;
				// The delete must run first. For example, after deleting row 2 of rows 1 to 4,
				// rows 3 and 4 become 2 and 3. Shifting first would make row 3 into 2, and the
				// delete would then remove it too.
				PreparedStatement updateStmt = getConnection().prepareStatement(
					"update loki." +
					"bio_position" +
					" set sequence_number = sequence_number - 1 " +
					" where 1=1"+
					((ID == 0) ? "" : " and id = ?" ) +
					" and sequence_number > ?"+
					((biosketchId == 0) ? "" : " and biosketch_id = ?" )
				);
				if ( ID != 0 )  {
					updateStmt.setInt(parameterIndex++, ID );
				}
				// The sequence_number condition is always present here, so it is always bound,
				// even when it is 0.
				updateStmt.setInt(parameterIndex++, sequenceNumber );
				if ( biosketchId != 0 )  {
					updateStmt.setInt(parameterIndex++, biosketchId );
				}

				updateStmt.execute();

				return SKIP_BODY;
			} // end of try
		catch (SQLException e) {
    	e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating BioPosition deleter");
		} // end of try-catch

	}

	public int doEndTag () throws JspException
	{
		clearServiceState();
		return super.doEndTag();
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


} // end of BioPositionDeleter
