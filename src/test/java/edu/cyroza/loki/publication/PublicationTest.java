/*
 * Runs the shared CV section tests from CvSectionCase for the publication section with column
 * "citation". It also checks that the citation field is printed and edited for investigator 7
 * through the inherited inv helper.
 */
package edu.cyroza.loki.publication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import edu.cyroza.loki.CvSectionCase;
import edu.cyroza.loki.JspHost;

public class PublicationTest extends CvSectionCase {
	public PublicationTest() {
		super("publication", "citation");
	}

	@Test
	public void fieldsAreShownAndEdited() throws Exception {
		// Updates an existing row. The printed citation is HTML-escaped while the stored one stays
		// raw.
		JspHost.sql("update loki.publication set citation = 'Smith & Co' where id = 7 and sequence_number = 2");
		assertEquals("7/2:Smith &amp; Co", JspHost.page(inv(7, "<loki:publication sequenceNumber=\"2\"><loki:publicationID/>/"
				+ "<loki:publicationSequenceNumber/>:<loki:publicationCitation/></loki:publication><loki:publication sequenceNumber=\"1\">"
				+ "<loki:publicationCitation citation=\"Doe 2001\"/><loki:publicationCitation/></loki:publication>")));
		assertEquals("7|1|Doe 2001\n7|2|Smith & Co", JspHost.query(
				"select id, sequence_number, citation from loki.publication where id = 7 and sequence_number < 3 order by 2"));
	}

	@Test
	public void shifterWithNoSequenceNumber() throws Exception {
		// Delegates to the inherited shifter check.
		shifterWithNoSequenceNumberMovesTheEntryToZero();
	}
}
