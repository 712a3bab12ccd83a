/*
 * Drives the affiliation tags and functions through JSP pages. An affiliation is keyed by pi,
 * propId, investigator ID and biosketchId, and the page takes these keys either from enclosing
 * invitation, investigator and biosketch tags or from attributes. After each page, the test checks
 * the stored rows or the counts and existence functions.
 */
package edu.cyroza.loki.affiliation;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class AffiliationTest {
	static final String AFFILIATIONS = "<loki:affiliationIterator var=\"n\">[${n}:<loki:affiliation><loki:affiliationPi/>/"
			+ "<loki:affiliationPropId/>/<loki:affiliationBiosketchId/></loki:affiliation>]</loki:affiliationIterator>";
	/**
	 * Function results, in order: count for investigator 9, has for 8, count for biosketch 9/51,
	 * has for 8/52, count for invitation 7/100/9, has for 7/101/9, and the two existence checks.
	 */
	static final String LIST = AFFILIATIONS + "|${loki:affiliationCountByInvestigator('9')},${loki:investigatorHasAffiliation('8')},"
			+ "${loki:affiliationCountByBiosketch('9','51')},${loki:biosketchHasAffiliation('8','52')},"
			+ "${loki:affiliationCountByInvitation('7','100','9')},${loki:invitationHasAffiliation('7','101','9')},"
			+ "${loki:investigatorBiosketchExists('9','50')},${loki:biosketchInvitationExists('9','51','7','101')}";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void affiliationsAreStoredListedAndDeleted() throws Exception {
		// Three ways of giving the keys are used. First, an invitation ancestor plus a biosketchId
		// attribute; the body prints 7/100/50. Second, investigator, biosketch and invitation
		// ancestors with a bare tag. Third, every key set as an attribute.
		assertEquals("7/100/50,[1:7/101/51]", JspHost.page(
				"<loki:invitation pi=\"7\" propId=\"100\" ID=\"9\"><loki:affiliation biosketchId=\"50\"><loki:affiliationPi/>/"
				+ "<loki:affiliationPropId/>/<loki:affiliationBiosketchId/></loki:affiliation></loki:invitation>,"
				+ "<loki:investigator ID=\"9\"><loki:biosketch biosketchId=\"51\"><loki:invitation pi=\"7\" propId=\"101\" ID=\"9\">"
				+ "<loki:affiliation/></loki:invitation>" + AFFILIATIONS + "</loki:biosketch></loki:investigator>"
				+ "<loki:affiliation pi=\"7\" propId=\"100\" ID=\"8\" biosketchId=\"52\"/>"));
		assertEquals("7|100|8|52\n7|100|9|50\n7|101|9|51",
				JspHost.query("select pi, prop_id, id, biosketch_id from loki.affiliation order by 3, 4"));
		// Investigator 9 has two affiliations and biosketch 9/51 has one; the list shows 52, 50,
		// 51 in that order.
		assertEquals("[1:7/100/52][2:7/100/50][3:7/101/51]|2,true,1,true,1,true,true,true", JspHost.page(LIST));

		// Deleting inside investigator 9, biosketch 51 removes only 7/101/51. As a result the
		// count for 9 drops to 1, the count for biosketch 51 drops to 0, and the invitation 101
		// and biosketch-invitation checks turn false.
		assertEquals("[1:7/100/52][2:7/100/50]|1,true,0,true,1,false,true,false", JspHost.page(
				"<loki:investigator ID=\"9\"><loki:biosketch biosketchId=\"51\"><loki:affiliationDeleter/></loki:biosketch></loki:investigator>" + LIST));
		// A bare deleter removes nothing; the output matches the previous page.
		assertEquals("[1:7/100/52][2:7/100/50]|1,true,0,true,1,false,true,false", JspHost.page("<loki:affiliationDeleter/>" + LIST));
	}
}
