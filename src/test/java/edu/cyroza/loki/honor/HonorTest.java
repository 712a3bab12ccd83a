/*
 * Uses the shared CvSectionCase for the honor section and its description field. It adds one test
 * that honor fields print escaped and can be edited.
 */
package edu.cyroza.loki.honor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import edu.cyroza.loki.CvSectionCase;
import edu.cyroza.loki.JspHost;

public class HonorTest extends CvSectionCase {
	public HonorTest() {
		super("honor", "description");
	}

	@Test
	public void fieldsAreShownAndEdited() throws Exception {
		// Needs row 7/2 to be present when the test starts.
		JspHost.sql("update loki.honor set description = 'A<B', start_year = 1990, end_year = 1994 where id = 7 and sequence_number = 2");
		// A<B prints as A&lt;B. Row 1 is edited by nested tags, and the trailing description tag
		// adds nothing to the output.
		assertEquals("7/2:A&lt;B,1990,1994", JspHost.page(inv(7, "<loki:honor sequenceNumber=\"2\"><loki:honorID/>/<loki:honorSequenceNumber/>:"
				+ "<loki:honorDescription/>,<loki:honorStartYear/>,<loki:honorEndYear/></loki:honor><loki:honor sequenceNumber=\"1\">"
				+ "<loki:honorDescription description=\"Prize\"/><loki:honorStartYear startYear=\"1995\"/><loki:honorEndYear endYear=\"2000\"/>"
				+ "<loki:honorDescription/></loki:honor>")));
		assertEquals("7|1|Prize|1995|2000\n7|2|A<B|1990|1994", JspHost.query(
				"select id, sequence_number, description, start_year, end_year from loki.honor where id = 7 and sequence_number < 3 order by 2"));
	}
}
