/*
 * Uses the shared CvSectionCase, set up with the education section and its institution field. It
 * adds one test that every education field prints escaped and can be edited through nested tags.
 */
package edu.cyroza.loki.education;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import edu.cyroza.loki.CvSectionCase;
import edu.cyroza.loki.JspHost;

public class EducationTest extends CvSectionCase {
	public EducationTest() {
		super("education", "institution");
	}

	@Test
	public void fieldsAreShownAndEdited() throws Exception {
		// The update needs a row 7/2 to exist already when the test starts.
		JspHost.sql("update loki.education set institution = 'A&M', degree = 'BS', field_of_study = 'Math', date_started = 1990,"
				+ " date_awarded = 1994 where id = 7 and sequence_number = 2");
		// Row 2 prints with A&M escaped. Row 1's fields are set by nested tags, and the trailing
		// institution tag adds nothing to the output.
		assertEquals("7/2:A&amp;M,BS,Math,1990,1994", JspHost.page(inv(7, "<loki:education sequenceNumber=\"2\"><loki:educationID/>/"
				+ "<loki:educationSequenceNumber/>:<loki:educationInstitution/>,<loki:educationDegree/>,<loki:educationFieldOfStudy/>,"
				+ "<loki:educationDateStarted/>,<loki:educationDateAwarded/></loki:education><loki:education sequenceNumber=\"1\">"
				+ "<loki:educationInstitution institution=\"Yale\"/><loki:educationDegree degree=\"PhD\"/><loki:educationFieldOfStudy"
				+ " fieldOfStudy=\"Bio\"/><loki:educationDateStarted dateStarted=\"1995\"/><loki:educationDateAwarded dateAwarded=\"2000\"/>"
				+ "<loki:educationInstitution/></loki:education>")));
		// Only investigator 7's sequence numbers below 3 are read, so other rows present at the
		// start don't affect the result.
		assertEquals("7|1|Yale|PhD|Bio|1995|2000\n7|2|A&M|BS|Math|1990|1994", JspHost.query("select id, sequence_number,"
				+ " institution, degree, field_of_study, date_started, date_awarded from loki.education where id = 7 and sequence_number < 3 order by 2"));
	}
}
