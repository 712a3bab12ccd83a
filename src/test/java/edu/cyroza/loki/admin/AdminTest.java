/*
 * Drives the admin tags through JSP pages against a freshly reset schema. It checks the printed
 * text and the loki.admin rows for adding, duplicate adding, listing, counting and deleting. It
 * also checks that the hawkid child tag fails outside an admin tag.
 */
package edu.cyroza.loki.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class AdminTest {
	/**
	 * Iterator entries print as [n:hawkid], followed by the adminCount function result.
	 */
	static final String LIST = "<loki:adminIterator var=\"n\">[${n}:<loki:admin><loki:adminHawkid/></loki:admin>]</loki:adminIterator>"
			+ " count=${loki:adminCount()}";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void adminsAreAddedListedAndDeleted() throws Exception {
		// zed is added before amy, yet the list shows amy first. The second amy tag leaves a
		// single row.
		assertEquals("zed,amy,[1:amy][2:zed] count=2", JspHost.page(
				"<loki:admin hawkid=\"zed\"><loki:adminHawkid/></loki:admin>,"
				+ "<loki:admin hawkid=\"amy\"><loki:adminHawkid/></loki:admin><loki:admin hawkid=\"amy\"/>," + LIST));
		assertEquals("amy\nzed", JspHost.query("select hawkid from loki.admin order by hawkid"));

		assertEquals("[1:zed] count=1", JspHost.page("<loki:adminDeleter hawkid=\"amy\"/>" + LIST));
		JspHost.page("<loki:admin hawkid=\"bob\"/>");
		// A deleter with no hawkid removes nothing, so bob and zed both remain.
		assertEquals("[1:bob][2:zed] count=2", JspHost.page("<loki:adminDeleter/>" + LIST));
	}

	@Test
	public void hawkidOutsideAnAdminFails() throws Exception {
		// With no admin ancestor the page fails with status 500.
		assertTrue(JspHost.page("<loki:adminHawkid/>").startsWith("HTTP 500"));
	}
}
