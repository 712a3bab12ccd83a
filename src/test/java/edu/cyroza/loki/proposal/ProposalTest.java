/*
 * Checks the proposal tags and functions through JspHost against loki.proposal. Proposals take
 * their pi from an enclosing investigator tag and their fields from attributes or nested setter
 * tags. They are listed globally or within an investigator, counted, and removed by a deleter.
 * Each test starts from JspHost.reset.
 */
package edu.cyroza.loki.proposal;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class ProposalTest {
	/**
	 * Renders each proposal as [index:pi,propId,title,description].
	 */
	static final String PROPOSALS = "<loki:proposalIterator var=\"n\">[${n}:<loki:proposal><loki:proposalPi/>,<loki:proposalPropId/>,"
			+ "<loki:proposalTitle/>,<loki:proposalDescription/></loki:proposal>]</loki:proposalIterator>";
	/**
	 * Appends investigator 7's proposal count and whether investigator 8 has any.
	 */
	static final String LIST = PROPOSALS + "|${loki:proposalCountByInvestigator('7')},${loki:investigatorHasProposal('8')}";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void proposalsAreStoredListedAndDeleted() throws Exception {
		// Attributes and nested setter tags both set fields. The iterator inside investigator 7
		// lists only its two proposals, and "&" prints as "&amp;".
		assertEquals("[1:7,100,T1,D1][2:7,101,T2,x&amp;y]", JspHost.page("<loki:investigator ID=\"7\">"
				+ "<loki:proposal propId=\"100\" title=\"T1\" description=\"D1\"/>"
				+ "<loki:proposal propId=\"101\"><loki:proposalTitle title=\"T2\"/><loki:proposalDescription description=\"x&y\"/></loki:proposal>"
				+ "</loki:investigator><loki:investigator ID=\"8\"><loki:proposal propId=\"102\" title=\"T3\"/></loki:investigator>"
				+ "<loki:investigator ID=\"7\">" + PROPOSALS + "</loki:investigator>"));
		// An unset description is stored as an empty string, not null.
		assertEquals("7|100|T1|D1\n7|101|T2|x&y\n8|102|T3|",
				JspHost.query("select pi, prop_id, title, description from loki.proposal order by 2"));
		assertEquals("[1:7,100,T1,D1][2:7,101,T2,x&amp;y][3:8,102,T3,]|2,true", JspHost.page(LIST));

		assertEquals("[1:7,100,T1,D1][2:8,102,T3,]|1,true",
				JspHost.page("<loki:investigator ID=\"7\"><loki:proposalDeleter propId=\"101\"/></loki:investigator>" + LIST));
		assertEquals("[1:7,100,T1,D1]|1,false",
				JspHost.page("<loki:investigator ID=\"8\"><loki:proposalDeleter/></loki:investigator>" + LIST));
		// With neither an investigator nor a propId, nothing is deleted.
		assertEquals("[1:7,100,T1,D1]|1,false", JspHost.page("<loki:proposalDeleter/>" + LIST));
	}

	@Test
	public void proposalDeleterWithoutKeysDeletesNothing() throws Exception {
		JspHost.sql("insert into loki.proposal(pi, prop_id, title, description) values (7, 100, 'T1', ''), (8, 101, 'T2', '')");
		// Both seeded rows survive a deleter that has no keys.
		JspHost.page("<loki:proposalDeleter/>");
		assertEquals("7|100\n8|101", JspHost.query("select pi, prop_id from loki.proposal order by 2"));
	}
}
