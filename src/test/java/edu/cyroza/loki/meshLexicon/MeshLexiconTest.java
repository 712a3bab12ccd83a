/*
 * Checks the meshLexicon tags and the meshLexiconCount function through JspHost. Entries keyed by
 * term are created with count and sum, edited by re-saving with new attributes, listed by an
 * iterator and removed by a deleter.
 */
package edu.cyroza.loki.meshLexicon;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class MeshLexiconTest {
	/**
	 * Renders each lexicon entry as index:term/count/sum, then the total number of entries.
	 */
	static final String LIST = "[<loki:meshLexiconIterator var=\"n\">${n}:<loki:meshLexicon><loki:meshLexiconTerm/>/<loki:meshLexiconCount/>/"
			+ "<loki:meshLexiconSum/></loki:meshLexicon>,</loki:meshLexiconIterator>]${loki:meshLexiconCount()}";
	static final String ROWS = "select term, count, sum from loki.mesh_lexicon order by term";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void meshLexiconEntriesAreAddedEditedListedAndDeleted() throws Exception {
		// Re-saving "aging" with count 2 changes its count and keeps sum 5. The term and count
		// tags inside that tag render nothing, giving "[,]".
		assertEquals("[,][1:aging/2/5,2:brain/1/1,]2", JspHost.page(
				"<loki:meshLexicon term=\"aging\" count=\"1\" sum=\"5\"/><loki:meshLexicon term=\"brain\" count=\"1\" sum=\"1\"/>"
				+ "[<loki:meshLexicon term=\"aging\" count=\"2\"><loki:meshLexiconTerm/>,<loki:meshLexiconCount/></loki:meshLexicon>]" + LIST));
		assertEquals("aging|2|5\nbrain|1|1", JspHost.query(ROWS));

		assertEquals("[1:brain/1/1,]1", JspHost.page("<loki:meshLexiconDeleter term=\"aging\"/>" + LIST));
		// Without a term attribute the deleter removes nothing.
		JspHost.page("<loki:meshLexiconDeleter/>");
		assertEquals("brain|1|1", JspHost.query(ROWS));
	}

	@Test
	public void aListedEntryWithoutTermIsFoundAndUpdated() throws Exception {
		JspHost.sql("insert into loki.mesh_lexicon values ('aging', 1, 1), (null, 1, 1)");
		JspHost.page("<loki:meshLexiconIterator var=\"n\"><loki:meshLexicon count=\"3\"/></loki:meshLexiconIterator>");
		// Both listed rows get count 3, including the one whose term is null, so a null key still
		// finds its row.
		assertEquals("aging|3|1\nnull|3|1", JspHost.query(ROWS));
	}
}
