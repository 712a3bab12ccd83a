/*
 * Tests mentorships keyed by investigator ID and trainee id. Each test starts from a reset
 * database with three seeded mentor rows. A mentor is reached under both investigator and trainee
 * tags, under one of them plus an attribute, or under neither. The tests check printing, editing,
 * listing, deleting, and the count and lookup functions.
 */
package edu.cyroza.loki.mentor;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class MentorTest {
	static final String ROWS = "select id, trainee_id, start_date, end_date, degree, project_title, support_source from loki.mentor order by 1, 2";
	/**
	 * The seeded rows as ROWS prints them, ordered by investigator, then trainee.
	 */
	static final String SEEDED = "7|20|1999|2003|PhD|A&B|NIH\n7|21|0|0|||\n8|20|0|0|||";
	/**
	 * Prints each listed mentor as [index:investigator/trainee].
	 */
	static final String LIST = "<loki:mentorIterator var=\"n\">[${n}:<loki:mentor><loki:mentorID/>/<loki:mentorTraineeId/>"
			+ "</loki:mentor>]</loki:mentorIterator>";

	/**
	 * Wraps the body in an investigator tag and a trainee tag, which supply the mentor's two keys.
	 */
	static String in(int id, int traineeId, String body) {
		return "<loki:investigator ID=\"" + id + "\"><loki:trainee traineeId=\"" + traineeId + "\">" + body
				+ "</loki:trainee></loki:investigator>";
	}

	@Before
	public void reset() throws Exception {
		JspHost.reset();
		// The mentor rows are inserted out of key order, so listings show the sort order rather
		// than the insertion order. Only 7/20 has its fields filled.
		JspHost.sql("insert into loki.investigator(id) values (7), (8); insert into loki.trainee(trainee_id) values (20), (21);"
				+ " insert into loki.mentor values (8,20,0,0,'','',''), (7,21,0,0,'','',''), (7,20,1999,2003,'PhD','A&B','NIH')");
	}

	@Test
	public void mentorsAreAddedInsideAnInvestigatorAndOrATrainee() throws Exception {
		// Prints the mentor's keys and then sets degree MD, so each new row is saved with that
		// degree.
		String show = "[<loki:mentorID/>/<loki:mentorTraineeId/>]<loki:mentorDegree degree=\"MD\"/>";
		// A key the parents don't give comes from an attribute on the mentor tag: ID 9 under
		// trainee 22, and traineeId 23 under investigator 10.
		assertEquals("[8/21][9/22][10/23]", JspHost.page(in(8, 21, "<loki:mentor>" + show + "</loki:mentor>")
				+ "<loki:trainee traineeId=\"22\"><loki:mentor ID=\"9\">" + show + "</loki:mentor></loki:trainee>"
				+ "<loki:investigator ID=\"10\"><loki:mentor traineeId=\"23\">" + show + "</loki:mentor></loki:investigator>"));
		assertEquals(SEEDED + "\n8|21|0|0|MD||\n9|22|0|0|MD||\n10|23|0|0|MD||", JspHost.query(ROWS));
	}

	@Test
	public void fieldsAreShownAndEdited() throws Exception {
		// A&B prints escaped. Row 7/21 is edited by nested tags, and its trailing degree tag
		// prints nothing. Trainee 21 alone resolves to investigator 7, its only mentor.
		assertEquals("7/20:1999,2003,PhD,A&amp;B,NIH;7", JspHost.page(in(7, 20, "<loki:mentor><loki:mentorID/>/<loki:mentorTraineeId/>:"
				+ "<loki:mentorStartDate/>,<loki:mentorEndDate/>,<loki:mentorDegree/>,<loki:mentorProjectTitle/>,<loki:mentorSupportSource/>"
				+ "</loki:mentor>") + in(7, 21, "<loki:mentor><loki:mentorStartDate startDate=\"2005\"/><loki:mentorEndDate endDate=\"2009\"/>"
				+ "<loki:mentorDegree degree=\"MD\"/><loki:mentorProjectTitle projectTitle=\"Genes\"/><loki:mentorSupportSource"
				+ " supportSource=\"NSF\"/><loki:mentorDegree/></loki:mentor>")
				+ ";<loki:trainee traineeId=\"21\"><loki:mentor><loki:mentorID/></loki:mentor></loki:trainee>"));
		assertEquals("7|20|1999|2003|PhD|A&B|NIH\n7|21|2005|2009|MD|Genes|NSF\n8|20|0|0|||", JspHost.query(ROWS));
	}

	@Test
	public void iteratorListsByInvestigatorTraineeOrAll() throws Exception {
		// Under investigator 7, under trainee 20, under both, or under neither, the iterator lists
		// that investigator's rows, that trainee's rows, the one matching row, or every row.
		assertEquals("[1:7/20][2:7/21],[1:7/20][2:8/20],[1:7/20],[1:7/20][2:7/21][3:8/20]", JspHost.page(
				"<loki:investigator ID=\"7\">" + LIST + "</loki:investigator>,<loki:trainee traineeId=\"20\">" + LIST + "</loki:trainee>,"
						+ in(7, 20, LIST) + "," + LIST));
		assertEquals(SEEDED, JspHost.query(ROWS));
	}

	@Test
	public void deleterRemovesOneMentorshipOrAllOfAnInvestigator() throws Exception {
		// With both keys the deleter removes only 7/20.
		assertEquals("[1:7/21][2:8/20]", JspHost.page(in(7, 20, "<loki:mentorDeleter/>") + LIST));
		assertEquals("7|21\n8|20", JspHost.query("select id, trainee_id from loki.mentor order by 1, 2"));
		// With only investigator 7 as parent, the deleter removes all of 7's rows.
		assertEquals("[1:8/20]", JspHost.page("<loki:investigator ID=\"7\"><loki:mentorDeleter/></loki:investigator>" + LIST));
		assertEquals("8|20", JspHost.query("select id, trainee_id from loki.mentor"));
	}

	@Test
	public void deleterWithNoParentAndNoKeyDeletesNothing() throws Exception {
		// With no parent and no key nothing is deleted.
		assertEquals("[1:7/20][2:7/21][3:8/20]", JspHost.page("<loki:mentorDeleter/>" + LIST));
		assertEquals(SEEDED, JspHost.query(ROWS));
	}

	@Test
	public void mentorshipsAreCountedAndLookedUp() throws Exception {
		// traineeInvestigatorExists takes the trainee id first; investigator 8 mentors trainee 20
		// but not 21.
		assertEquals("2,true,false,2,true,false,true,false", JspHost.page("${loki:mentorCountByTrainee('20')},${loki:traineeHasMentor('21')},"
				+ "${loki:traineeHasMentor('22')},${loki:mentorCountByInvestigator('7')},${loki:investigatorHasMentor('8')},"
				+ "${loki:investigatorHasMentor('9')},${loki:traineeInvestigatorExists('20','8')},${loki:traineeInvestigatorExists('21','8')}"));
	}
}
