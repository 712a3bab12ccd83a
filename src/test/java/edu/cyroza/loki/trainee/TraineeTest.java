/*
 * Exercises the trainee JSP tags through JspHost, which resets the database before each test;
 * reset() then adds two trainees, 20 Ann and 21 Bob. Pages rendered with JspHost.page are checked
 * by their text, and the edits they make are checked against the trainee table through ROWS or
 * narrower queries. The tests cover id assignment, display with HTML escaping, editing, iteration,
 * deletion and counting.
 */
package edu.cyroza.loki.trainee;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class TraineeTest {
	/**
	 * Prints each trainee as [n:traineeId=firstName], with n counting from 1.
	 */
	static final String LIST = "<loki:traineeIterator var=\"n\">[${n}:<loki:trainee><loki:traineeTraineeId/>=<loki:traineeFirstName/>"
			+ "</loki:trainee>]</loki:traineeIterator>";
	/**
	 * The column order here is not the table's, so query output reads in this order, not in the
	 * order of the insert in reset.
	 */
	static final String ROWS = "select trainee_id, first_name, middle_name, last_name, prior_institution, prior_degree,"
			+ " prior_degree_year, current_position, current_research, current_support from loki.trainee order by 1";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
		// Values follow the table's own column order, which ROWS shows to differ: Ann's '<pos>',
		// '<res>' and 'A&B' land in current position, research and support, and 'PhD', 'Yale' and
		// 2001 in prior degree, institution and year.
		JspHost.sql("insert into loki.trainee values (21,'Bob','','Ray','','','','','',0),"
				+ " (20,'Ann','M','Lee','<pos>','<res>','A&B','PhD','Yale',2001)");
	}

	@Test
	public void newTraineesGetTheirIdsFromTheSequence() throws Exception {
		// A trainee tag with no traineeId creates a new trainee numbered from the sequence, 1 then
		// 2, unaffected by the explicitly inserted 20 and 21.
		assertEquals("[1][2]", JspHost.page("<loki:trainee>[<loki:traineeTraineeId/>]<loki:traineeFirstName firstName=\"Cy\"/></loki:trainee>"
				+ "<loki:trainee>[<loki:traineeTraineeId/>]<loki:traineeLastName lastName=\"Di\"/></loki:trainee>"));
		assertEquals("1|Cy\n2|\n20|Ann\n21|Bob", JspHost.query("select trainee_id, first_name from loki.trainee order by 1"));
		// Fields never set show as empty, so trainee 1 has no last name and trainee 2 no first
		// name.
		assertEquals("1|\n2|Di", JspHost.query("select trainee_id, last_name from loki.trainee where trainee_id < 3 order by 1"));
	}

	@Test
	public void fieldsAreShownAndEdited() throws Exception {
		// Getters escape <, > and & on output, and the tags inside trainee 21 add nothing to the
		// page.
		assertEquals("20:Ann,M,Lee,Yale,PhD,2001,&lt;pos&gt;,&lt;res&gt;,A&amp;B", JspHost.page("<loki:trainee traineeId=\"20\">"
				+ "<loki:traineeTraineeId/>:<loki:traineeFirstName/>,<loki:traineeMiddleName/>,<loki:traineeLastName/>,"
				+ "<loki:traineePriorInstitution/>,<loki:traineePriorDegree/>,<loki:traineePriorDegreeYear/>,<loki:traineeCurrentPosition/>,"
				+ "<loki:traineeCurrentResearch/>,<loki:traineeCurrentSupport/></loki:trainee><loki:trainee traineeId=\"21\">"
				+ "<loki:traineeFirstName firstName=\"Rob\"/><loki:traineeMiddleName middleName=\"J\"/><loki:traineeLastName lastName=\"Roy\"/>"
				+ "<loki:traineePriorInstitution priorInstitution=\"MIT\"/><loki:traineePriorDegree priorDegree=\"MD\"/>"
				+ "<loki:traineePriorDegreeYear priorDegreeYear=\"1999\"/><loki:traineeCurrentPosition currentPosition=\"Fellow\"/>"
				+ "<loki:traineeCurrentResearch currentResearch=\"Genes\"/><loki:traineeCurrentSupport currentSupport=\"NIH\"/>"
				+ "<loki:traineeFirstName/></loki:trainee>"));
		// The table keeps the raw characters, so escaping happens only when values are shown, and
		// every setter of trainee 21 was saved.
		assertEquals("20|Ann|M|Lee|Yale|PhD|2001|<pos>|<res>|A&B\n21|Rob|J|Roy|MIT|MD|1999|Fellow|Genes|NIH", JspHost.query(ROWS));
	}

	@Test
	public void currentPositionAndResearchAreEscaped() throws Exception {
		// Markup stored in the two free-text fields is shown as escaped text, not as tags.
		JspHost.sql("update loki.trainee set current_position = '<b>Fellow</b>', current_research = '<i>Genes</i>' where trainee_id = 21");
		assertEquals("&lt;b&gt;Fellow&lt;/b&gt;|&lt;i&gt;Genes&lt;/i&gt;", JspHost.page("<loki:trainee traineeId=\"21\">"
				+ "<loki:traineeCurrentPosition/>|<loki:traineeCurrentResearch/></loki:trainee>"));
	}

	@Test
	public void iteratorListsTraineesById() throws Exception {
		// The iterator visits trainees in ascending id order, 20 before 21, although 21 was
		// inserted first.
		assertEquals("[1:20=Ann][2:21=Bob]", JspHost.page(LIST));
		assertEquals("20|Ann\n21|Bob", JspHost.query("select trainee_id, first_name from loki.trainee order by 1"));
	}

	@Test
	public void deleterRemovesOneTraineeAndNoneWithoutKey() throws Exception {
		// The deleter removes only the trainee named by traineeId.
		assertEquals("[1:21=Bob]", JspHost.page("<loki:traineeDeleter traineeId=\"20\"/>" + LIST));
		assertEquals("21", JspHost.query("select trainee_id from loki.trainee"));
		// Without traineeId the deleter removes nothing.
		assertEquals("[1:21=Bob]", JspHost.page("<loki:traineeDeleter/>" + LIST));
		assertEquals("21", JspHost.query("select trainee_id from loki.trainee"));
	}

	@Test
	public void traineesAreCounted() throws Exception {
		// traineeCount reflects the table at render time: the 2 seeded rows, then 0 after the
		// delete.
		assertEquals("2", JspHost.page("${loki:traineeCount()}"));
		JspHost.sql("delete from loki.trainee");
		assertEquals("0", JspHost.page("${loki:traineeCount()}"));
	}
}
