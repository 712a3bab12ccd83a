/*
 * Binds one row of loki.appointment, keyed by investigator id and dept_id, to a JSP tag.
 * doStartTag takes the keys from enclosing Department, Investigator or AppointmentIterator tags,
 * or from the tag's own attributes. It then loads prime and administrator when a matching row
 * exists and inserts a row when none does. Nested AppointmentPrime, AppointmentAdministrator,
 * AppointmentID and AppointmentDeptId tags read these fields or change them through the setters.
 * doEndTag writes the flags back only after a flag setter was called, then resets every field. Two
 * static helpers turn an object into Java-serialized bytes and back.
 */
package edu.cyroza.loki.appointment;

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
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class Appointment extends LokiTagLibTagSupport
{
	int ID, deptId;
	boolean prime, administrator;
	/**
	 * commitNeeded is set only by setPrime and setAdministrator; it decides whether doEndTag
	 * issues the update and whether the child tags print.
	 */
	boolean commitNeeded = false, newRecord = false;
	/**
	 * Collects the enclosing Department and Investigator tags found in doStartTag;
	 * clearServiceState replaces it with an empty vector.
	 */
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<>();

	public Appointment()
	{
		ID  = 0;
		deptId  = 0;
		prime  = false;
		administrator  = false;
	}

	public int doStartTag() throws JspException
	{

		try
		{
			// Enclosing entity tags override any id or dept_id given as tag attributes.
			edu.cyroza.loki.department.Department d = (edu.cyroza.loki.department.Department)findAncestorWithClass(this,edu.cyroza.loki.department.Department.class);
			if (d != null) parentEntities.addElement(d);
			edu.cyroza.loki.investigator.Investigator i = (edu.cyroza.loki.investigator.Investigator)findAncestorWithClass(this,edu.cyroza.loki.investigator.Investigator.class);
			if (i != null) parentEntities.addElement(i);
			
			if (d != null) deptId = d.getDeptId();
			if (i != null) ID = i.getID();
			
			// An enclosing iterator overrides both: its current row supplies both keys, and
			// because iter is then non-null the final else branch runs.
			AppointmentIterator iter = (AppointmentIterator)findAncestorWithClass(this,AppointmentIterator.class);				
			if (iter != null)
			{
				deptId = iter.getDeptId();
				ID = iter.getID();
			}
			if (iter==null && d==null && i==null && deptId==0) // no enclosing entity and no deptId: generate a new deptId
			{
				// The generated value becomes deptId; ID keeps its attribute value or 0, and the
				// row is inserted with the current flags.
				deptId = Sequence.generateID();
				System.out.println("generating new Appointment " + deptId);
				insertEntity();
			}
			else if (iter==null && d!=null && i==null) // existing department, dept_id already known.  new or existing i, don't know yet if the i exists in appointment
			{
				boolean exists = false;
				PreparedStatement ps1 = getConnection().prepareStatement("select id,prime,administrator from loki.appointment where dept_id = ?");
				ps1.setInt(1,deptId);
				ResultSet rs1 = ps1.executeQuery();
				// Every row for the department is scanned. ID comes from the first row only while
				// it is still 0, and a flag becomes true if any row has it true; e.g. rows
				// (5,false,true) and (7,true,false) give ID 5, prime true, administrator true.
				while (rs1.next())
				{
					if (ID == 0) ID = rs1.getInt(1);
					if (!prime) prime = rs1.getBoolean(2);
					if (!administrator) administrator = rs1.getBoolean(3);
					exists = true;
				}
				ps1.close();
				// With no row for the department, the inserted row uses ID as it stands, which may
				// be 0 or an attribute value.
				if (!exists) insertEntity();
			}
			else if (iter==null && d==null && i!=null) // existing i, id already known.  new or existing d, don't know yet if the d exists in appointment
			{
				boolean exists=false;
				PreparedStatement ps1 = getConnection().prepareStatement("select dept_id,prime,administrator from loki.appointment where id = ?");
				ps1.setInt(1,ID);
				ResultSet rs1 = ps1.executeQuery();	
				// Same merging as the department case, with deptId taken from the first row while
				// it is still 0.
				while (rs1.next())
				{
					if (deptId == 0) deptId = rs1.getInt(1);
					if (!prime) prime = rs1.getBoolean(2);
					if (!administrator) administrator = rs1.getBoolean(3);
					exists=true;
				}
				ps1.close();
				if (!exists) insertEntity();
			}
			else // someone has provided both id and dept_id, so we may have an existing appointment
			{
				boolean exists=false;
				// Reached with an enclosing iterator, with both Department and Investigator, or
				// with attribute keys alone and a nonzero deptId; the exact pair is looked up and
				// inserted if absent.
				PreparedStatement ps2 = getConnection().prepareStatement("select prime,administrator from loki.appointment where id = ? and dept_id = ?");
				ps2.setInt(1,ID);
				ps2.setInt(2,deptId);
				ResultSet rs2 = ps2.executeQuery();
				while (rs2.next())
				{
					if (!prime) prime = rs2.getBoolean(1);
					if (!administrator) administrator = rs2.getBoolean(2);
					exists = true;
				}
				ps2.close();
				if (!exists) insertEntity();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error retrieving deptId " + deptId);
		}

		// The body is included so nested field tags can read and change this appointment.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		try
		{
			// Without a setter call, the row is left as doStartTag loaded or inserted it.
			if (commitNeeded)
			{
				PreparedStatement ps3 = getConnection().prepareStatement("update loki.appointment set prime = ?, administrator = ? where id = ? and dept_id = ?");
				ps3.setBoolean(1,prime);
				ps3.setBoolean(2,administrator);
				ps3.setInt(3,ID);
				ps3.setInt(4,deptId);
				ps3.executeUpdate();
				ps3.close();
			}

		}
		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
		// Resetting all fields lets a reused handler instance start from the constructor's
		// defaults.
		clearServiceState();
		return super.doEndTag();
	}

	public void insertEntity() throws JspException
	{
		try
		{
			// In doStartTag this is reached only after no matching row was found or after a new
			// deptId was generated, so each key pair is inserted once per tag use.
			PreparedStatement ps = getConnection().prepareStatement("insert into loki.appointment(id,dept_id,prime,administrator) values (?,?,?,?)");
			ps.setInt(1,ID);
			ps.setInt(2,deptId);
			ps.setBoolean(3,prime);
			ps.setBoolean(4,administrator);
			ps.executeUpdate();
			ps.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
	}

	public int getID()
	{
		return ID;
	}

	public void setID(int ID)
	{
		this.ID = ID;
	}

	public int getDeptId()
	{
		return deptId;
	}

	public void setDeptId(int deptId)
	{
		this.deptId = deptId;
	}

	public boolean getPrime()
	{
		return prime;
	}

	public void setPrime(boolean prime)
	{
		this.prime = prime;
		// Marks the row for the update in doEndTag and stops the child tags from printing.
		commitNeeded=true;
	}

	public boolean getAdministrator()
	{
		return administrator;
	}

	public void setAdministrator(boolean administrator)
	{
		this.administrator = administrator;
		commitNeeded=true;
	}

	private void clearServiceState()
	{
		ID  = 0;
		deptId  = 0;
		prime  = false;
		administrator  = false;
		newRecord = false;
		commitNeeded = false;
		parentEntities = new Vector<>();
	}
	
	/**
	 * Uses Java object serialization, so obj's class must be Serializable. Otherwise the
	 * NotSerializableException, an IOException, becomes a JspException carrying only its message.
	 */
	static public byte[] getBytes(java.lang.Object obj) throws JspException 
  {
    try 
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      oos.writeObject(obj);
      oos.flush();
      // Closing the object stream flushes its remaining bytes into bos before toByteArray copies
      // them.
      oos.close();
      bos.close();
      return bos.toByteArray();
    } 
    catch (IOException e) 
    {
      throw new JspException(e.getMessage());
    }
  }

  /**
   * Inverse of getBytes; the stored object's class must be loadable, else ClassNotFoundException
   * propagates to the caller.
   */
  static public Object getObject(byte[] data) throws IOException,ClassNotFoundException 
  {
    ByteArrayInputStream bis = new ByteArrayInputStream(data);
    ObjectInputStream ois = new ObjectInputStream(bis);
    return ois.readObject();
  }
}
