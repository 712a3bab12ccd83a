/*
 * Tests the investigator tags and the research index tags through JspHost. Investigators are
 * created with or without an ID, edited by nested setters, listed, counted and deleted. Research
 * rows are inserted by SQL and browsed by the initial of the last name.
 */
package edu.cyroza.loki.investigator;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class InvestigatorTest {
	/**
	 * Prints every investigator field in one bracket per row, then the count.
	 */
	static final String LIST = "<loki:investigatorIterator var=\"n\">[${n}:<loki:investigator><loki:investigatorID/>,"
			+ "<loki:investigatorFirstName/>,<loki:investigatorMiddleName/>,<loki:investigatorLastName/>,"
			+ "<loki:investigatorEraCommonsName/>,<loki:investigatorTitle/>,<loki:investigatorPosition/>,"
			+ "<loki:investigatorPhoneNumber/>,<loki:investigatorEmailAddress/>,<loki:investigatorHawkId/>"
			+ "</loki:investigator>]</loki:investigatorIterator> count=${loki:investigatorCount()}";
	static final String COLUMNS = "select id, first_name, middle_name, last_name, era_commons_name, title, position,"
			+ " phone_number, email_address, hawk_id from loki.investigator order by id";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void investigatorsAreCreatedSetListedAndDeleted() throws Exception {
		// The investigator with no ID gets 1, and fields that were never set print as empty.
		assertEquals("[1:1,Ann,,Lee,,Dr,,,,alee][2:50,Bob,Q,Ray,bray,Prof,Chair,555,b@x.org,bob] count=2", JspHost.page(
				"<loki:investigator firstName=\"Ann\" lastName=\"Lee\" title=\"Dr\" hawkId=\"alee\"/>"
				+ "<loki:investigator ID=\"50\"><loki:investigatorFirstName firstName=\"Bob\"/>"
				+ "<loki:investigatorMiddleName middleName=\"Q\"/><loki:investigatorLastName lastName=\"Ray\"/>"
				+ "<loki:investigatorEraCommonsName eraCommonsName=\"bray\"/><loki:investigatorTitle title=\"Prof\"/>"
				+ "<loki:investigatorPosition position=\"Chair\"/><loki:investigatorPhoneNumber phoneNumber=\"555\"/>"
				+ "<loki:investigatorEmailAddress emailAddress=\"b@x.org\"/><loki:investigatorHawkId hawkId=\"bob\"/>"
				+ "</loki:investigator>" + LIST));
		// Unset text columns come back empty rather than null.
		assertEquals("1|Ann||Lee||Dr||||alee\n50|Bob|Q|Ray|bray|Prof|Chair|555|b@x.org|bob", JspHost.query(COLUMNS));

		// an existing ID loads the row; a changed field is saved at the tag's end
		assertEquals("Ray,", JspHost.page("<loki:investigator ID=\"50\"><loki:investigatorLastName/>,"
				+ "<loki:investigatorTitle title=\"Dean\"/><loki:investigatorTitle/></loki:investigator>"));
		assertEquals("50|Dean", JspHost.query("select id, title from loki.investigator where id = 50"));

		// Deleting ID 1 leaves investigator 50, which keeps its new title Dean.
		assertEquals("[1:50,Bob,Q,Ray,bray,Dean,Chair,555,b@x.org,bob] count=1",
				JspHost.page("<loki:investigatorDeleter ID=\"1\"/>" + LIST));
		// with no ID attribute the deleter deletes nothing
		assertEquals("[1:50,Bob,Q,Ray,bray,Dean,Chair,555,b@x.org,bob] count=1",
				JspHost.page("<loki:investigatorDeleter/>" + LIST));
		assertEquals("50", JspHost.query("select id from loki.investigator"));
	}

	@Test
	public void researchersAreIndexedByInitialAndListedByLetter() throws Exception {
		// The fourth column of each research row is an empty string.
		JspHost.sql("insert into loki.research values (4, 'Di', 'Sayer', ''), (2, 'Ann', 'Smith', ''),"
				+ " (3, 'Cy', 'Adams', ''), (5, 'Ed', 'Brown', '')");
		// Initials come from the last names and are listed in letter order: Adams under A, Brown
		// under B, and Sayer with Smith under S.
		assertEquals("[1:A=1][2:B=1][3:S=2]", JspHost.page("<loki:researchIndexByName var=\"i\">[${i}:"
				+ "<loki:researchIndexByNameLetter/>=<loki:researchIndexByNameCount/>]</loki:researchIndexByName>"));
		// The lowercase letter s matches last names that start with S. Names print as last, first
		// and are ordered by last name.
		assertEquals("[1:S:Sayer, Di:4][2:S:Smith, Ann:2]", JspHost.page("<loki:nameList letter=\"s\" var=\"n\">[${n}:"
				+ "<loki:nameInitial/>:<loki:nameName/>:<loki:nameID/>]</loki:nameList>"));
		// Browsing leaves the four research rows unchanged.
		assertEquals("4", JspHost.query("select count(*) from loki.research"));
	}
}
