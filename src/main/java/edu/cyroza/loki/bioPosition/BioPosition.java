/*
 * Binds one row of loki.bio_position to a JSP tag so that nested tags can read or change its
 * fields. doStartTag takes the row key from an enclosing Biosketch and then from an enclosing
 * BioPositionIterator. It loads the row's columns into fields still at their defaults, and inserts
 * a row when none matches or when there is no key source. Setters for the year and text fields
 * mark the tag dirty; doEndTag then writes those fields back under the same key and clears every
 * field. Two static helpers turn an object into Java-serialized bytes and back.
 */
package edu.cyroza.loki.bioPosition;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.biosketch.Biosketch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class BioPosition extends LokiTagLibTagSupport
{
	//######################################################################
	//# declarations of this class's fields
	//######################################################################


	boolean commitNeeded = false;
	boolean newRecord = false;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	/**
	 * ID, biosketchId and sequenceNumber together form the row key; the select in doStartTag and
	 * the update in doEndTag both match on all three.
	 */
	int ID = 0;
	int biosketchId = 0;
	int sequenceNumber = 0;
	int startYear = 0;
	int endYear = 0;
	String title = null;
	String institution = null;
	String department = null;


	//######################################################################
	//# service methods
	//######################################################################

	public int doStartTag () throws JspException
	{
		try
		{
			Biosketch parentBiosketch;


			parentBiosketch = (Biosketch) findAncestorWithClass(this,Biosketch.class);
			if (parentBiosketch != null) parentEntities.addElement(parentBiosketch);
			if (parentBiosketch != null)
			{
				ID = parentBiosketch.getID();
				biosketchId = parentBiosketch.getBiosketchId();
			}

			// This is checked after the Biosketch, so an enclosing iterator's values replace the
			// ones just copied from the biosketch, and only the iterator supplies sequenceNumber.
			BioPositionIterator parentBioPositionIterator = (BioPositionIterator) findAncestorWithClass( this, BioPositionIterator.class );
			if (parentBioPositionIterator != null)
			{
				ID = parentBioPositionIterator.getID();
				sequenceNumber = parentBioPositionIterator.getSequenceNumber();
				biosketchId = parentBioPositionIterator.getBiosketchId();
			}

			// A key source exists when either ancestor was found or sequenceNumber was set as a
			// tag attribute; otherwise a fresh row is created.
			if (parentBioPositionIterator != null ||
				parentBiosketch != null ||
				sequenceNumber != 0)
			{
				boolean recordFound = false;	// no object to retrieve yet

				PreparedStatement getStatement = getConnection().prepareStatement(
					"select start_year,end_year,title,institution,department from loki." + "bio_position"+
					" where id = ?" +
					" and biosketch_id = ?" +
					" and sequence_number = ?");
				getStatement.setInt(1,ID);
				getStatement.setInt(2,biosketchId);
				getStatement.setInt(3,sequenceNumber);
				ResultSet rs = getStatement.executeQuery();

				while (rs.next())
				{
					recordFound = true;	// object to retrieve was found
					// Columns fill only fields still at 0 or null, so values set by attributes
					// before doStartTag win over stored ones. Those setters also set commitNeeded,
					// so doEndTag stores them.
					if (startYear == 0)
						startYear = rs.getInt(1);
					if (endYear == 0)
						endYear = rs.getInt(2);
					if (title == null)
						title = rs.getString(3);
					if (institution == null)
						institution = rs.getString(4);
					if (department == null)
						department = rs.getString(5);
				}
				getStatement.close();

				// With a key but no matching row, the current field values are inserted as a new
				// row.
				if (!recordFound) insertEntity();
			}
			else
			{
				// insertEntity replaces this value with its own computed sequence number before
				// the insert.
				sequenceNumber = Sequence.generateID();
				System.out.println("generating new BioPosition "+sequenceNumber);
				insertEntity();
			}
			return EVAL_BODY_INCLUDE;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error retrieving sequenceNumber "+sequenceNumber);
		}
	}

	public int doEndTag () throws JspException
	{
		try
		{
			// update database
			if (commitNeeded)
			{
				// Only a dirty tag is written; a tag whose fields were only read leaves the row
				// unchanged.
				PreparedStatement updateStatement = getConnection().prepareStatement(
					"update loki." + "bio_position"+
					" set start_year = ?, end_year = ?, title = ?, institution = ?, department = ?" +
					" where id = ?" +
					" and biosketch_id = ?" +
					" and sequence_number = ?");
				updateStatement.setInt(1,startYear);
				updateStatement.setInt(2,endYear);
				updateStatement.setString(3,title);
				updateStatement.setString(4,institution);
				updateStatement.setString(5,department);
				updateStatement.setInt(6,ID);
				updateStatement.setInt(7,biosketchId);
				updateStatement.setInt(8,sequenceNumber);
				updateStatement.executeUpdate();
				updateStatement.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}

		// Resets every field so a reused handler does not start with this row's key or values.
		clearServiceState();
		return super.doEndTag();
	}


	//######################################################################
	//# accesslevel methods
	//######################################################################

   public void insertEntity() throws JspException
   {
		try {
		  // Starts at 1. The HAVING clause drops the null max when this id and biosketch_id have
		  // no rows yet, so the loop does not run and 1 is kept. Example: existing numbers 1, 2
		  // and 3 give a max of 3 and a new number of 4.
		  sequenceNumber = 1;

		  PreparedStatement sequenceNumberStatement = getConnection().prepareStatement(
				"select max(sequence_number) from loki.bio_position " +
				"where true  and id = ?  and biosketch_id = ?  having max(sequence_number) is not null;"  );
		  sequenceNumberStatement.setInt(1, ID );
		  sequenceNumberStatement.setInt(2, biosketchId );
		  ResultSet sequenceNumberRS = sequenceNumberStatement.executeQuery();
		  while ( sequenceNumberRS.next() ) {
			 sequenceNumber = 1+sequenceNumberRS.getInt(1);
		  } // while sequenceNumberRS.next()
		  sequenceNumberStatement.close();

			// Null text fields are stored as empty strings, and the fields keep the empty string
			// afterwards.
			if (title == null) title = "";
			if (institution == null) institution = "";
			if (department == null) department = "";

			PreparedStatement insertStatement = getConnection().prepareStatement("insert into loki.bio_position(id,biosketch_id,sequence_number,start_year,end_year,title,institution,department) values (?,?,?,?,?,?,?,?)");
			insertStatement.setInt(1,ID);
			insertStatement.setInt(2,biosketchId);
			insertStatement.setInt(3,sequenceNumber);
			insertStatement.setInt(4,startYear);
			insertStatement.setInt(5,endYear);
			insertStatement.setString(6,title);
			insertStatement.setString(7,institution);
			insertStatement.setString(8,department);
			insertStatement.executeUpdate();
			insertStatement.close();
		}

		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
   }


	//######################################################################
	//# getter and setter methods
	//######################################################################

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

	public int getStartYear ()
	{
		return startYear;
	}

	/**
	 * Each value setter (this one and those for endYear, title, institution and department) sets
	 * commitNeeded, which makes doEndTag issue an update; the key setters do not set it.
	 */
	public void setStartYear (int startYear)
	{
		this.startYear = startYear;
		commitNeeded = true;
	}

	public int getEndYear ()
	{
		return endYear;
	}

	public void setEndYear (int endYear)
	{
		this.endYear = endYear;
		commitNeeded = true;
	}

	/**
	 * Once any value setter has run, this returns an empty string instead of the title.
	 */
	public String getTitle ()
	{
		if (commitNeeded)
			return "";
		else
		return title;
	}

	public void setTitle (String title)
	{
		this.title = title;
		commitNeeded = true;
	}

	public String getInstitution ()
	{
		if (commitNeeded)
			return "";
		else
		return institution;
	}

	public void setInstitution (String institution)
	{
		this.institution = institution;
		commitNeeded = true;
	}

	public String getDepartment ()
	{
		if (commitNeeded)
			return "";
		else
		return department;
	}

	public void setDepartment (String department)
	{
		this.department = department;
		commitNeeded = true;
	}


	//######################################################################
	//# other methods
	//######################################################################


	private void clearServiceState()
	{
		ID = 0;
		biosketchId = 0;
		sequenceNumber = 0;
		startYear = 0;
		endYear = 0;
		title = null;
		institution = null;
		department = null;

		newRecord = false;
		commitNeeded = false;
		parentEntities = new Vector<LokiTagLibTagSupport>();
	}


	/**
	 * Writes obj with Java object serialization. The stream is closed before toByteArray so that
	 * buffered bytes are included. A non-serializable obj raises an IOException, which is rethrown
	 * as a JspException with the same message.
	 */
	public static byte[] getBytes(Object obj) throws JspException
	{
		try{
	      ByteArrayOutputStream bos = new ByteArrayOutputStream();
	      ObjectOutputStream oos = new ObjectOutputStream(bos);
	      oos.writeObject(obj);
	      oos.flush();
	      oos.close();
	      bos.close();
	      return bos.toByteArray();
	    }
	    catch(IOException e) {
			throw new JspException(e.getMessage());
		}
	}


	/**
	 * Reverses getBytes. Bytes not produced by object serialization raise IOException, and a class
	 * missing at runtime raises ClassNotFoundException.
	 */
	public static Object getObject (byte[] buff) throws IOException, ClassNotFoundException
	{
		ObjectInputStream ois = new ObjectInputStream (new ByteArrayInputStream(buff));
		return ois.readObject();
	}


} // end of BioPosition
