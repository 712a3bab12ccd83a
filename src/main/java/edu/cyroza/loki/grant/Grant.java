package edu.cyroza.loki.grant;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Loads, creates or updates one loki.grant row keyed by award number. Setters only mark the record
 * dirty; doEndTag writes every field back in one update.
 */
public class Grant extends LokiTagLibTagSupport
{
	boolean commitNeeded = false;
	boolean newRecord = false;
	Vector<LokiTagLibTagSupport> parentEntities	= new Vector<LokiTagLibTagSupport>();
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

	public int doStartTag() throws JspException
	{
		try
		{
			// Inside a GrantIterator, the iterator's current award number replaces any awardNumber
			// attribute.
			GrantIterator gi = (GrantIterator)findAncestorWithClass(this, GrantIterator.class);

			// If embedded, pick up awardNumber from enclosing iterator tag
			if (gi != null) this.awardNumber = gi.getAwardNumber();

			// No enclosing iterator found, operate in create mode
			if (gi == null && awardNumber == null)
			{
				this.awardNumber = String.valueOf(Sequence.generateID());
				System.out.println("generating new Grant "+awardNumber);
				insertEntity();
			}
			else
			// running inside an Iterator tag, operating relative to supplied awardNumber or awardNumber from iterator
			{
				boolean found = false;
				PreparedStatement ps = getConnection().prepareStatement("select start_date,end_date,title,abstr,agency,pi_name,pending,current from loki.grant where award_number = ?");
				int i = 1;
				ps.setString(i++, awardNumber);
				ResultSet rs = ps.executeQuery();
				// If several rows share the award number, each field keeps the first value found,
				// because later rows only fill fields that are still null.
				while (rs.next())
				{
					// populate this instance if not overridden by user supplied attribute values
					if (this.startDate == null)
					{
						this.startDate = rs.getDate(1);
					}
					if (this.endDate == null)
					{
						this.endDate = rs.getDate(2);
					}
					if (this.title == null)
					{
						this.title= rs.getString(3);
					}
					if (this.abstr == null)
					{
						this.abstr= rs.getString(4);
					}
					if (this.agency == null)
					{
						this.agency= rs.getString(5);
					}
					if (this.piName == null)
					{
						this.piName= rs.getString(6);
					}
					// A boolean cannot mark "not supplied", so a true attribute is kept but a
					// false one is replaced by the stored value.
					if (this.pending == false)
					{
						this.pending= rs.getBoolean(7);
					}
					if (this.current == false)
					{
						this.current= rs.getBoolean(8);
					}
					found= true;
				}
				ps.close();
				// supplied search keys do not reference a valid instance, insert a new one
				if (!found) insertEntity();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			// Disconnect from the database
			freeConnection();
			throw new JspTagException("Error: JDBC error retrieving awardNumber "+awardNumber);
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		try
		{
			// if any field is dirty, store all fields and update
			if (commitNeeded)
			{
				// Writes all fields, not only changed ones. Dates become java.sql.Date with the
				// same milliseconds, and a null date is stored as SQL null.
				PreparedStatement ps = getConnection().prepareStatement("update loki.grant set start_date = ?, end_date = ?, title = ?, abstr = ?, agency = ?, pi_name = ?, pending = ?, current = ? where award_number = ?");
				int i = 1;
				ps.setDate(i++, this.startDate==null?null:new java.sql.Date(startDate.getTime()));
				ps.setDate(i++, this.endDate==null?null:new java.sql.Date(endDate.getTime()));
				ps.setString(i++, this.title);
				ps.setString(i++, this.abstr);
				ps.setString(i++, this.agency);
				ps.setString(i++, this.piName);
				ps.setBoolean(i++, this.pending);
				ps.setBoolean(i++, this.current);
				ps.setString(i++, this.awardNumber);
				ps.executeUpdate();
				ps.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			// Disconnect from the database
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
		// Reset service state for this instance
		clearServiceState();
		return super.doEndTag();
	}

	/**
	 * Text fields default to empty strings before the insert; dates stay null and flags stay false
	 * unless set.
	 */
	public void insertEntity() throws JspException
	{
		try
		{
			{ if (this.title == null) this.title= ""; }
			{ if (this.abstr == null) this.abstr= ""; }
			{ if (this.agency == null) this.agency= ""; }
			{ if (this.piName == null) this.piName= ""; }
			PreparedStatement ps = getConnection().prepareStatement("insert into loki.grant(award_number,start_date,end_date,title,abstr,agency,pi_name,pending,current) values (?,?,?,?,?,?,?,?,?)");
			int i = 1;
			ps.setString(i++, this.awardNumber);
			ps.setDate(i++, this.startDate==null?null:new java.sql.Date(startDate.getTime()));
			ps.setDate(i++, this.endDate==null?null:new java.sql.Date(endDate.getTime()));
			ps.setString(i++, this.title);
			ps.setString(i++, this.abstr);
			ps.setString(i++, this.agency);
			ps.setString(i++, this.piName);
			ps.setBoolean(i++, this.pending);
			ps.setBoolean(i++, this.current);
			ps.executeUpdate();
			ps.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			// Disconnect from the database
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
	}

	/** Identity attribute */
	public String getAwardNumber()
	{
		// The award number is the key that enclosed tags use, so it is returned even while edits
		// are unsaved; title, abstract, agency and PI name return an empty string then.
		return awardNumber;
	}

	public void setAwardNumber(String awardNumber)
	{
		this.awardNumber = awardNumber;
	}

	/** The grant start date */
	public Date getStartDate()
	{
		return this.startDate;
	}

	/**
	 * Every setter marks the record dirty so doEndTag stores it.
	 */
	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
		this.commitNeeded = true;
	}

	/**
	 * Uses the current server date and time, not just the date.
	 */
	public void setStartDateToNow()
	{
		this.startDate = new Date();
		this.commitNeeded = true;
	}

	/** The grant end date */
	public Date getEndDate()
	{
		return this.endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
		this.commitNeeded = true;
	}

	public void setEndDateToNow()
	{
		this.endDate = new Date();
		this.commitNeeded = true;
	}

	/** The grant title */
	public String getTitle()
	{
		if (this.commitNeeded) return "";
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
		this.commitNeeded = true;
	}

	/** The grant abstract */
	public String getAbstr()
	{
		if (this.commitNeeded) return "";
		return abstr;
	}

	public void setAbstr(String abstr)
	{
		this.abstr = abstr;
		this.commitNeeded = true;
	}

	/** The granting agency */
	public String getAgency()
	{
		if (this.commitNeeded) return "";
		return agency;
	}

	public void setAgency(String agency)
	{
		this.agency = agency;
		this.commitNeeded = true;
	}

	/** The primary investigator */
	public String getPiName()
	{
		if (this.commitNeeded) return "";
		return piName;
	}

	public void setPiName(String piName)
	{
		this.piName = piName;
		this.commitNeeded = true;
	}

	/** Is this a pending grant? */
	public boolean getPending()
	{
		return this.pending;
	}

	public void setPending(boolean pending)
	{
		this.pending = pending;
		this.commitNeeded = true;
	}

	/** Is this grant current? */
	public boolean getCurrent()
	{
		return this.current;
	}

	public void setCurrent(boolean current)
	{
		this.current = current;
		this.commitNeeded = true;
	}

	private void clearServiceState()
	{
		this.awardNumber = null;
		this.startDate = null;
		this.endDate = null;
		this.title = null;
		this.abstr = null;
		this.agency = null;
		this.piName = null;
		this.pending = false;
		this.current = false;
		this.newRecord = false;
		this.commitNeeded = false;
		this.parentEntities = new Vector<LokiTagLibTagSupport>();
	}
    /**
     * Serializes o with Java serialization. A non-serializable object raises an IOException, which
     * is rethrown as a JspException that keeps only the message.
     */
    public static byte[] getBytes(Object o) throws JspException
    {
        ByteArrayOutputStream baos;
		try
		{
			baos = new ByteArrayOutputStream();

	      ObjectOutputStream oos = new ObjectOutputStream(baos);
	      oos.writeObject(o);
	      oos.flush();
	      oos.close();
	      baos.close();
	      return baos.toByteArray();
		}
		catch (IOException e)
		{
			throw new JspException(e.getMessage());
		}
    }
    /**
     * Reverses getBytes; the class of the stored object must be loadable here.
     */
    public static Object getObject(byte []bytes) throws IOException, ClassNotFoundException
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

      ObjectInputStream ois = new ObjectInputStream(bais);
      return ois.readObject();
    }
}
