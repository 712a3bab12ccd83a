/*
 * Loops over loki.appointment rows as (dept_id, id) pairs, narrowed by an enclosing Department or
 * Investigator tag or by its own attributes, and exposes the current pair to nested tags. A nested
 * Appointment tag reads both keys from it. doStartTag runs the query and loads the first row,
 * doAfterBody advances the same ResultSet, and both reset state once rows run out. Static helpers
 * count rows by department, by investigator or by pair, each borrowing a fresh instance's
 * connection and freeing it afterward.
 */
package edu.cyroza.loki.appointment;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class AppointmentIterator extends LokiTagLibBodyTagSupport
{
	int deptId, ID;
	public int getID()
	{
		return ID;
	}
	
	public void setID(int ID)
	{
		this.ID = ID;
	}
	boolean prime, administrator;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<>();	
	/**
	 * Held open between doStartTag and doAfterBody; its cursor is the loop position.
	 */
	ResultSet rs = null;
	String var=null;
	/**
	 * 1-based number of the current row, published under the page attribute named by var.
	 */
	int rsCount = 0;
	
	public AppointmentIterator()
	{
		deptId  = 0;
		ID  = 0;
		prime  = false;
		administrator  = false;
	}
	
  // creates count of appointment records for a given department
	public static String appointmentCountByDepartment(String deptId) throws JspTagException
	{
		int result = 0;
		// A new instance is made only to reach getConnection and freeConnection from a static
		// method.
		AppointmentIterator iter = new AppointmentIterator();
		try
		{
			PreparedStatement ps = iter.getConnection().prepareStatement("SELECT count(*) from loki.appointment where 1=1 and dept_id = ?");
			// deptId must be a decimal integer string; otherwise Integer.parseInt throws
			// NumberFormatException, which the SQLException catch does not handle.
			ps.setInt(1,Integer.parseInt(deptId));
			ResultSet rs = ps.executeQuery();
			if (rs.next()) result = rs.getInt(1);
			ps.close();
			iter.freeConnection();
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			iter.freeConnection();
			throw new JspTagException("Error: JDBC error generating Appointment iterator");
		}

		// The count comes back as text, e.g. "3", which departmentHasAppointment compares with
		// "0".
		return "" + result;
	}
  
  // checks whether a given department has any appointment records
	public static Boolean departmentHasAppointment(String deptId) throws JspTagException
	{
		return (!appointmentCountByDepartment(deptId).equals("0"));
	}
	
  // creates count of appointment records for a given investigator
	public static String appointmentCountByInvestigator(String ID) throws JspTagException
	{
		int result = 0;
		AppointmentIterator iter = new AppointmentIterator();
		try
		{
			PreparedStatement ps = iter.getConnection().prepareStatement("SELECT count(*) from loki.appointment where 1=1 and id = ?");
			// Same parsing rule as the department count: ID must be a decimal integer string.
			ps.setInt(1,Integer.parseInt(ID));
			ResultSet rs = ps.executeQuery();
			if (rs.next()) result = rs.getInt(1);
			ps.close();
			iter.freeConnection();
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			iter.freeConnection();
			throw new JspTagException("Error: JDBC error generating Appointment iterator");
		}

		return "" + result;
	}
  
  // checks whether a given investigator has any appointment records
	public static Boolean investigatorHasAppointment(String ID) throws JspTagException
	{
		return (!appointmentCountByInvestigator(ID).equals("0"));
	}
  
  // checks to see if appointment exists for given dept / investigator combination
	public static Boolean departmentInvestigatorExists(String deptId, String ID) throws JspTagException
	{
		int result = 0;
		AppointmentIterator iter = new AppointmentIterator();
		try
		{
			PreparedStatement ps = iter.getConnection().prepareStatement("SELECT count(*) from loki.appointment where 1=1 and dept_id = ? and id = ?");
			ps.setInt(1,Integer.parseInt(deptId));
			ps.setInt(2,Integer.parseInt(ID));
			ResultSet rs = ps.executeQuery();
			if (rs.next()) result = rs.getInt(1);
			ps.close();
			iter.freeConnection();
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			iter.freeConnection();
			throw new JspTagException("Error: JDBC error generating Appointment iterator");
		}

		// True when at least one row holds both keys.
		return (result > 0);
	}

	public int doStartTag() throws JspException
	{
		edu.cyroza.loki.department.Department d = (edu.cyroza.loki.department.Department)findAncestorWithClass (this, edu.cyroza.loki.department.Department.class);
		if (d != null) parentEntities.addElement(d);
		edu.cyroza.loki.investigator.Investigator i = (edu.cyroza.loki.investigator.Investigator)findAncestorWithClass (this, edu.cyroza.loki.investigator.Investigator.class);
		if (i != null) parentEntities.addElement(i);
		// Enclosing tags override attribute values. A key left at 0 drops its clause, so with
		// neither set every row is returned.
		if (d != null) deptId = d.getDeptId();
		if (i != null) ID = i.getID();

		try
		{
			int sectionCounter = 1;
			// Rows are ordered by dept_id then id, and placeholders are bound in the order their
			// clauses are appended.
			PreparedStatement ps = getConnection().prepareStatement("SELECT dept_id, id from loki.appointment where 1=1" + (deptId==0?"":" and dept_id = ?") +
				(ID==0?"":" and id = ?") + " order by dept_id,id");
			if (deptId!=0) ps.setInt(sectionCounter++,deptId);
			if (ID!=0) ps.setInt(sectionCounter++,ID);
			rs = ps.executeQuery();
			if (rs.next())
			{
				// The first row's keys replace the filter keys before the body runs, so nested
				// tags see the current pair; e.g. three rows set var to 1, 2 and 3 across the
				// passes.
				deptId = rs.getInt(1);
				ID = rs.getInt(2);
				pageContext.setAttribute(var,++rsCount);
				return EVAL_BODY_INCLUDE; 
			}
			else
			{
				clearServiceState();
				return SKIP_BODY;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Appointment iterator");
		}
	}

	public int doAfterBody() throws JspTagException
	{
		try
		{
			if (rs.next())
			{
				deptId = rs.getInt(1);
				ID = rs.getInt(2);
				pageContext.setAttribute(var,++rsCount);
				// EVAL_BODY_AGAIN repeats the body with the newly loaded pair.
				return EVAL_BODY_AGAIN;
			}
			else
			{
				// Once rows are exhausted, keys, var and the counter are cleared so a reused
				// handler starts afresh.
				clearServiceState();
				freeConnection();
				return SKIP_BODY;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across Appointment");
		}
	}

	private void clearServiceState()
	{
		deptId  = 0;
		ID  = 0;
		parentEntities = new Vector<>();
		rs = null;
		var = null;
		rsCount = 0;
	}
	
	public String getVar()
	{
		return var;
	}

	public void setVar(String newVar)
	{
		var = newVar;
	}
	
	public int getDeptId()
	{
		return deptId;
	}

	public void setDeptId(int deptId)
	{
		this.deptId = deptId;
	}
}
