/*
 * Creates, edits, lists and deletes departments through JspHost, and checks both the rendered
 * output and the loki.department rows.
 */
package edu.cyroza.loki.department;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class DepartmentTest {
	/**
	 * Prints each department as [index:deptId:name:college], then the total from departmentCount.
	 */
	static final String LIST = "<loki:departmentIterator var=\"n\">[${n}:<loki:department><loki:departmentDeptId/>:<loki:departmentName/>:"
			+ "<loki:departmentCollege/></loki:department>]</loki:departmentIterator>,${loki:departmentCount()}";
	static final String ROWS = "select dept_id, name, college from loki.department order by dept_id";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void departmentsAreCreatedEditedListedAndDeleted() throws Exception {
		// The department with no deptId gets 1. The ampersand prints as &amp; but is stored raw.
		assertEquals("1,[1:1:Surgery:Medicine][2:7:Chemistry:Arts &amp; Sciences],2", JspHost.page(
				"<loki:department><loki:departmentDeptId/><loki:departmentName name=\"Surgery\"/>"
				+ "<loki:departmentCollege college=\"Medicine\"/></loki:department>,"
				+ "<loki:department deptId=\"7\" name=\"Chemistry\" college=\"Arts & Sciences\"/>" + LIST));
		assertEquals("1|Surgery|Medicine\n7|Chemistry|Arts & Sciences", JspHost.query(ROWS));

		// Renaming department 7 keeps its college; the deleter then removes department 1.
		assertEquals("[1:7:Biochemistry:Arts &amp; Sciences],1", JspHost.page("<loki:department deptId=\"7\">"
				+ "<loki:departmentName name=\"Biochemistry\"/></loki:department><loki:departmentDeleter deptId=\"1\"/>" + LIST));
		assertEquals("7|Biochemistry|Arts & Sciences", JspHost.query(ROWS));
		// A deleter with no deptId removes nothing.
		assertEquals("[1:7:Biochemistry:Arts &amp; Sciences],1", JspHost.page("<loki:departmentDeleter/>" + LIST));
		assertEquals("7|Biochemistry|Arts & Sciences", JspHost.query(ROWS));
	}
}
