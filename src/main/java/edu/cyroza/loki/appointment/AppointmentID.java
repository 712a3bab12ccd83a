/*
 * Body-less child tag for the investigator id of the nearest enclosing Appointment. It prints the
 * id only while no prime or administrator change is pending there, and its getter and setter read
 * and write the parent's ID field.
 */
package edu.cyroza.loki.appointment;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class AppointmentID extends LokiTagLibTagSupport
{
	public AppointmentID()
	{	
	}

	public int doStartTag() throws JspException
	{
		try
		{
			Appointment parent = (Appointment)findAncestorWithClass(this,Appointment.class);
			// commitNeeded is read straight from the field, which works because both classes share
			// a package; with no enclosing Appointment the null parent fails here and is reported
			// below.
			if (!parent.commitNeeded) pageContext.getOut().print(parent.getID());
			return SKIP_BODY;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Appointment for ID tag ");
		}
	}

	public int getID() throws JspTagException
	{
		try
		{
			Appointment parent = (Appointment)findAncestorWithClass(this,Appointment.class);
			return parent.getID();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Appointment for ID tag ");
		}
	}

	public void setID(int ID) throws JspTagException
	{
		try
		{
			Appointment parent = (Appointment)findAncestorWithClass(this,Appointment.class);
			parent.setID(ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Appointment for ID tag ");
		}
	}
}
