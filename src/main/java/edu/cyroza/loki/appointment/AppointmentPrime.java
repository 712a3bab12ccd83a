/*
 * Body-less child tag for the prime flag of the nearest enclosing Appointment. It prints the flag
 * only while that Appointment has no pending change. Its setter forwards to Appointment.setPrime,
 * which marks the row for the update in doEndTag.
 */
package edu.cyroza.loki.appointment;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class AppointmentPrime extends LokiTagLibTagSupport
{
	public AppointmentPrime()
	{	
	}

	public int doStartTag() throws JspException
	{
		try
		{
			Appointment parent = (Appointment)findAncestorWithClass(this,Appointment.class);
			// With no enclosing Appointment, parent is null and the NullPointerException is turned
			// into the JspTagException below.
			if (!parent.commitNeeded) pageContext.getOut().print(parent.getPrime());
			return SKIP_BODY;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Appointment for prime tag ");
		}
	}

	public boolean getPrime() throws JspTagException
	{
		try
		{
			Appointment parent = (Appointment)findAncestorWithClass(this,Appointment.class);
			return parent.getPrime();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Appointment for prime tag ");
		}
	}

	public void setPrime(boolean prime) throws JspTagException
	{
		try
		{
			Appointment parent = (Appointment)findAncestorWithClass(this,Appointment.class);
			parent.setPrime(prime);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Appointment for prime tag ");
		}
	}
}
