/*
 * Exercises the bio-position tags and EL functions through JspHost, which renders a page of loki
 * tags and runs SQL against the test database. Each test resets the database, writes positions
 * with nested or attribute-style tags, then checks both the rendered listing and the raw
 * loki.bio_position rows, so what is printed and what is stored must agree.
 */
package edu.cyroza.loki.bioPosition;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class BioPositionTest {
	/**
	 * Opening biosketch tag for investigator 7, biosketch 3; every use is closed by a literal
	 * biosketch end tag.
	 */
	static final String B3 = "<loki:biosketch ID=\"7\" biosketchId=\"3\">";
	/**
	 * Prints each position of 7/3 as [index:sequence=start-end,title,institution,department], then
	 * the count and has functions for the same keys.
	 */
	static final String LIST = B3 + "<loki:bioPositionIterator var=\"n\">[${n}:<loki:bioPosition>"
			+ "<loki:bioPositionSequenceNumber/>=<loki:bioPositionStartYear/>-"
			+ "<loki:bioPositionEndYear/>,<loki:bioPositionTitle/>,<loki:bioPositionInstitution/>,<loki:bioPositionDepartment/>"
			+ "</loki:bioPosition>]</loki:bioPositionIterator></loki:biosketch>"
			+ " count=${loki:bioPositionCountByBiosketch('7','3')} has=${loki:biosketchHasBioPosition('7','3')}";
	/**
	 * Ordering by biosketch_id, then sequence_number, puts biosketch 3's rows before biosketch
	 * 4's.
	 */
	static final String ROWS = "select id, biosketch_id, sequence_number, start_year, end_year, title, institution, department"
			+ " from loki.bio_position order by 2, 3";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void positionsAreAddedEditedListedShiftedAndDeleted() throws Exception {
		// Sequence numbers follow creation order, 1 to 3. Unset years print as 0 and unset text
		// prints as empty. The biosketch 4 position is numbered 1 within its own biosketch and
		// stays out of the 7/3 count.
		assertEquals("[1:1=1990-1995,Asst,Iowa,Math][2:2=1995-2000,Assoc,Ames,CS][3:3=0-0,Prof,,] count=3 has=true",
				JspHost.page(B3 + "<loki:bioPosition startYear=\"1990\" endYear=\"1995\" title=\"Asst\" institution=\"Iowa\""
				+ " department=\"Math\"/><loki:bioPosition><loki:bioPositionStartYear startYear=\"1995\"/>"
				+ "<loki:bioPositionEndYear endYear=\"2000\"/><loki:bioPositionTitle title=\"Assoc\"/>"
				+ "<loki:bioPositionInstitution institution=\"Ames\"/><loki:bioPositionDepartment department=\"CS\"/>"
				+ "</loki:bioPosition><loki:bioPosition title=\"Prof\"/></loki:biosketch>"
				+ "<loki:biosketch ID=\"7\" biosketchId=\"4\"><loki:bioPosition title=\"X\"/></loki:biosketch>" + LIST));

		// Editing number 3 keeps its title Prof. Deleting number 1 then closes the gap, so old 2
		// becomes 1 and old 3 becomes 2.
		assertEquals("[1:1=1995-2000,Assoc,Ames,CS][2:2=2000-0,Prof,Yale,] count=2 has=true",
				JspHost.page(B3 + "<loki:bioPosition sequenceNumber=\"3\" startYear=\"2000\">"
				+ "<loki:bioPositionInstitution institution=\"Yale\"/></loki:bioPosition>"
				+ "<loki:bioPositionDeleter sequenceNumber=\"1\"/></loki:biosketch>" + LIST));
		// Shifting 1 to 2 exchanges the two rows' numbers.
		assertEquals("[1:1=2000-0,Prof,Yale,][2:2=1995-2000,Assoc,Ames,CS] count=2 has=true", JspHost.page(B3
				+ "<loki:bioPositionShifter sequenceNumber=\"1\" newNumber=\"2\"/></loki:biosketch>" + LIST));
		assertEquals("7|3|1|2000|0|Prof|Yale|\n7|3|2|1995|2000|Assoc|Ames|CS\n7|4|1|0|0|X||", JspHost.query(ROWS));

		// A deleter with no sequenceNumber inside the biosketch removes every position of 7/3, so
		// the iterator prints nothing.
		assertEquals("count=0 has=false", JspHost.page(B3 + "<loki:bioPositionDeleter/></loki:biosketch>" + LIST));
		assertEquals("7|4|1|0|0|X||", JspHost.query(ROWS));
	}

	@Test
	public void deleterWithNoBiosketchAndNoKeyDeletesNothing() throws Exception {
		JspHost.sql("insert into loki.bio_position(id, biosketch_id, sequence_number, title) values (7,3,1,'a'),(8,5,1,'x')");
		// Outside any biosketch and with no key, the deleter prints nothing and both rows stay.
		assertEquals("", JspHost.page("<loki:bioPositionDeleter/>"));
		assertEquals("7|3|1|a\n8|5|1|x", JspHost.query("select id, biosketch_id, sequence_number, title from loki.bio_position order by 1"));
	}

	@Test
	public void shifterWithNoSequenceNumberMovesTheRowToZero() throws Exception {
		JspHost.sql("insert into loki.bio_position(id, biosketch_id, sequence_number, title) values (7,3,1,'a'),(7,3,2,'b'),(7,4,2,'x')");
		// With sequenceNumber missing, the rows trade numbers as if it were 0. Row 'b' moves from
		// 2 to 0, 'a' stays at 1, and biosketch 4's row at 2 is untouched.
		assertEquals("", JspHost.page(B3 + "<loki:bioPositionShifter newNumber=\"2\"/></loki:biosketch>"));
		assertEquals("7|3|0|b\n7|3|1|a\n7|4|2|x",
				JspHost.query("select id, biosketch_id, sequence_number, title from loki.bio_position order by 2, 3"));
	}
}
