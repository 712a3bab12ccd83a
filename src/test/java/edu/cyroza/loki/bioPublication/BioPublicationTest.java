/*
 * Checks the bio-publication tags and functions through JspHost. Citations are added to biosketch
 * 7/3 by attribute or nested tag, then edited, renumbered on delete, shifted and deleted, and each
 * rendered listing is matched against the loki.bio_publication rows.
 */
package edu.cyroza.loki.bioPublication;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class BioPublicationTest {
	static final String B3 = "<loki:biosketch ID=\"7\" biosketchId=\"3\">";
	/**
	 * Prints each publication of 7/3 as [index:ID/biosketchId/sequence=citation], then the count
	 * and has functions.
	 */
	static final String LIST = B3 + "<loki:bioPublicationIterator var=\"n\">[${n}:<loki:bioPublication>"
			+ "<loki:bioPublicationID/>/<loki:bioPublicationBiosketchId/>/<loki:bioPublicationSequenceNumber/>="
			+ "<loki:bioPublicationCitation/></loki:bioPublication>]</loki:bioPublicationIterator></loki:biosketch>"
			+ " count=${loki:bioPublicationCountByBiosketch('7','3')} has=${loki:biosketchHasBioPublication('7','3')}";
	static final String ROWS = "select id, biosketch_id, sequence_number, citation from loki.bio_publication order by 2, 3";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void publicationsAreAddedEditedListedShiftedAndDeleted() throws Exception {
		// Sequence numbers follow creation order. Biosketch 4's citation X is numbered 1 on its
		// own and is not counted for 7/3.
		assertEquals("[1:7/3/1=A][2:7/3/2=B][3:7/3/3=C] count=3 has=true", JspHost.page(B3
				+ "<loki:bioPublication citation=\"A\"/><loki:bioPublication><loki:bioPublicationCitation citation=\"B\"/>"
				+ "</loki:bioPublication><loki:bioPublication citation=\"C\"/></loki:biosketch>"
				+ "<loki:biosketch ID=\"7\" biosketchId=\"4\"><loki:bioPublication citation=\"X\"/></loki:biosketch>" + LIST));

		// B is edited to B2 at number 2; deleting number 1 then moves B2 to 1 and C to 2.
		assertEquals("[1:7/3/1=B2][2:7/3/2=C] count=2 has=true",
				JspHost.page(B3 + "<loki:bioPublication sequenceNumber=\"2\"><loki:bioPublicationCitation citation=\"B2\"/>"
				+ "</loki:bioPublication>"
				+ "<loki:bioPublicationDeleter sequenceNumber=\"1\"/></loki:biosketch>" + LIST));
		// Shifting 1 to 2 swaps C and B2.
		assertEquals("[1:7/3/1=C][2:7/3/2=B2] count=2 has=true", JspHost.page(B3
				+ "<loki:bioPublicationShifter sequenceNumber=\"1\" newNumber=\"2\"/></loki:biosketch>" + LIST));
		assertEquals("7|3|1|C\n7|3|2|B2\n7|4|1|X", JspHost.query(ROWS));

		// With no sequenceNumber inside the biosketch, all of 7/3's citations are deleted, which
		// leaves only 7/4.
		assertEquals("count=0 has=false", JspHost.page(B3 + "<loki:bioPublicationDeleter/></loki:biosketch>" + LIST));
		assertEquals("7|4|1|X", JspHost.query(ROWS));
	}

	@Test
	public void deleterWithNoBiosketchAndNoKeyDeletesNothing() throws Exception {
		JspHost.sql("insert into loki.bio_publication(id, biosketch_id, sequence_number, citation) values (7,3,1,'a'),(8,5,1,'x')");
		// Without a biosketch or a key nothing is deleted and nothing is printed.
		assertEquals("", JspHost.page("<loki:bioPublicationDeleter/>"));
		assertEquals("7|3|1|a\n8|5|1|x", JspHost.query("select id, biosketch_id, sequence_number, citation from loki.bio_publication order by 1"));
	}
}
