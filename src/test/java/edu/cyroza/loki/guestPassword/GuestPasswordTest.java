/*
 * Tests guest passwords keyed by hawk id: setting, replacing, listing, counting and deleting them.
 */
package edu.cyroza.loki.guestPassword;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class GuestPasswordTest {
	static final String LIST = "<loki:guestPasswordIterator var=\"n\">[${n}:<loki:guestPassword>"
			+ "<loki:guestPasswordHawkId/>=<loki:guestPasswordPassword/></loki:guestPassword>]</loki:guestPasswordIterator>"
			+ " count=${loki:guestPasswordCount()}";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void passwordsAreSetListedAndDeleted() throws Exception {
		// Setting joe twice keeps one row that holds the later password, pw2. The list is ordered
		// by hawk id.
		assertEquals("[1:ann=secret][2:joe=pw2] count=2", JspHost.page(
				"<loki:guestPassword hawkId=\"joe\" password=\"pw1\"/>"
				+ "<loki:guestPassword hawkId=\"ann\"><loki:guestPasswordPassword password=\"secret\"/></loki:guestPassword>"
				+ "<loki:guestPassword hawkId=\"joe\" password=\"pw2\"/>" + LIST));
		assertEquals("ann|secret\njoe|pw2", JspHost.query("select hawk_id, password from loki.guest_password order by 1"));

		assertEquals("[1:joe=pw2] count=1", JspHost.page("<loki:guestPasswordDeleter hawkId=\"ann\"/>" + LIST));
		// A deleter with no hawkId deletes nothing.
		assertEquals("[1:joe=pw2] count=1", JspHost.page("<loki:guestPasswordDeleter/>" + LIST));
	}
}
