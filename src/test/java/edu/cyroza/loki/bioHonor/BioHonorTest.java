/*
 * Drives the bioHonor tags through JSP pages inside biosketch 7/3, with one entry in 7/4 as a
 * bystander. Entries are numbered per biosketch. The test adds entries by attributes and by child
 * tags, then edits, deletes, shifts and lists them, checking the stored rows at the end.
 */
package edu.cyroza.loki.bioHonor;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class BioHonorTest {
	static final String B3 = "<loki:biosketch ID=\"7\" biosketchId=\"3\">";
	/**
	 * Each entry prints as [n:seq=start-end,description], followed by the count and has functions
	 * for 7/3.
	 */
	static final String LIST = B3 + "<loki:bioHonorIterator var=\"n\">[${n}:<loki:bioHonor>"
			+ "<loki:bioHonorSequenceNumber/>=<loki:bioHonorStartYear/>-"
			+ "<loki:bioHonorEndYear/>,<loki:bioHonorDescription/></loki:bioHonor>]</loki:bioHonorIterator></loki:biosketch>"
			+ " count=${loki:bioHonorCountByBiosketch('7','3')} has=${loki:biosketchHasBioHonor('7','3')}";
	static final String ROWS = "select id, biosketch_id, sequence_number, start_year, end_year, description"
			+ " from loki.bio_honor order by 2, 3";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void honorsAreAddedEditedListedShiftedAndDeleted() throws Exception {
		// Unset years print 0, as the Fellow entry shows with 0-0. The X honor in biosketch 4
		// stays out of the 7/3 list.
		assertEquals("[1:1=1990-1991,Medal][2:2=2000-2002,Prize][3:3=0-0,Fellow] count=3 has=true",
				JspHost.page(B3 + "<loki:bioHonor startYear=\"1990\" endYear=\"1991\" description=\"Medal\"/>"
				+ "<loki:bioHonor><loki:bioHonorStartYear startYear=\"2000\"/><loki:bioHonorEndYear endYear=\"2002\"/>"
				+ "<loki:bioHonorDescription description=\"Prize\"/></loki:bioHonor><loki:bioHonor description=\"Fellow\"/>"
				+ "</loki:biosketch><loki:biosketch ID=\"7\" biosketchId=\"4\"><loki:bioHonor description=\"X\"/></loki:biosketch>"
				+ LIST));

		// Editing number 3 sets startYear and description. Deleting number 1 then renumbers Prize
		// to 1 and Fellow2 to 2.
		assertEquals("[1:1=2000-2002,Prize][2:2=2005-0,Fellow2] count=2 has=true",
				JspHost.page(B3 + "<loki:bioHonor sequenceNumber=\"3\" startYear=\"2005\">"
				+ "<loki:bioHonorDescription description=\"Fellow2\"/></loki:bioHonor>"
				+ "<loki:bioHonorDeleter sequenceNumber=\"1\"/></loki:biosketch>" + LIST));
		// Swapping 1 and 2 puts Fellow2 first.
		assertEquals("[1:1=2005-0,Fellow2][2:2=2000-2002,Prize] count=2 has=true", JspHost.page(B3
				+ "<loki:bioHonorShifter sequenceNumber=\"1\" newNumber=\"2\"/></loki:biosketch>" + LIST));
		assertEquals("7|3|1|2005|0|Fellow2\n7|3|2|2000|2002|Prize\n7|4|1|0|0|X", JspHost.query(ROWS));

		// A deleter with no sequence number clears biosketch 3 only.
		assertEquals("count=0 has=false", JspHost.page(B3 + "<loki:bioHonorDeleter/></loki:biosketch>" + LIST));
		assertEquals("7|4|1|0|0|X", JspHost.query(ROWS));
	}

	@Test
	public void deleterWithNoBiosketchAndNoKeyDeletesNothing() throws Exception {
		JspHost.sql("insert into loki.bio_honor(id, biosketch_id, sequence_number, description) values (7,3,1,'a'),(8,5,1,'x')");
		// With no biosketch and no key, the deleter prints nothing and both seeded rows stay.
		assertEquals("", JspHost.page("<loki:bioHonorDeleter/>"));
		assertEquals("7|3|1|a\n8|5|1|x", JspHost.query("select id, biosketch_id, sequence_number, description from loki.bio_honor order by 1"));
	}
}
