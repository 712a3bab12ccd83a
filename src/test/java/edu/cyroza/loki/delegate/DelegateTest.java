/*
 * Covers delegate tags nested in department tags, keyed by delegate id and department id together.
 * Also checks the delegate count and has functions against the loki.delegate rows.
 */
package edu.cyroza.loki.delegate;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class DelegateTest {
	static final String LIST = "<loki:delegateIterator var=\"n\">[${n}:<loki:delegate><loki:delegateDelegateId/>:<loki:delegateDeptId/>:"
			+ "<loki:delegateFirstName/>:<loki:delegateMiddleName/>:<loki:delegateLastName/></loki:delegate>]</loki:delegateIterator>";
	static final String FUNCTIONS = ",${loki:delegateCountByDepartment('5')},${loki:departmentHasDelegate('6')},"
			+ "${loki:departmentHasDelegate('9')}";
	static final String ROWS = "select delegate_id, dept_id, first_name, middle_name, last_name from loki.delegate order by 1, 2";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void delegatesOfADepartmentAreCreatedListedAndDeleted() throws Exception {
		// The delegate with no delegateId gets 1 and prints 1:5 before any field is set. Delegate
		// 21 exists in departments 5 and 6 as separate rows. O'Neil prints as O&#39;Neil but is
		// stored raw. The outer iterator lists every delegate, ordered by delegate then
		// department.
		assertEquals("1:5,[1:1:5:::Smith][2:21:5:Ann:B:O&#39;Neil][3:21:6:Carl::Diaz],2,true,false", JspHost.page(
				"<loki:department deptId=\"5\"><loki:delegate delegateId=\"21\"><loki:delegateFirstName firstName=\"Ann\"/>"
				+ "<loki:delegateMiddleName middleName=\"B\"/><loki:delegateLastName lastName=\"O'Neil\"/></loki:delegate>"
				+ "<loki:delegate><loki:delegateDelegateId/>:<loki:delegateDeptId/><loki:delegateLastName lastName=\"Smith\"/>"
				+ "</loki:delegate></loki:department>,<loki:department deptId=\"6\"><loki:delegate delegateId=\"21\" firstName=\"Carl\""
				+ " lastName=\"Diaz\"/></loki:department>" + LIST + FUNCTIONS));
		assertEquals("1|5|||Smith\n21|5|Ann|B|O'Neil\n21|6|Carl||Diaz", JspHost.query(ROWS));

		// Inside department 5 the iterator shows only that department. Deleting 21 there keeps 21
		// in department 6.
		assertEquals("[1:1:5:::Smith],1,true,false", JspHost.page("<loki:department deptId=\"5\"><loki:delegateDeleter delegateId=\"21\"/>"
				+ LIST + "</loki:department>" + FUNCTIONS));
		assertEquals("1|5|||Smith\n21|6|Carl||Diaz", JspHost.query(ROWS));
		// With no delegateId inside department 5, all of its delegates are removed, so its count
		// drops to 0.
		assertEquals("[1:21:6:Carl::Diaz],0,true,false",
				JspHost.page("<loki:department deptId=\"5\"><loki:delegateDeleter/></loki:department>" + LIST + FUNCTIONS));
		// With neither a department nor a key, nothing is deleted.
		assertEquals("[1:21:6:Carl::Diaz],0,true,false", JspHost.page("<loki:delegateDeleter/>" + LIST + FUNCTIONS));
		assertEquals("21|6|Carl||Diaz", JspHost.query(ROWS));
	}
}
