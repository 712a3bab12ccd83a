/*
 * Tests invitations keyed by proposal pi, proposal id and investigator ID. They are created under
 * proposal and investigator tags or from attributes, and functions count and look them up.
 */
package edu.cyroza.loki.invitation;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class InvitationTest {
	static final String INVITATIONS = "<loki:invitationIterator var=\"n\">[${n}:<loki:invitation><loki:invitationPi/>/"
			+ "<loki:invitationPropId/>/<loki:invitationID/></loki:invitation>]</loki:invitationIterator>";
	static final String LIST = INVITATIONS + "|${loki:invitationCountByInvestigator('9')},${loki:investigatorHasInvitation('8')},"
			+ "${loki:invitationCountByProposal('100','7')},${loki:proposalHasInvitation('101','7')},"
			+ "${loki:investigatorProposalExists('9','101','7')}";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void invitationsAreStoredListedAndDeleted() throws Exception {
		// The nested invitation takes 7/100 from the proposal and 9 from the investigator. The
		// repeated 7/100/8 tag adds no row. The iterator inside proposal 100 lists only its two
		// invitations.
		assertEquals("7/100/9,[1:7/100/8][2:7/100/9]", JspHost.page(
				"<loki:proposal pi=\"7\" propId=\"100\"><loki:investigator ID=\"9\"><loki:invitation><loki:invitationPi/>/"
				+ "<loki:invitationPropId/>/<loki:invitationID/></loki:invitation></loki:investigator></loki:proposal>,"
				+ "<loki:invitation pi=\"7\" propId=\"100\" ID=\"8\"/><loki:invitation pi=\"7\" propId=\"101\" ID=\"9\"/>"
				+ "<loki:invitation pi=\"7\" propId=\"100\" ID=\"8\"/>"
				+ "<loki:proposal pi=\"7\" propId=\"100\">" + INVITATIONS + "</loki:proposal>"));
		assertEquals("7|100|8\n7|100|9\n7|101|9", JspHost.query("select pi, prop_id, id from loki.invitation order by 2, 3"));
		// The proposal functions take the proposal id first, then the pi.
		assertEquals("[1:7/100/8][2:7/100/9][3:7/101/9]|2,true,2,true,true", JspHost.page(LIST));

		assertEquals("[1:7/100/8][2:7/100/9]|1,true,2,false,false",
				JspHost.page("<loki:invitationDeleter pi=\"7\" propId=\"101\" ID=\"9\"/>" + LIST));
		// Inside investigator 9, a deleter with no keys removes all of 9's invitations.
		assertEquals("[1:7/100/8]|0,true,1,false,false",
				JspHost.page("<loki:investigator ID=\"9\"><loki:invitationDeleter/></loki:investigator>" + LIST));
		// With no parent and no keys nothing is deleted.
		assertEquals("[1:7/100/8]|0,true,1,false,false", JspHost.page("<loki:invitationDeleter/>" + LIST));
	}
}
