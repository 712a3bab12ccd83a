/*
 * Checks the meshFrequency tags and functions through JspHost. Frequency rows take their research
 * ID and term from an enclosing research or meshLexicon tag, or from their own attributes. They
 * are listed globally or within a lexicon, counted by lexicon and research, and removed by a
 * deleter. Each test starts from JspHost.reset.
 */
package edu.cyroza.loki.meshFrequency;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class MeshFrequencyTest {
	static final String ROWS = "select id, term, count from loki.mesh_frequency order by id, term";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	/** The lexicon tags carry a pending count, so their term must still key the frequencies. */
	@Test
	public void meshFrequenciesAreAddedListedAndDeleted() throws Exception {
		// The first frequency takes ID 5 from the research and "aging" from the lexicon. The
		// second names both itself. The third takes "cells" from its lexicon. Each lexicon tag
		// also stores its own count.
		JspHost.page("<loki:research ID=\"5\"><loki:meshLexicon term=\"aging\" count=\"7\"><loki:meshFrequency count=\"3\"/></loki:meshLexicon></loki:research>"
				+ "<loki:meshFrequency ID=\"5\" term=\"brain\" count=\"1\"/>"
				+ "<loki:meshLexicon term=\"cells\" count=\"2\"><loki:meshFrequency ID=\"6\" count=\"4\"/></loki:meshLexicon>");
		assertEquals("5|aging|3\n5|brain|1\n6|cells|4", JspHost.query(ROWS));
		assertEquals("aging|7\ncells|2", JspHost.query("select term, count from loki.mesh_lexicon order by term"));

		// The nested iterator lists only aging rows, here research 5 alone. The functions give 1
		// aging row, no zinc rows, 2 rows for research 5, true for research 6, and no aging row
		// for research 6.
		assertEquals("[1:5/aging/3,2:5/brain/1,3:6/cells/4,][1:5,]1,false,2,true,false", JspHost.page(
				"[<loki:meshFrequencyIterator var=\"n\">${n}:<loki:meshFrequency><loki:meshFrequencyID/>/<loki:meshFrequencyTerm/>/"
				+ "<loki:meshFrequencyCount/></loki:meshFrequency>,</loki:meshFrequencyIterator>]"
				+ "[<loki:meshLexicon term=\"aging\" count=\"7\"><loki:meshFrequencyIterator var=\"n\">${n}:<loki:meshFrequency>"
				+ "<loki:meshFrequencyID/></loki:meshFrequency>,</loki:meshFrequencyIterator></loki:meshLexicon>]"
				+ "${loki:meshFrequencyCountByMeshLexicon('aging')},${loki:meshLexiconHasMeshFrequency('zinc')},"
				+ "${loki:meshFrequencyCountByResearch('5')},${loki:researchHasMeshFrequency('6')},${loki:meshLexiconResearchExists('aging','6')}"));

		// A deleter inside the aging lexicon removes only aging rows.
		JspHost.page("<loki:meshLexicon term=\"aging\" count=\"7\"><loki:meshFrequencyDeleter/></loki:meshLexicon>");
		assertEquals("5|brain|1\n6|cells|4", JspHost.query(ROWS));
		// Without a lexicon around it or any attributes, the deleter removes nothing.
		JspHost.page("<loki:meshFrequencyDeleter/>");
		assertEquals("5|brain|1\n6|cells|4", JspHost.query(ROWS));
	}

	@Test
	public void aFrequencyWithoutTermIsStoredOnceAndUpdated() throws Exception {
		JspHost.page("<loki:meshFrequency ID=\"6\" count=\"4\"/>");
		JspHost.page("<loki:meshFrequency ID=\"6\" count=\"5\"/>");
		// The second page matches the existing row even though its term is null, so it updates the
		// count to 5 rather than adding a row.
		assertEquals("6|null|5", JspHost.query(ROWS));
	}
}
