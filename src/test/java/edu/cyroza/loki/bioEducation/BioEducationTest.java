/*
 * Drives the bioEducation tags through JSP pages inside biosketch 7/3, with one entry in biosketch
 * 7/4 as a bystander. Entries are numbered per biosketch. The test adds entries with attributes
 * and with child tags, then edits, deletes, shifts and lists them, checking the stored rows after
 * each step.
 */
package edu.cyroza.loki.bioEducation;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class BioEducationTest {
	static final String B3 = "<loki:biosketch ID=\"7\" biosketchId=\"3\">";
	/**
	 * Each entry prints as [n:seq=degree,started,awarded,institution,field], followed by the count
	 * and has functions for 7/3.
	 */
	static final String LIST = B3 + "<loki:bioEducationIterator var=\"n\">[${n}:<loki:bioEducation>"
			+ "<loki:bioEducationSequenceNumber/>="
			+ "<loki:bioEducationDegree/>,<loki:bioEducationDateStarted/>,<loki:bioEducationDateAwarded/>,"
			+ "<loki:bioEducationInstitution/>,<loki:bioEducationFieldOfStudy/></loki:bioEducation>]</loki:bioEducationIterator>"
			+ "</loki:biosketch> count=${loki:bioEducationCountByBiosketch('7','3')} has=${loki:biosketchHasBioEducation('7','3')}";
	static final String ROWS = "select id, biosketch_id, sequence_number, degree, date_started, date_awarded, institution,"
			+ " field_of_study from loki.bio_education order by 2, 3";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void educationIsAddedEditedListedShiftedAndDeleted() throws Exception {
		// The first entry is set by attributes, the second by child tags, and the third by degree
		// only. Unset years print 0 and unset text prints empty. The entry in biosketch 4 does not
		// appear in the 7/3 list.
		assertEquals("[1:1=BS,1990,1994,Iowa,Math][2:2=MS,1994,1996,Ames,CS][3:3=PhD,0,0,,] count=3 has=true",
				JspHost.page(B3 + "<loki:bioEducation degree=\"BS\" dateStarted=\"1990\" dateAwarded=\"1994\" institution=\"Iowa\""
				+ " fieldOfStudy=\"Math\"/><loki:bioEducation><loki:bioEducationDegree degree=\"MS\"/>"
				+ "<loki:bioEducationDateStarted dateStarted=\"1994\"/><loki:bioEducationDateAwarded dateAwarded=\"1996\"/>"
				+ "<loki:bioEducationInstitution institution=\"Ames\"/><loki:bioEducationFieldOfStudy fieldOfStudy=\"CS\"/>"
				+ "</loki:bioEducation><loki:bioEducation degree=\"PhD\"/></loki:biosketch>"
				+ "<loki:biosketch ID=\"7\" biosketchId=\"4\"><loki:bioEducation degree=\"X\"/></loki:biosketch>" + LIST));

		// Editing number 3 changes dateStarted and institution but keeps degree PhD. Deleting
		// number 1 then renumbers 2 to 1 and 3 to 2.
		assertEquals("[1:1=MS,1994,1996,Ames,CS][2:2=PhD,1996,0,Yale,] count=2 has=true",
				JspHost.page(B3 + "<loki:bioEducation sequenceNumber=\"3\" dateStarted=\"1996\">"
				+ "<loki:bioEducationInstitution institution=\"Yale\"/></loki:bioEducation>"
				+ "<loki:bioEducationDeleter sequenceNumber=\"1\"/></loki:biosketch>" + LIST));
		// The shifter swaps entries 1 and 2.
		assertEquals("[1:1=PhD,1996,0,Yale,][2:2=MS,1994,1996,Ames,CS] count=2 has=true", JspHost.page(B3
				+ "<loki:bioEducationShifter sequenceNumber=\"1\" newNumber=\"2\"/></loki:biosketch>" + LIST));
		// An unset field of study is stored as an empty string, which shows as nothing after the
		// last '|', not as "null".
		assertEquals("7|3|1|PhD|1996|0|Yale|\n7|3|2|MS|1994|1996|Ames|CS\n7|4|1|X|0|0||", JspHost.query(ROWS));

		// A deleter with no sequence number clears biosketch 3, so the iterator prints nothing.
		// Biosketch 4 keeps its row.
		assertEquals("count=0 has=false", JspHost.page(B3 + "<loki:bioEducationDeleter/></loki:biosketch>" + LIST));
		assertEquals("7|4|1|X|0|0||", JspHost.query(ROWS));
	}

	@Test
	public void deleterWithNoBiosketchAndNoKeyDeletesNothing() throws Exception {
		JspHost.sql("insert into loki.bio_education(id, biosketch_id, sequence_number, degree) values (7,3,1,'a'),(8,5,1,'x')");
		// With no biosketch ancestor and no key, the deleter prints nothing and both rows stay.
		assertEquals("", JspHost.page("<loki:bioEducationDeleter/>"));
		assertEquals("7|3|1|a\n8|5|1|x", JspHost.query("select id, biosketch_id, sequence_number, degree from loki.bio_education order by 1"));
	}
}
