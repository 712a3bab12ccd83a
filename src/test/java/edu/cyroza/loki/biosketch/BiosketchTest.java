/*
 * Drives the biosketch tags, inside and outside an investigator tag, through JspHost and compares
 * the output with the loki.biosketch rows. The date columns are checked only for falling within
 * the last ten minutes. So the tests assert whether a ToNow tag ran, never an exact timestamp.
 */
package edu.cyroza.loki.biosketch;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class BiosketchTest {
	/**
	 * Lists investigator 7's biosketches as [index:ID/biosketchId=description,position], then the
	 * counts for investigators 7 and 8 and the has function for 7.
	 */
	static final String LIST = "<loki:investigator ID=\"7\"><loki:biosketchIterator var=\"n\">[${n}:<loki:biosketch>"
			+ "<loki:biosketchID/>/<loki:biosketchBiosketchId/>=<loki:biosketchDescription/>,<loki:biosketchPosition/>"
			+ "</loki:biosketch>]</loki:biosketchIterator></loki:investigator>"
			+ " count=${loki:biosketchCountByInvestigator('7')},${loki:biosketchCountByInvestigator('8')}"
			+ " has=${loki:investigatorHasBiosketch('7')}";
	static final String ROWS = "select id, biosketch_id, description, position,"
			+ " date_created between localtimestamp - interval '10 minutes' and localtimestamp,"
			+ " date_modified between localtimestamp - interval '10 minutes' and localtimestamp"
			+ " from loki.biosketch order by 1, 2";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void biosketchesOfAnInvestigatorAreAddedEditedListedAndDeleted() throws Exception {
		// Inside investigator 7 the biosketch IDs come out as 1 and 2 in order. The biosketch for
		// investigator 8 carries its own keys and counts only toward 8.
		assertEquals("[1:7/1=Alpha,Prof][2:7/2=Beta,Chair] count=2,1 has=true", JspHost.page(
				"<loki:investigator ID=\"7\">"
				+ "<loki:biosketch description=\"Alpha\" position=\"Prof\"><loki:biosketchDateCreatedToNow/></loki:biosketch>"
				+ "<loki:biosketch><loki:biosketchDescription description=\"Beta\"/>"
				+ "<loki:biosketchPosition position=\"Chair\"/><loki:biosketchDateModifiedToNow/></loki:biosketch>"
				+ "</loki:investigator><loki:biosketch ID=\"8\" biosketchId=\"50\" description=\"Other\"/>" + LIST));
		// Each ToNow tag fills only its own date column; the other column stays null.
		assertEquals("7|1|Alpha|Prof|t|null\n7|2|Beta|Chair|null|t\n8|50|Other||null|null", JspHost.query(ROWS));

		// Loading 7/2 by its key and setting description and date_created keeps the earlier
		// date_modified, which gives t|t.
		assertEquals("[1:7/1=Alpha,Prof][2:7/2=Beta2,Chair] count=2,1 has=true", JspHost.page(
				"<loki:biosketch ID=\"7\" biosketchId=\"2\"><loki:biosketchDescription description=\"Beta2\"/>"
				+ "<loki:biosketchDateCreatedToNow/></loki:biosketch>" + LIST));
		assertEquals("7|1|Alpha|Prof|t|null\n7|2|Beta2|Chair|t|t\n8|50|Other||null|null", JspHost.query(ROWS));

		// After biosketch 1 is deleted, the remaining one keeps biosketchId 2, so no renumbering
		// happens here.
		assertEquals("[1:7/2=Beta2,Chair] count=1,1 has=true", JspHost.page(
				"<loki:investigator ID=\"7\"><loki:biosketchDeleter biosketchId=\"1\"/></loki:investigator>" + LIST));
		// With no biosketchId inside the investigator, all of 7's biosketches go and investigator
		// 8's stays.
		assertEquals("count=0,1 has=false", JspHost.page(
				"<loki:investigator ID=\"7\"><loki:biosketchDeleter/></loki:investigator>" + LIST));
		assertEquals("8|50|Other||null|null", JspHost.query(ROWS));
	}

	@Test
	public void deleterWithNoInvestigatorAndNoKeyDeletesNothing() throws Exception {
		JspHost.sql("insert into loki.biosketch(id, biosketch_id, description) values (7,1,'a'),(8,50,'x')");
		// With no investigator and no key, nothing is deleted.
		assertEquals("", JspHost.page("<loki:biosketchDeleter/>"));
		assertEquals("7|1|a\n8|50|x", JspHost.query("select id, biosketch_id, description from loki.biosketch order by 1"));
	}
}
