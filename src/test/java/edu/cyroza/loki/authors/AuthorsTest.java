/*
 * Drives the author-pattern tags through JSP pages. These tags store, per investigator, the last
 * name and fore name under which the investigator appears in the medline09 author table. The tests
 * cover adding, listing and deleting patterns. They also cover rebuilding each investigator's
 * matched articles and MeSH counts from medline09, listing matched articles, and looking up which
 * investigators a MEDLINE name belongs to.
 */
package edu.cyroza.loki.authors;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class AuthorsTest {
	/**
	 * Lists investigator 5's patterns as n:ID/forename, followed by the count for 5 and the has
	 * checks for 6 and 7.
	 */
	static final String LIST = "[<loki:investigator ID=\"5\"><loki:authorsIterator var=\"n\">${n}:<loki:authors><loki:authorsID/>/<loki:authorsForename/>"
			+ "</loki:authors>,</loki:authorsIterator></loki:investigator>]"
			+ "${loki:authorsCountByInvestigator('5')},${loki:investigatorHasAuthors('6')},${loki:investigatorHasAuthors('7')}";
	static final String ROWS = "select id, lastname, forename from loki.authors order by id, forename";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void authorNamePatternsAreAddedListedAndDeleted() throws Exception {
		// The repeated Smith/Ann adds no second row. The list shows A before Ann. The pattern for
		// 6 takes its ID from an attribute instead of an ancestor.
		assertEquals("[1:5/A,2:5/Ann,]2,true,false", JspHost.page(
				"<loki:investigator ID=\"5\"><loki:authors lastname=\"Smith\" forename=\"Ann\"/><loki:authors lastname=\"Smith\" forename=\"A\"/>"
				+ "<loki:authors lastname=\"Smith\" forename=\"Ann\"/></loki:investigator><loki:authors ID=\"6\" lastname=\"Jones\" forename=\"Bob\"/>"
				+ LIST));
		assertEquals("5|Smith|A\n5|Smith|Ann\n6|Jones|Bob", JspHost.query(ROWS));

		// A forename deleter inside investigator 5 removes only Smith/A.
		assertEquals("[1:5/Ann,]1,true,false", JspHost.page(
				"<loki:investigator ID=\"5\"><loki:authorsDeleter forename=\"A\"/></loki:investigator>" + LIST));
		assertEquals("5|Smith|Ann\n6|Jones|Bob", JspHost.query(ROWS));
		// A bare deleter removes nothing.
		JspHost.page("<loki:authorsDeleter/>");
		assertEquals("5|Smith|Ann\n6|Jones|Bob", JspHost.query(ROWS));
	}

	@Test
	public void aPatternWithoutNamesInAnInvestigatorIsStoredOnce() throws Exception {
		// Adding an empty pattern twice keeps one row; its null names print as "null".
		JspHost.page("<loki:investigator ID=\"5\"><loki:authors/></loki:investigator>");
		JspHost.page("<loki:investigator ID=\"5\"><loki:authors/></loki:investigator>");
		assertEquals("5|null|null", JspHost.query(ROWS));
	}

	@Test
	public void patternGenerationRebuildsTheMedlineMatch() throws Exception {
		// Seeds investigators 5 (John Quincy Adams) and 6 (Mary, empty middle name, Baker), along
		// with stale pattern, cache and MeSH rows for 5 and an unrelated frequency row for 7. The
		// MEDLINE side gets five articles: 101 to 103 by Adams John variants, 104 by Adams Jane,
		// and 105 by Baker Mary.
		JspHost.sql("insert into loki.investigator(id, first_name, middle_name, last_name) values (5, 'John', 'Quincy', 'Adams'), (6, 'Mary', '', 'Baker');"
				+ "insert into loki.authors values (5, 'Old', 'X'); insert into loki.author_cache09 values (5, '1999-01-01', 999);"
				+ "insert into loki.mesh values (5, 'stale'); insert into loki.mesh_frequency values (5, 'stale', 9), (7, 'cells', 2);"
				+ "insert into loki.mesh_lexicon values ('stale', 1, 9);"
				+ "insert into medline09.author values (101, 'Adams', 'John'), (102, 'Adams', 'J Q'), (103, 'Adams', 'John Q'), (104, 'Adams', 'Jane'), (105, 'Baker', 'Mary');"
				+ "insert into medline09.journal values (101, '2001', '01', '15'), (102, '2003', 'Mar', '02'), (103, '2002', '12', '1'), (104, '2000', '1', '1'), (105, '2004', '5', '5');"
				+ "insert into medline09.mesh_heading values (101, 'aging'), (101, 'brain'), (102, 'aging'), (103, 'aging'), (104, 'cells'), (105, 'brain')");
		// The generation tag prints nothing; the brackets around the second call come back empty.
		assertEquals("[]", JspHost.page("<loki:investigator ID=\"5\"><loki:authorPatternGeneration/></loki:investigator>"
				+ "[<loki:investigator ID=\"6\"><loki:authorPatternGeneration/></loki:investigator>]"));
		// The stale Old/X pattern for 5 is replaced by John, J Q and John Q. With an empty middle
		// name, investigator 6 gets only Mary.
		assertEquals("5|Adams|J Q\n5|Adams|John\n5|Adams|John Q\n6|Baker|Mary", JspHost.query(ROWS));
		// The cache is rebuilt from matched articles only: Jane's 104 and the old 999 are gone.
		// Dates are normalised: "Mar" becomes 03, and 12/1 becomes 12-01.
		assertEquals("5|2001-01-15|101\n5|2003-03-02|102\n5|2002-12-01|103\n6|2004-05-05|105",
				JspHost.query("select * from loki.author_cache09 order by id, pmid"));
		// One row per heading of each matched article: 101 gives aging and brain, while 102 and
		// 103 give aging, so 5 has aging three times.
		assertEquals("5|aging\n5|aging\n5|aging\n5|brain\n6|brain", JspHost.query("select * from loki.mesh order by id, term"));
		// The counts come from those rows. Investigator 7's cells row is kept, and 5's stale row
		// is gone.
		assertEquals("5|aging|3\n5|brain|1\n6|brain|1\n7|cells|2", JspHost.query("select * from loki.mesh_frequency order by id, term"));
		// The columns read as term, number of investigators and total count: brain is used by 5
		// and 6 once each, giving 2|2, and stale is gone.
		assertEquals("aging|1|3\nbrain|2|2\ncells|1|2", JspHost.query("select * from loki.mesh_lexicon order by term"));
	}

	@Test
	public void matchedArticlesAreListedNewestFirst() throws Exception {
		JspHost.sql("insert into loki.author_cache09 values (5, '2001-01-15', 101), (5, '2003-03-02', 102), (5, null, 103), (6, '2002-01-01', 104)");
		// The list runs newest first. 103, which has a null date, and 6's article are not listed.
		// count="1" keeps only the newest, 102.
		assertEquals("[102,101,][102,]", JspHost.page("[<loki:articleByUserIterator ID=\"5\" var=\"p\">${p},</loki:articleByUserIterator>]"
				+ "[<loki:articleByUserIterator ID=\"5\" count=\"1\" var=\"p\">${p},</loki:articleByUserIterator>]"));
	}

	@Test
	public void medlineAuthorsAreMatchedToInvestigators() throws Exception {
		// Baker/M A is stored for both 7 and 8, which sets up the count of 2 below.
		JspHost.sql("insert into loki.authors values (5, 'Adams', 'J Q'), (6, 'Baker', 'Mary'), (7, 'Baker', 'M A'), (8, 'Baker', 'M A')");
		String fields = "><loki:authorUserID/>/<loki:authorUserCount/></loki:author>,";
		// Each author tag prints its matching investigator and the number of matches. Adams/John
		// matches no stored pattern and prints 0/0.
		assertEquals("5/1,6/1,0/0,2", JspHost.page("<loki:author lastName=\"Adams\" foreName=\"J Q\"" + fields
				+ "<loki:author lastName=\"Baker\" foreName=\"Mary\"" + fields + "<loki:author lastName=\"Adams\" foreName=\"John\"" + fields
				+ "<loki:author lastName=\"Baker\" foreName=\"M A\"><loki:authorUserCount/></loki:author>"));
	}
}
