/*
 * Abstract JUnit base for the CV-section tag tests. Each subclass passes a tag prefix and one text
 * field; the helper methods build JSP snippets from them. Each test renders a page through
 * JspHost, then checks both the printed text and the table rows read back with rows(). Before each
 * test, the schema is rebuilt and four rows are inserted out of order, so every ordered result
 * comes from sorting and not from insertion order.
 */
package edu.cyroza.loki;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs shared by the CV sections of an investigator (education, honor, position, publication):
 * each subclass names its tag prefix and one text field, and adds its own test of the fields.
 * Seed: investigator 7 has rows 1=a, 2=b, 3=c; investigator 8 has 1=x.
 */
public abstract class CvSectionCase {
	/**
	 * Exactly what rows() returns right after seed(): id|sequence_number|field, sorted by id and
	 * then by sequence number.
	 */
	protected static final String SEEDED = "7|1|a\n7|2|b\n7|3|c\n8|1|x";
	final String p, field, fieldTag;

	protected CvSectionCase(String prefix, String field) {
		this.p = prefix;
		this.field = field;
		// Upper-cases only the first letter of field: prefix "x" with field "name" gives the child
		// tag "xName".
		this.fieldTag = prefix + Character.toUpperCase(field.charAt(0)) + field.substring(1);
	}

	protected static String inv(int id, String body) {
		return "<loki:investigator ID=\"" + id + "\">" + body + "</loki:investigator>";
	}

	String add(String value) {
		// An entry tag whose body prints its sequence number in brackets and then sets the field
		// through the child tag; the tests read the bracketed number as the number the new entry
		// received.
		return "<loki:" + p + ">[<loki:" + p + "SequenceNumber/>]<loki:" + fieldTag + " " + field + "=\"" + value + "\"/></loki:" + p + ">";
	}

	/**
	 * Iterator numbered by ${n} from 1; each entry prints as [n:ID/sequenceNumber=field].
	 */
	String list() {
		return "<loki:" + p + "Iterator var=\"n\">[${n}:<loki:" + p + "><loki:" + p + "ID/>/<loki:" + p + "SequenceNumber/>=<loki:"
				+ fieldTag + "/></loki:" + p + ">]</loki:" + p + "Iterator>";
	}

	String rows() throws Exception {
		return JspHost.query("select id, sequence_number, " + field + " from loki." + p + " order by id, sequence_number");
	}

	@Before
	public void seed() throws Exception {
		JspHost.reset();
		// Rows go in shuffled as 7/2, 8/1, 7/3, 7/1, while SEEDED lists them sorted.
		JspHost.sql("insert into loki." + p + "(id, sequence_number, " + field + ") values (7,2,'b'),(8,1,'x'),(7,3,'c'),(7,1,'a')");
	}

	@Test
	public void entriesAreAddedAfterTheLastOfTheirInvestigator() throws Exception {
		// Investigator 7 already ends at 3, so d gets 4. Investigator 9 has no rows, so e gets 1
		// and f gets 2.
		assertEquals("[4][1][2]", JspHost.page(inv(7, add("d")) + inv(9, add("e") + add("f"))));
		assertEquals("7|1|a\n7|2|b\n7|3|c\n7|4|d\n8|1|x\n9|1|e\n9|2|f", rows());
	}

	@Test
	public void iteratorListsAnInvestigatorsEntriesOrAllInSequenceOrder() throws Exception {
		// Inside inv(7) the iterator lists only investigator 7's three rows. Outside, it lists all
		// four rows, and the counter runs on to 4.
		assertEquals("[1:7/1=a][2:7/2=b][3:7/3=c],[1:7/1=a][2:7/2=b][3:7/3=c][4:8/1=x]", JspHost.page(inv(7, list()) + "," + list()));
		assertEquals(SEEDED, rows());
	}

	@Test
	public void deletingOneRenumbersTheRest() throws Exception {
		// Deleting number 2 of investigator 7 moves c from 3 down to 2 and leaves investigator 8
		// untouched.
		assertEquals("[1:7/1=a][2:7/2=c][3:8/1=x]", JspHost.page(inv(7, "<loki:" + p + "Deleter sequenceNumber=\"2\"/>") + list()));
		assertEquals("7|1|a\n7|2|c\n8|1|x", rows());
	}

	@Test
	public void deletingAllOfAnInvestigatorKeepsTheOthers() throws Exception {
		assertEquals("[1:8/1=x]", JspHost.page(inv(7, "<loki:" + p + "Deleter/>") + list()));
		assertEquals("8|1|x", rows());
	}

	@Test
	public void deleterWithNoInvestigatorAndNoKeyDeletesNothing() throws Exception {
		assertEquals("[1:7/1=a][2:7/2=b][3:7/3=c][4:8/1=x]", JspHost.page("<loki:" + p + "Deleter/>" + list()));
		assertEquals(SEEDED, rows());
	}

	/** A shifter with no sequenceNumber swaps newNumber with 0: row 2 moves to 0. */
	protected void shifterWithNoSequenceNumberMovesTheEntryToZero() throws Exception {
		// Listing follows sequence order, so b at 0 comes before a at 1 and c at 3; number 2 is
		// left empty.
		assertEquals("[1:7/0=b][2:7/1=a][3:7/3=c]", JspHost.page(inv(7, "<loki:" + p + "Shifter newNumber=\"2\"/>" + list())));
		assertEquals("7|0|b\n7|1|a\n7|3|c\n8|1|x", rows());
	}

	@Test
	public void shifterSwapsTwoEntries() throws Exception {
		// Numbers 1 and 3 trade entries, a and c; b stays at 2.
		assertEquals("[1:7/1=c][2:7/2=b][3:7/3=a]",
				JspHost.page(inv(7, "<loki:" + p + "Shifter sequenceNumber=\"1\" newNumber=\"3\"/>" + list())));
		assertEquals("7|1|c\n7|2|b\n7|3|a\n8|1|x", rows());
	}

	@Test
	public void countedByInvestigator() throws Exception {
		// Prefix "x" gives the function name "investigatorHasX".
		String has = "investigatorHas" + Character.toUpperCase(p.charAt(0)) + p.substring(1);
		// Investigator 7 has three seeded rows and investigator 9 has none, so the result reads
		// 3,true,0,false.
		assertEquals("3,true,0,false", JspHost.page("${loki:" + p + "CountByInvestigator('7')},${loki:" + has + "('7')},${loki:" + p
				+ "CountByInvestigator('9')},${loki:" + has + "('9')}"));
	}
}
