/*
 * Drives the appointment tags and functions through JSP pages. An appointment joins a department
 * (deptId) with an investigator (ID) and carries the prime and administrator flags. Keys come from
 * enclosing investigator or department tags or from attributes; each page's output is checked
 * against the rows in loki.appointment.
 */
package edu.cyroza.loki.appointment;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class AppointmentTest {
	static final String LIST = "<loki:appointmentIterator var=\"n\">[${n}:<loki:appointment><loki:appointmentDeptId/>:<loki:appointmentID/>:"
			+ "<loki:appointmentPrime/>:<loki:appointmentAdministrator/></loki:appointment>]</loki:appointmentIterator>";
	static final String FUNCTIONS = ",${loki:appointmentCountByDepartment('5')},${loki:departmentHasAppointment('6')},"
			+ "${loki:appointmentCountByInvestigator('3')},${loki:investigatorHasAppointment('9')},"
			+ "${loki:departmentInvestigatorExists('6','4')},${loki:departmentInvestigatorExists('6','3')}";
	static final String ROWS = "select dept_id, id, prime, administrator from loki.appointment order by 1, 2";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void appointmentsAreCreatedFoundListedAndDeleted() throws Exception {
		// The appointment made inside investigator 3 and department 5 prints [3:5] and sets prime.
		// The next one, 4/5, sets administrator, and a bare 3/6 keeps both flags false. The
		// function results follow: department 5 has 2, department 6 has some, investigator 3 has
		// 2, investigator 9 has none, and only the pair 6/3 exists.
		assertEquals("[3:5],[1:5:3:true:false][2:5:4:false:true][3:6:3:false:false],2,true,2,false,false,true", JspHost.page(
				"<loki:investigator ID=\"3\"><loki:department deptId=\"5\"><loki:appointment>[<loki:appointmentID/>:"
				+ "<loki:appointmentDeptId/>]<loki:appointmentPrime prime=\"true\"/></loki:appointment></loki:department></loki:investigator>,"
				+ "<loki:appointment ID=\"4\" deptId=\"5\"><loki:appointmentAdministrator administrator=\"true\"/></loki:appointment>"
				+ "<loki:appointment ID=\"3\" deptId=\"6\"/>" + LIST + FUNCTIONS));
		// The boolean columns read back as t and f.
		assertEquals("5|3|t|f\n5|4|f|t\n6|3|f|f", JspHost.query(ROWS));

		// Inside a department the iterator lists only that department's appointments, and inside
		// an investigator only that investigator's. An appointment tag with just investigator 4
		// finds department 5, and one with just department 6 finds investigator 3.
		assertEquals("[1:5:3:true:false][2:5:4:false:true],[1:5:3:true:false][2:6:3:false:false],[5:true],[3]", JspHost.page(
				"<loki:department deptId=\"5\">" + LIST + "</loki:department>,<loki:investigator ID=\"3\">" + LIST + "</loki:investigator>,"
				+ "<loki:investigator ID=\"4\"><loki:appointment>[<loki:appointmentDeptId/>:<loki:appointmentAdministrator/>]"
				+ "</loki:appointment></loki:investigator>,<loki:department deptId=\"6\"><loki:appointment>[<loki:appointmentID/>]"
				+ "</loki:appointment></loki:department>"));
		// With both ancestors, the deleter removes only the 6/3 row, so investigator 3 drops to 1
		// and department 6 to none.
		assertEquals("[1:5:3:true:false][2:5:4:false:true],2,false,1,false,false,false", JspHost.page("<loki:investigator ID=\"3\">"
				+ "<loki:department deptId=\"6\"><loki:appointmentDeleter/></loki:department></loki:investigator>" + LIST + FUNCTIONS));
		assertEquals("5|3|t|f\n5|4|f|t", JspHost.query(ROWS));
		// A bare deleter leaves both rows.
		assertEquals("[1:5:3:true:false][2:5:4:false:true],2,false,1,false,false,false", JspHost.page("<loki:appointmentDeleter/>" + LIST + FUNCTIONS));
		assertEquals("5|3|t|f\n5|4|f|t", JspHost.query(ROWS));
	}
}
