/*
 * Exercises the training support tags, which link a mentor, keyed by investigator ID and trainee
 * id, to a grant keyed by award number. Each support row is found or created from the nearest
 * enclosing mentor and grant tags, or from its own ID, traineeId and awardNumber attributes; the
 * mentor() and grant() helpers build those enclosing tags. reset() seeds two mentors, two grants
 * and three links, and SEEDED is that table state. Every test checks both the rendered page and
 * the rows left in training_support.
 */
package edu.cyroza.loki.trainingSupport;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

/** The grants are named by awardNumber alone, so Grant.getAwardNumber() gives the key (no unsaved grant edits). */
public class TrainingSupportTest {
	/**
	 * Sorting by all three columns gives a fixed order for comparison with SEEDED.
	 */
	static final String ROWS = "select id, trainee_id, award_number from loki.training_support order by 1, 2, 3";
	static final String SEEDED = "7|20|K02\n7|20|R01\n8|21|R01";
	static final String SHOW = "<loki:trainingSupport>[<loki:trainingSupportID/>/<loki:trainingSupportTraineeId/>/"
			+ "<loki:trainingSupportAwardNumber/>]</loki:trainingSupport>";
	/**
	 * Prints each support with a counter from 1 before its [ID/traineeId/awardNumber].
	 */
	static final String LIST = "<loki:trainingSupportIterator var=\"n\">${n}" + SHOW + "</loki:trainingSupportIterator>";

	/**
	 * Nests body inside investigator, trainee and mentor tags, so the mentor is the pair of
	 * investigator id and trainee id.
	 */
	static String mentor(int id, int traineeId, String body) {
		return "<loki:investigator ID=\"" + id + "\"><loki:trainee traineeId=\"" + traineeId + "\"><loki:mentor>" + body
				+ "</loki:mentor></loki:trainee></loki:investigator>";
	}

	static String grant(String awardNumber, String body) {
		return "<loki:grant awardNumber=\"" + awardNumber + "\">" + body + "</loki:grant>";
	}

	@Before
	public void reset() throws Exception {
		JspHost.reset();
		// Seeds investigators 7 and 8, trainees 20 and 21, mentors 7/20 and 8/21, grants R01 and
		// K02, and supports 8/21/R01, 7/20/R01 and 7/20/K02.
		JspHost.sql("insert into loki.investigator(id) values (7), (8); insert into loki.trainee(trainee_id) values (20), (21);"
				+ " insert into loki.mentor(id, trainee_id) values (7,20), (8,21); insert into loki.grant(award_number) values ('R01'), ('K02');"
				+ " insert into loki.training_support values (8,21,'R01'), (7,20,'R01'), (7,20,'K02')");
	}

	@Test
	public void mentorshipsAreFundedByAGrant() throws Exception {
		// Inside grant K02, mentor 8/21 gains a new K02 link while 7/20 shows its existing one.
		// Repeating 8/21, and the attribute-keyed 9/22/U01 twice, still leaves a single row per
		// key.
		assertEquals("[8/21/K02][7/20/K02][8/21/K02][9/22/U01][9/22/U01]", JspHost.page(grant("K02", mentor(8, 21, SHOW) + mentor(7, 20, SHOW)
				+ mentor(8, 21, SHOW)) + "<loki:trainingSupport ID=\"9\" traineeId=\"22\" awardNumber=\"U01\">[<loki:trainingSupportID/>/"
				+ "<loki:trainingSupportTraineeId/>/<loki:trainingSupportAwardNumber/>]</loki:trainingSupport>"
				+ "<loki:trainingSupport ID=\"9\" traineeId=\"22\" awardNumber=\"U01\">[<loki:trainingSupportID/>/"
				+ "<loki:trainingSupportTraineeId/>/<loki:trainingSupportAwardNumber/>]</loki:trainingSupport>"));
		assertEquals("7|20|K02\n7|20|R01\n8|21|K02\n8|21|R01\n9|22|U01", JspHost.query(ROWS));
	}

	@Test
	public void aMentorShowsItsAwardAndAGrantItsMentorship() throws Exception {
		// Outside a grant, mentor 8/21 shows its only award R01, and grant K02 alone shows its
		// only mentorship 7/20; showing adds no rows.
		assertEquals("[8/21/R01],[7/20/K02]", JspHost.page(mentor(8, 21, SHOW) + "," + grant("K02", SHOW)));
		assertEquals(SEEDED, JspHost.query(ROWS));
	}

	@Test
	public void iteratorListsByMentorGrantBothOrAll() throws Exception {
		// Mentor 7/20 lists its grants K02 then R01, grant R01 its mentors 7/20 then 8/21, both
		// together the single link, and LIST with no parent all three rows; each iterator counts
		// from 1.
		assertEquals("1[7/20/K02]2[7/20/R01],1[7/20/R01]2[8/21/R01],1[7/20/R01],1[7/20/K02]2[7/20/R01]3[8/21/R01]", JspHost.page(
				mentor(7, 20, LIST) + "," + grant("R01", LIST) + "," + grant("R01", mentor(7, 20, LIST)) + "," + LIST));
		assertEquals(SEEDED, JspHost.query(ROWS));
	}

	@Test
	public void deleterRemovesOneAwardOrAllOfAGrant() throws Exception {
		// Under both grant and mentor, the deleter removes just 7/20/K02.
		assertEquals("1[7/20/R01]2[8/21/R01]", JspHost.page(grant("K02", mentor(7, 20, "<loki:trainingSupportDeleter/>")) + LIST));
		assertEquals("7|20|R01\n8|21|R01", JspHost.query(ROWS));
		// Under a grant alone it removes every R01 link, emptying the table, so LIST prints
		// nothing.
		assertEquals("", JspHost.page(grant("R01", "<loki:trainingSupportDeleter/>") + LIST));
		assertEquals("", JspHost.query(ROWS));
	}

	@Test
	public void deleterWithNoParentAndNoKeyDeletesNothing() throws Exception {
		// With neither enclosing tag nor key, all three seeded rows survive and are still listed.
		assertEquals("1[7/20/K02]2[7/20/R01]3[8/21/R01]", JspHost.page("<loki:trainingSupportDeleter/>" + LIST));
		assertEquals(SEEDED, JspHost.query(ROWS));
	}

	@Test
	public void supportIsCountedAndLookedUp() throws Exception {
		// mentorHasTrainingSupport('8','20') is false since 8/20 has no link, and U01 has no
		// links. mentorGrantExists is true for the seeded 8/21/R01 but not for 8/21/K02.
		assertEquals("2,false,2,true,false,true,false", JspHost.page("${loki:trainingSupportCountByMentor('7','20')},"
				+ "${loki:mentorHasTrainingSupport('8','20')},${loki:trainingSupportCountByGrant('R01')},${loki:grantHasTrainingSupport('K02')},"
				+ "${loki:grantHasTrainingSupport('U01')},${loki:mentorGrantExists('8','21','R01')},${loki:mentorGrantExists('8','21','K02')}"));
	}
}
