/*
 * Checks the support tags and functions through JspHost against loki.support. Supports are keyed
 * by investigator, biosketch and award number from the enclosing tags, and numbered in sequence
 * within the biosketch. They are listed, shifted to a new number, deleted with renumbering, and
 * counted by biosketch and role. Each test starts from JspHost.reset.
 */
package edu.cyroza.loki.support;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class SupportTest {
	/**
	 * Renders each support as [index:id/awardNumber/biosketchId/sequenceNumber/mode].
	 */
	static final String SUPPORTS = "<loki:supportIterator var=\"n\">[${n}:<loki:support><loki:supportID/>/<loki:supportAwardNumber/>/"
			+ "<loki:supportBiosketchId/>/<loki:supportSequenceNumber/>/<loki:supportMode/></loki:support>]</loki:supportIterator>";
	/**
	 * Appends counts and existence checks for biosketch 50 and 51 and roles R01 and K08 of
	 * investigator 9.
	 */
	static final String LIST = SUPPORTS + "|${loki:supportCountByBiosketch('9','50')},${loki:biosketchHasSupport('9','51')},"
			+ "${loki:supportCountByRole('9','R01')},${loki:roleHasSupport('9','K08')},${loki:biosketchRoleExists('9','50','K08')}";
	/**
	 * Opening and closing tags that place content in biosketch 50 of investigator 9.
	 */
	static final String BIOSKETCH = "<loki:investigator ID=\"9\"><loki:biosketch biosketchId=\"50\">";
	static final String END = "</loki:biosketch></loki:investigator>";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void supportsAreNumberedListedShiftedAndDeleted() throws Exception {
		// Grant and role have unsaved edits: the supports are still keyed by the award number.
		assertEquals("[1:9/R01/50/1/A][2:9/R01/50/2/B],[1:9/R01/50/1/A][2:9/R01/50/2/B][3:9/K08/50/3/C]", JspHost.page(BIOSKETCH
				+ "<loki:grant awardNumber=\"R01\" title=\"Heart\"><loki:role description=\"PI\"><loki:support mode=\"A\"/>"
				+ "<loki:support><loki:supportMode mode=\"B\"/></loki:support>" + SUPPORTS + "</loki:role></loki:grant>,"
				+ "<loki:grant awardNumber=\"K08\"><loki:role><loki:support mode=\"C\"/></loki:role></loki:grant>" + SUPPORTS + END));
		// Numbering runs across grants within the biosketch: R01 gets 1 and 2, and K08 continues
		// with 3. The list inside role R01 shows only R01's supports.
		assertEquals("9|K08|50|3|C\n9|R01|50|1|A\n9|R01|50|2|B",
				JspHost.query("select id, award_number, biosketch_id, sequence_number, mode from loki.support order by 2, 4"));
		assertEquals("[1:9/R01/50/1/A][2:9/R01/50/2/B][3:9/K08/50/3/C]|3,false,2,true,true", JspHost.page(LIST));

		// Shifting 1 to 3 here swaps the two entries: A moves to 3, C to 1, and B keeps 2.
		assertEquals("[1:9/K08/50/1/C][2:9/R01/50/2/B][3:9/R01/50/3/A]|3,false,2,true,true",
				JspHost.page("<loki:supportShifter ID=\"9\" biosketchId=\"50\" sequenceNumber=\"1\" newNumber=\"3\"/>" + LIST));
		// Deleting number 1 (C, the K08 support) renumbers B from 2 to 1 and A from 3 to 2. K08
		// then has no support.
		assertEquals("[1:9/R01/50/1/B][2:9/R01/50/2/A]|2,false,2,false,false",
				JspHost.page(BIOSKETCH + "<loki:supportDeleter sequenceNumber=\"1\"/>" + END + LIST));
		assertEquals("9|R01|50|1|B\n9|R01|50|2|A",
				JspHost.query("select id, award_number, biosketch_id, sequence_number, mode from loki.support order by 4"));
		// A deleter with no enclosing biosketch and no sequence number removes nothing.
		assertEquals("[1:9/R01/50/1/B][2:9/R01/50/2/A]|2,false,2,false,false", JspHost.page("<loki:supportDeleter/>" + LIST));
	}
}
