/*
 * Checks that the dbTest tag, after literal text, prints SUCCESS.
 */
package edu.cyroza.loki;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DBTestTest {
	@Test
	public void dbTestPrintsSuccess() throws Exception {
		assertEquals("db:SUCCESS", JspHost.page("db:<loki:dbTest/>"));
	}
}
