/*
 * Tests keywords attached to research records. Keywords are added, kept free of duplicates, listed
 * and deleted, and are browsed by initial letter, by term and by researcher.
 */
package edu.cyroza.loki.keyword;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class KeywordTest {
	/**
	 * Lists research 5's keywords as index:keyword, then the count for 5 and the has function for
	 * 6 and 8.
	 */
	static final String LIST = "[<loki:research ID=\"5\"><loki:keywordIterator var=\"n\">${n}:<loki:keyword><loki:keywordKeyword/></loki:keyword>,</loki:keywordIterator></loki:research>]"
			+ "${loki:keywordCountByResearch('5')},${loki:researchHasKeyword('6')},${loki:researchHasKeyword('8')}";
	static final String ROWS = "select id, keyword from loki.keyword order by id, keyword";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void keywordsOfAResearchAreAddedListedAndDeleted() throws Exception {
		// The repeated apple in research 5 is stored only once. Research 6 and the keyword with ID
		// 7 get rows of their own.
		assertEquals("[1:apple,2:berry,]2,true,false", JspHost.page(
				"<loki:research ID=\"5\" firstName=\"Ann\" lastName=\"Smith\"><loki:keyword keyword=\"apple\"/>"
				+ "<loki:keyword keyword=\"berry\"/><loki:keyword keyword=\"apple\"/></loki:research>"
				+ "<loki:research ID=\"6\"><loki:keyword keyword=\"apple\"/></loki:research>"
				+ "<loki:keyword ID=\"7\" keyword=\"cherry\"/>" + LIST));
		assertEquals("5|apple\n5|berry\n6|apple\n7|cherry", JspHost.query(ROWS));

		// Inside research 5, the deleter removes only that research's apple.
		assertEquals("[1:berry,]1,true,false", JspHost.page(
				"<loki:research ID=\"5\"><loki:keywordDeleter keyword=\"apple\"/></loki:research>" + LIST));
		assertEquals("5|berry\n6|apple\n7|cherry", JspHost.query(ROWS));
		// With a keyword but no research, the deleter removes that keyword from every research.
		JspHost.page("<loki:keywordDeleter keyword=\"apple\"/>");
		assertEquals("5|berry\n7|cherry", JspHost.query(ROWS));
		// With neither a research nor a keyword, nothing is deleted.
		JspHost.page("<loki:keywordDeleter/>");
		assertEquals("5|berry\n7|cherry", JspHost.query(ROWS));
	}

	@Test
	public void aKeywordWithoutKeywordInAResearchIsStoredOnce() throws Exception {
		// Two keyword tags with no keyword attribute leave a single row with a null keyword.
		JspHost.page("<loki:research ID=\"5\"><loki:keyword/></loki:research>");
		JspHost.page("<loki:research ID=\"5\"><loki:keyword/></loki:research>");
		assertEquals("5|null", JspHost.query(ROWS));
	}

	@Test
	public void keywordsAreBrowsedByLetterAndByResearcher() throws Exception {
		JspHost.sql("insert into loki.research values (1, 'Ann', 'Smith', ''), (2, 'Bob', 'Adams', ''), (3, 'Cy', 'Zed', '');"
				+ "insert into loki.keyword values (1, 'apple'), (2, 'apple'), (2, 'Acorn'), (3, 'berry'), (1, 'cherry')");
		// The letter index counts keyword rows by first letter, ignoring case, so apple twice plus
		// Acorn make A=3. The list for a shows each term with its row count. The list for apple
		// gives the researchers ordered by last name, printed as last, first, with their initials.
		assertEquals("[1:A=3][2:B=1][3:C=1]/[1:Acorn=1][2:apple=2]/[1:2,Adams, Bob,A][2:1,Smith, Ann,S]", JspHost.page(
				"<loki:researchIndexByKeyword var=\"n\">[${n}:<loki:researchIndexByKeywordLetter/>=<loki:researchIndexByKeywordCount/>]</loki:researchIndexByKeyword>/"
				+ "<loki:keywordList letter=\"a\" var=\"k\">[${k}:<loki:keywordTerm/>=<loki:keywordCount/>]</loki:keywordList>/"
				+ "<loki:keywordInvestigatorList term=\"apple\" var=\"m\">[${m}:<loki:keywordInvestigatorID/>,"
				+ "<loki:keywordInvestigatorName/>,<loki:keywordInvestigatorInitial/>]</loki:keywordInvestigatorList>"));
		// Browsing changes no keyword rows.
		assertEquals("5", JspHost.query("select count(*) from loki.keyword"));
	}
}
