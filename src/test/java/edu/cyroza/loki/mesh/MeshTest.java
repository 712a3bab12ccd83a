/*
 * Checks the mesh tags and EL functions end to end through JspHost. Mesh rows are written under a
 * research tag, listed by an iterator, counted, and removed by a deleter. The browse tags read
 * loki.research and loki.mesh_frequency. Each test starts from JspHost.reset. Assertions compare
 * rendered page text, or query output with columns joined by "|" and rows by newlines.
 */
package edu.cyroza.loki.mesh;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class MeshTest {
	/**
	 * Renders each mesh row of research 5 as index:id/term. It then prints research 5's row count
	 * and whether researches 6 and 7 have any rows.
	 */
	static final String LIST = "[<loki:research ID=\"5\"><loki:meshIterator var=\"n\">${n}:<loki:mesh><loki:meshID/>/<loki:meshTerm/></loki:mesh>,"
			+ "</loki:meshIterator></loki:research>]${loki:meshCountByResearch('5')},${loki:researchHasMesh('6')},${loki:researchHasMesh('7')}";
	static final String ROWS = "select id, term from loki.mesh order by id, term";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void meshRowsOfAResearchAreAddedListedAndDeleted() throws Exception {
		// The repeated "aging" under research 5 adds no second row, so research 5 lists two rows
		// and counts 2. Research 6 has one row and research 7 none.
		assertEquals("[1:5/aging,2:5/brain,]2,true,false", JspHost.page(
				"<loki:research ID=\"5\"><loki:mesh term=\"aging\"/><loki:mesh term=\"brain\"/><loki:mesh term=\"aging\"/></loki:research>"
				+ "<loki:research ID=\"6\"><loki:mesh term=\"aging\"/></loki:research>" + LIST));
		assertEquals("5|aging\n5|brain\n6|aging", JspHost.query(ROWS));

		assertEquals("[1:5/brain,]1,true,false", JspHost.page(
				"<loki:research ID=\"5\"><loki:meshDeleter term=\"aging\"/></loki:research>" + LIST));
		assertEquals("5|brain\n6|aging", JspHost.query(ROWS));
		// With no enclosing research and no term attribute, the deleter removes nothing.
		JspHost.page("<loki:meshDeleter/>");
		assertEquals("5|brain\n6|aging", JspHost.query(ROWS));
	}

	@Test
	public void aMeshRowWithoutTermInAResearchIsStoredOnce() throws Exception {
		JspHost.page("<loki:research ID=\"5\"><loki:mesh/></loki:research>");
		JspHost.page("<loki:research ID=\"5\"><loki:mesh/></loki:research>");
		// Two saves of an empty mesh tag for the same research leave a single row whose term is
		// null.
		assertEquals("5|null", JspHost.query(ROWS));
	}

	@Test
	public void meshTermsAreBrowsedByLetterAndByResearcher() throws Exception {
		JspHost.sql("insert into loki.research values (1, 'Ann', 'Smith', ''), (2, 'Bob', 'Adams', ''), (3, 'Cy', 'Zed', '');"
				+ "insert into loki.mesh_frequency values (1, 'aging', 4), (2, 'aging', 1), (2, 'Adult', 2), (3, 'brain', 1), (1, 'cells', 3)");
		// The letter index counts frequency rows by the term's first letter regardless of case, so
		// A=3 covers aging twice plus Adult. The "a" list counts researchers per term.
		// Investigators of "aging" come ordered by last name, shown as "last, first" with the last
		// name's initial.
		assertEquals("[1:A=3][2:B=1][3:C=1]/[1:Adult=1][2:aging=2]/[1:2,Adams, Bob,A][2:1,Smith, Ann,S]", JspHost.page(
				"<loki:researchIndexByMeSHTerm var=\"n\">[${n}:<loki:researchIndexByMeSHTermLetter/>=<loki:researchIndexByMeSHTermCount/>]</loki:researchIndexByMeSHTerm>/"
				+ "<loki:meSHTermList letter=\"a\" var=\"k\">[${k}:<loki:meSHTermTerm/>=<loki:meSHTermCount/>]</loki:meSHTermList>/"
				+ "<loki:meSHTermInvestigatorList term=\"aging\" var=\"m\">[${m}:<loki:meSHTermInvestigatorID/>,"
				+ "<loki:meSHTermInvestigatorName/>,<loki:meSHTermInvestigatorInitial/>]</loki:meSHTermInvestigatorList>"));
		// Browsing only reads: mesh_frequency still has the five seeded rows.
		assertEquals("5", JspHost.query("select count(*) from loki.mesh_frequency"));
	}
}
