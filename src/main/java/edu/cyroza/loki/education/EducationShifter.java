/*
 * Swaps the sequence numbers of two loki.education rows when the tag starts, using three UPDATE
 * statements that must run in the order shown. The ID comes from an enclosing Investigator tag
 * when there is one. A nonzero ID limits every statement to that id. With ID 0 the id clause is
 * left out, so matching rows of any id move. sequenceNumber and newNumber must be set before
 * doStartTag, and doEndTag then resets the per-use fields.
 */
package edu.cyroza.loki.education;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class EducationShifter extends LokiTagLibBodyTagSupport
{
	int ID = 0;
	int sequenceNumber = 0;
	
	int newNumber = 0;

	Vector<LokiTagLibTagSupport> parentEntities	= new Vector<LokiTagLibTagSupport>();
	ResultSet rs	= null;
	String var = null;
	int rsCount = 0;

	public int doStartTag() throws JspException
	{
		// Check for embedding in another Loki tag
		// If embedded, pick up the ID from the enclosing Investigator tag
		Investigator investigator = (Investigator)findAncestorWithClass(this, Investigator.class);
		if (investigator != null) parentEntities.addElement(investigator);

		// An enclosing Investigator's ID replaces any ID given as an attribute.
		if (investigator != null) ID = investigator.getID();

		// Main tag logic
		try
		{
			// Swap the two sequence numbers, parking the first row at -1 in between
			PreparedStatement ps = getConnection().prepareStatement("update loki.education set sequence_number = -1 where 1=1"+(ID==0?"":" and id = ?")+" and sequence_number = ?");
			int statementParamNum = 1;
			// The id placeholder exists only when ID is nonzero, so the counter puts the sequence
			// number at parameter 1 or 2.
			if (this.ID != 0)
			{
				ps.setInt(statementParamNum++, this.ID);
			}
			ps.setInt(statementParamNum++, this.sequenceNumber);
			ps.execute();
			
			// Example with sequenceNumber 2 and newNumber 5: the first update parks row 2 at -1,
			// this one moves row 5 to 2, and the last moves the parked row to 5. Without the park,
			// both rows would hold 2 here and the last step could not tell them apart.
			ps = getConnection().prepareStatement("update loki.education set sequence_number = ? where 1=1"+(ID==0?"":" and id = ?")+" and sequence_number = ?");
			statementParamNum = 1;
			ps.setInt(statementParamNum++, this.sequenceNumber);
			if (this.ID != 0)
			{
				ps.setInt(statementParamNum++, this.ID);
			}
			ps.setInt(statementParamNum++, this.newNumber);
			ps.execute();
			
			ps = getConnection().prepareStatement("update loki.education set sequence_number = ? where 1=1"+(ID==0?"":" and id = ?")+" and sequence_number = -1");
			statementParamNum = 1;
			ps.setInt(statementParamNum++, this.newNumber);
			if (this.ID != 0)
			{
				ps.setInt(statementParamNum++, this.ID);
			}
			ps.execute();
			
			// The body is never evaluated, since all the work happens in this method.
			return SKIP_BODY;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			// Disconnect from the database
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Education deleter");
		}
	}

	public int doEndTag() throws JspException
	{

		// Reset service state for this instance
		clearServiceState();
		return super.doEndTag();
	}

	/**
	 * newNumber is not among the fields reset here, so it keeps its value.
	 */
	private void clearServiceState()
	{
		this.ID = 0;
		this.sequenceNumber = 0;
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
	public int getID()
	{
		return ID;
	}

	public void setID(int ID)
	{
		this.ID = ID;
	}

	public int getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public int getNewNumber()
	{
		return newNumber;
	}

	public void setNewNumber(int newNumber)
	{
		this.newNumber = newNumber;
	}
}
