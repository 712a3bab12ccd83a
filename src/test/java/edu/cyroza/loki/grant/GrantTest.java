/*
 * Covers grants keyed by award number. The tests check attribute and nested setters, the ToNow
 * date tags, escaping in the output, listing, counting and deletion.
 */
package edu.cyroza.loki.grant;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class GrantTest {
	static final String LIST = "<loki:grantIterator var=\"n\">[${n}:<loki:grant><loki:grantAwardNumber/>,<loki:grantTitle/>,"
			+ "<loki:grantAbstr/>,<loki:grantPiName/>,<loki:grantPending/>,<loki:grantCurrent/>,<loki:grantStartDate/>,"
			+ "<loki:grantEndDate/></loki:grant>]</loki:grantIterator> count=${loki:grantCount()}";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void grantsAreStoredListedAndDeleted() throws Exception {
		// The ToNow tags store the current date, so the expected values are built from today's
		// date.
		String today = LocalDate.now().toString();
		// Grants are listed by award number, K08 before R01. The abstract a<b prints escaped,
		// unset flags print false and unset dates print null.
		assertEquals("[1:K08,Lung,,Bob,true,false," + today + "," + today + "][2:R01,Heart,a&lt;b,Ann,false,true,null,null] count=2",
				JspHost.page("<loki:grant awardNumber=\"R01\" title=\"Heart\" abstr=\"a<b\" current=\"true\">"
				+ "<loki:grantPiName piName=\"Ann\"/></loki:grant>"
				+ "<loki:grant awardNumber=\"K08\"><loki:grantTitle title=\"Lung\"/><loki:grantPiName piName=\"Bob\"/>"
				+ "<loki:grantPending pending=\"true\"/><loki:grantStartDateToNow/><loki:grantEndDateToNow/></loki:grant>" + LIST));
		assertEquals("K08|" + today + "|" + today + "|Lung||Bob|t|f\nR01|null|null|Heart|a<b|Ann|f|t",
				JspHost.query("select award_number, start_date, end_date, title, abstr, pi_name, pending, current"
				+ " from loki.grant order by 1"));

		// Deleting K08 leaves only R01. The next page shows that a deleter with no awardNumber
		// removes nothing.
		assertEquals("[1:R01,Heart,a&lt;b,Ann,false,true,null,null] count=1", JspHost.page("<loki:grantDeleter awardNumber=\"K08\"/>" + LIST));
		assertEquals("[1:R01,Heart,a&lt;b,Ann,false,true,null,null] count=1", JspHost.page("<loki:grantDeleter/>" + LIST));
	}

	@Test
	public void grantTitleIsPrintedEscaped() throws Exception {
		JspHost.sql("insert into loki.grant(award_number, title) values ('R01', '<b>Heart</b>')");
		// Title text that holds markup is escaped when printed.
		assertEquals("&lt;b&gt;Heart&lt;/b&gt;", JspHost.page("<loki:grant awardNumber=\"R01\"><loki:grantTitle/></loki:grant>"));
	}

	@Test
	public void grantWithoutAwardNumberKeepsItsEdits() throws Exception {
		// A grant tag with no awardNumber still saves a row, and that row gets a non-null award
		// number along with its edits.
		JspHost.page("<loki:grant><loki:grantTitle title=\"Lung\"/><loki:grantPiName piName=\"Bob\"/></loki:grant>");
		assertEquals("t|Lung|Bob", JspHost.query("select award_number is not null, title, pi_name from loki.grant"));
	}
}
