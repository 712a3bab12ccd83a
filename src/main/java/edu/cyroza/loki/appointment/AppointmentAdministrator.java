/*
 * Body-less child tag that exposes the administrator flag of the nearest enclosing Appointment
 * tag. It prints the flag unless a setter has already been called on that Appointment, and its
 * getter and setter forward to the parent.
 */
package edu.cyroza.loki.appointment;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class AppointmentAdministrator extends LokiTagLibTagSupport
{
	public AppointmentAdministrator()
	{	
	}

	public int doStartTag() throws JspException
	{
		try
		{
			Appointment parent = (Appointment)findAncestorWithClass(this,Appointment.class);
			// Without an enclosing Appointment, parent is null; the resulting NullPointerException
			// is caught below and reported as a JspTagException.
			if (!parent.commitNeeded) pageContext.getOut().print(parent.getAdministrator());
			return SKIP_BODY;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Appointment for administrator tag ");
		}
	}

	public boolean getAdministrator() throws JspTagException
	{
		try
		{
			Appointment parent = (Appointment)findAncestorWithClass(this,Appointment.class);
			return parent.getAdministrator();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Appointment for administrator tag ");
		}
	}

	public void setAdministrator(boolean administrator) throws JspTagException
	{
		try
		{
			Appointment parent = (Appointment)findAncestorWithClass(this,Appointment.class);
			parent.setAdministrator(administrator);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Appointment for administrator tag ");
		}
	}
}
