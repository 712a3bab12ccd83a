/*
 * Checks the role tags and functions through JspHost against loki.role. A role is keyed by the
 * investigator ID and the award number of its enclosing grant, even when the grant tag carries
 * unsaved edits. Roles are listed, counted by grant and investigator, and deleted by award number.
 * Each test starts from JspHost.reset.
 */
package edu.cyroza.loki.role;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class RoleTest {
	/**
	 * Renders each role as [index:id,awardNumber,description,percentageEffort,goals].
	 */
	static final String ROLES = "<loki:roleIterator var=\"n\">[${n}:<loki:role><loki:roleID/>,<loki:roleAwardNumber/>,"
			+ "<loki:roleDescription/>,<loki:rolePercentageEffort/>,<loki:roleGoals/></loki:role>]</loki:roleIterator>";
	/**
	 * Appends R01's role count, whether K08 and investigator 8 have roles, and whether
	 * investigator 7 holds a K08 role.
	 */
	static final String LIST = ROLES + "|${loki:roleCountByGrant('R01')},${loki:grantHasRole('K08')},"
			+ "${loki:roleCountByInvestigator('7')},${loki:investigatorHasRole('8')},${loki:grantInvestigatorExists('K08','7')}";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void rolesAreStoredUnderTheirGrantListedAndDeleted() throws Exception {
		// The grant has unsaved edits (title attribute) and the role too: the award number is still the key.
		assertEquals("[1:7,R01,PI,20,cure][2:8,R01,,0,]", JspHost.page(
				"<loki:investigator ID=\"7\"><loki:grant awardNumber=\"R01\" title=\"Heart\">"
				+ "<loki:role description=\"PI\" percentageEffort=\"20\" goals=\"cure\"/></loki:grant>"
				+ "<loki:grant awardNumber=\"K08\"><loki:role><loki:roleDescription description=\"Co-I\"/>"
				+ "<loki:rolePercentageEffort percentageEffort=\"5\"/><loki:roleGoals goals=\"g2\"/></loki:role></loki:grant></loki:investigator>"
				+ "<loki:investigator ID=\"8\"><loki:grant awardNumber=\"R01\"><loki:role/></loki:grant></loki:investigator>"
				+ "<loki:grant awardNumber=\"R01\" title=\"New\">" + ROLES + "</loki:grant>"));
		// A role with no attributes stores an empty description, 0 effort and empty goals. The
		// iterator inside grant R01 lists only R01's roles.
		assertEquals("7|K08|Co-I|5|g2\n7|R01|PI|20|cure\n8|R01||0|",
				JspHost.query("select id, award_number, description, percentage_effort, goals from loki.role order by 1, 2"));
		// R01 has 2 roles, investigator 7 has 2, and the K08 and investigator 7 pair exists.
		assertEquals("[1:7,K08,Co-I,5,g2][2:7,R01,PI,20,cure][3:8,R01,,0,]|2,true,2,true,true", JspHost.page(LIST));

		assertEquals("[1:7,R01,PI,20,cure][2:8,R01,,0,]|2,false,1,true,false",
				JspHost.page("<loki:investigator ID=\"7\"><loki:roleDeleter awardNumber=\"K08\"/></loki:investigator>" + LIST));
		// With no investigator and no award number, nothing is deleted.
		assertEquals("[1:7,R01,PI,20,cure][2:8,R01,,0,]|2,false,1,true,false", JspHost.page("<loki:roleDeleter/>" + LIST));
	}
}
