/*
 * Runs the shared CV section tests from CvSectionCase for the position section, passing the table
 * name "position" and its column "title". It also checks that each position field is printed and
 * edited through its own tag for investigator 7. Pages are wrapped by the inherited inv helper.
 */
package edu.cyroza.loki.position;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import edu.cyroza.loki.CvSectionCase;
import edu.cyroza.loki.JspHost;

public class PositionTest extends CvSectionCase {
	public PositionTest() {
		super("position", "title");
	}

	@Test
	public void fieldsAreShownAndEdited() throws Exception {
		// An update creates no rows, so rows for id 7 with sequence numbers 1 and 2 exist before
		// this test body runs.
		JspHost.sql("update loki.position set title = 'R&D', institution = 'MIT', department = 'EE', start_year = 1990, end_year = 1994"
				+ " where id = 7 and sequence_number = 2");
		// Stored values print HTML-escaped, so "R&D" shows as "R&amp;D". The setter tags in entry
		// 1 print nothing and save their values.
		assertEquals("7/2:R&amp;D,MIT,EE,1990,1994", JspHost.page(inv(7, "<loki:position sequenceNumber=\"2\"><loki:positionID/>/"
				+ "<loki:positionSequenceNumber/>:<loki:positionTitle/>,<loki:positionInstitution/>,<loki:positionDepartment/>,"
				+ "<loki:positionStartYear/>,<loki:positionEndYear/></loki:position><loki:position sequenceNumber=\"1\">"
				+ "<loki:positionTitle title=\"Dean\"/><loki:positionInstitution institution=\"Yale\"/><loki:positionDepartment"
				+ " department=\"Bio\"/><loki:positionStartYear startYear=\"1995\"/><loki:positionEndYear endYear=\"2000\"/>"
				+ "<loki:positionTitle/></loki:position>")));
		assertEquals("7|1|Dean|Yale|Bio|1995|2000\n7|2|R&D|MIT|EE|1990|1994", JspHost.query("select id, sequence_number,"
				+ " title, institution, department, start_year, end_year from loki.position where id = 7 and sequence_number < 3 order by 2"));
	}

	@Test
	public void shifterWithNoSequenceNumber() throws Exception {
		// Delegates to the inherited shifter check.
		shifterWithNoSequenceNumberMovesTheEntryToZero();
	}
}
