/*
 * Tests delegation rows, which link an investigator, a department and a delegate. Rows are created
 * from nested parent tags or from attributes, and functions count and look them up.
 */
package edu.cyroza.loki.delegation;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class DelegationTest {
	/**
	 * Prints one delegation as [investigator:department:delegate].
	 */
	static final String SHOW = "[<loki:delegationID/>:<loki:delegationDeptId/>:<loki:delegationDelegateId/>]";
	static final String LIST = "<loki:delegationIterator var=\"n\">[${n}:<loki:delegation>" + SHOW + "</loki:delegation>]</loki:delegationIterator>";
	static final String FUNCTIONS = ",${loki:delegationCountByInvestigator('3')},${loki:investigatorHasDelegation('9')},"
			+ "${loki:delegationCountByDelegate('21','5')},${loki:delegateHasDelegation('22','5')},"
			+ "${loki:investigatorDelegateExists('4','22','6')},${loki:investigatorDelegateExists('4','21','5')}";
	static final String ROWS = "select id, dept_id, delegate_id from loki.delegation order by 1, 2";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void delegationsAreCreatedFoundListedAndDeleted() throws Exception {
		// Nesting investigator 3, department 5 and delegate 21 creates 3:5:21, and the repeated
		// 4/6/22 tag adds no row. Investigator 4 alone, and department 5 with delegate 21 alone,
		// each load the existing matching row instead of creating one.
		// delegateHasDelegation('22','5') is false because delegate 22's delegation is in
		// department 6.
		assertEquals("[3:5:21],[4:6:22],[3:5:21],[1:[3:5:21]][2:[3:6:22]][3:[4:6:22]],2,false,1,false,true,false", JspHost.page(
				"<loki:investigator ID=\"3\"><loki:department deptId=\"5\"><loki:delegate delegateId=\"21\"><loki:delegation>" + SHOW
				+ "</loki:delegation></loki:delegate></loki:department></loki:investigator>,"
				+ "<loki:delegation ID=\"3\" deptId=\"6\" delegateId=\"22\"/><loki:delegation ID=\"4\" deptId=\"6\" delegateId=\"22\"/>"
				+ "<loki:delegation ID=\"4\" deptId=\"6\" delegateId=\"22\"/><loki:investigator ID=\"4\"><loki:delegation>" + SHOW
				+ "</loki:delegation></loki:investigator>,<loki:department deptId=\"5\"><loki:delegate delegateId=\"21\"><loki:delegation>"
				+ SHOW + "</loki:delegation></loki:delegate></loki:department>," + LIST + FUNCTIONS));
		assertEquals("3|5|21\n3|6|22\n4|6|22", JspHost.query(ROWS));

		// Inside investigator 3 only its two rows are listed. Inside department 6 and delegate 22,
		// the rows of investigators 3 and 4 are listed.
		assertEquals("[1:[3:5:21]][2:[3:6:22]],[1:[3:6:22]][2:[4:6:22]]", JspHost.page("<loki:investigator ID=\"3\">" + LIST
				+ "</loki:investigator>,<loki:department deptId=\"6\"><loki:delegate delegateId=\"22\">" + LIST
				+ "</loki:delegate></loki:department>"));
		// A deleter under all three parents removes only 3:6:22.
		assertEquals("[1:[3:5:21]][2:[4:6:22]],1,false,1,false,true,false", JspHost.page("<loki:investigator ID=\"3\">"
				+ "<loki:department deptId=\"6\"><loki:delegate delegateId=\"22\"><loki:delegationDeleter/></loki:delegate>"
				+ "</loki:department></loki:investigator>" + LIST + FUNCTIONS));
		assertEquals("3|5|21\n4|6|22", JspHost.query(ROWS));
		// A deleter with no parents and no keys leaves both rows.
		assertEquals("[1:[3:5:21]][2:[4:6:22]],1,false,1,false,true,false", JspHost.page("<loki:delegationDeleter/>" + LIST + FUNCTIONS));
		assertEquals("3|5|21\n4|6|22", JspHost.query(ROWS));
	}
}
