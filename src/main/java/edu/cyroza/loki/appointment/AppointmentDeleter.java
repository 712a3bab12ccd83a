/*
 * Deletes loki.appointment rows when the tag starts, keyed by the dept_id of an enclosing
 * Department tag, the id of an enclosing Investigator tag, or attribute values when no such tag
 * encloses it. Either key alone removes every row that matches it, and both together remove only
 * rows matching both. The body is never rendered, and doEndTag resets the keys for the next use.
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

public class AppointmentDeleter extends LokiTagLibBodyTagSupport
{
	int deptId, ID;
	boolean prime, administrator;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<>();	
	ResultSet rs = null;
	String var=null;
	int rsCount = 0;
	
	
	public AppointmentDeleter()
	{
		deptId  = 0;
		ID  = 0;
		prime  = false;
		administrator  = false;
	}

	public int doStartTag() throws JspException
	{
		edu.cyroza.loki.department.Department d = (edu.cyroza.loki.department.Department)findAncestorWithClass (this, edu.cyroza.loki.department.Department.class);
		if (d != null) parentEntities.addElement(d);
		edu.cyroza.loki.investigator.Investigator i = (edu.cyroza.loki.investigator.Investigator)findAncestorWithClass (this, edu.cyroza.loki.investigator.Investigator.class);
		if (i != null) parentEntities.addElement(i);
		// Enclosing tags override the deptId and ID attributes.
		if (d != null) deptId = d.getDeptId();
		if (i != null) this.ID = i.getID();
		if (deptId == 0 && this.ID == 0) return SKIP_BODY;

		try
		{
			// Placeholders are numbered in the order the clauses are appended: dept_id first, then
			// id. With both keys 0 nothing is deleted.
			int sectionCounter = 1;
			// The 1=1 lets each optional clause begin with and; e.g. deptId 12 and ID 0 gives
			// where 1=1 and dept_id = ? with 12 bound at index 1.
			PreparedStatement ps = getConnection().prepareStatement("DELETE from loki.appointment where 1=1" + (deptId==0?"":" and dept_id = ?") +
				(this.ID==0?"":" and id = ?"));
			if (deptId!=0) ps.setInt(sectionCounter++,deptId);
			if (this.ID!=0) ps.setInt(sectionCounter++,this.ID);
			ps.execute();
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Appointment deleter");
		}

		return SKIP_BODY;
	}

	public int doEndTag() throws JspException
	{
		// Keys, parent list and var are reset so the next use of this handler starts empty.
		clearServiceState();
		return super.doEndTag();
	}

	private void clearServiceState()
	{
		deptId = 0;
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
}
