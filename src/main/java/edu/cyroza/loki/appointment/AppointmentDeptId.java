/*
 * Body-less child tag for the dept_id of the nearest enclosing Appointment. It prints the value
 * unless that Appointment has a pending flag change, and its getter and setter forward to the
 * parent. Setting it here changes the key used in the parent's doEndTag update.
 */
package edu.cyroza.loki.appointment;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class AppointmentDeptId extends LokiTagLibTagSupport
{
	public AppointmentDeptId()
	{	
	}


	public int doStartTag() throws JspException
	{
		try
		{
			Appointment parent = (Appointment)findAncestorWithClass(this,Appointment.class);
			// A missing Appointment leaves parent null; the NullPointerException lands in the
			// catch below.
			if (!parent.commitNeeded) pageContext.getOut().print(parent.getDeptId());
			return SKIP_BODY;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Appointment for deptId tag ");
		}
	}

	public int getDeptId() throws JspTagException
	{
		try
		{
			Appointment parent = (Appointment)findAncestorWithClass(this,Appointment.class);
			return parent.getDeptId();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Appointment for deptId tag ");
		}
	}

	public void setDeptId(int deptId) throws JspTagException
	{
		try
		{
			Appointment parent = (Appointment)findAncestorWithClass(this,Appointment.class);
			parent.setDeptId(deptId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Appointment for deptId tag ");
		}
	}
}
