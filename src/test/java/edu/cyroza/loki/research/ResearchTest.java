/*
 * Checks the research profile tags through JspHost. Profiles are created inside an investigator or
 * by ID, listed, counted and deleted. The edit form posts names, keywords and a photo, which also
 * yields a thumbnail. The MeSH list ranks terms by a weight computed from loki.mesh_frequency and
 * loki.mesh_lexicon. Each test starts from JspHost.reset, and raw image bytes are read back over
 * JDBC.
 */
package edu.cyroza.loki.research;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;
import edu.cyroza.loki.LokiTagLibTagSupport;

public class ResearchTest {
	/**
	 * Lists each profile as [index:id,first,last,description], then investigator 7's count and
	 * whether investigators 7 and 9 have a profile.
	 */
	static final String LIST = "<loki:researchIterator var=\"n\">[${n}:<loki:research><loki:researchID/>,"
			+ "<loki:researchFirstName/>,<loki:researchLastName/>,<loki:researchDescription/></loki:research>]"
			+ "</loki:researchIterator>=${loki:researchCountByInvestigator('7')},${loki:investigatorHasResearch('7')},"
			+ "${loki:investigatorHasResearch('9')}";
	/**
	 * Format string whose %d is the profile ID wrapped around the edit form.
	 */
	static final String EDIT = "<loki:research ID=\"%d\"><loki:researchEdit/></loki:research>";

	/**
	 * Format string listing a profile's MeSH terms as [index:term=weight].
	 */
	static final String MESH = "<loki:research ID=\"%d\"><loki:researchMeSHList var=\"n\">[${n}:"
			+ "<loki:researchMeSHTerm/>=<loki:researchMeSHCount/>]</loki:researchMeSHList></loki:research>";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	@Test
	public void profilesAreCreatedSetListedAndDeleted() throws Exception {
		// The nested profile takes the new investigator's ID, 1 here. The bare tag creates profile
		// 7 from its attributes.
		assertEquals("[1:1,Ann,Lee,MRI &amp; genes][2:7,Bo,Ray,]=1,true,false", JspHost.page(
				"<loki:investigator firstName=\"Ann\"><loki:research><loki:researchFirstName firstName=\"Ann\"/>"
				+ "<loki:researchLastName lastName=\"Lee\"/><loki:researchDescription description=\"MRI & genes\"/>"
				+ "</loki:research></loki:investigator><loki:research ID=\"7\" firstName=\"Bo\" lastName=\"Ray\"/>" + LIST));
		assertEquals("1|Ann|Lee|MRI & genes\n7|Bo|Ray|", JspHost.query("select * from loki.research order by id"));

		// inside its investigator, a profile loads; the deleter there deletes that profile only
		assertEquals("Lee,[1:7,Bo,Ray,]=1,true,false", JspHost.page("<loki:investigator ID=\"1\"><loki:research>"
				+ "<loki:researchLastName/></loki:research>,<loki:researchDeleter/></loki:investigator>" + LIST));
		// with no investigator and no ID attribute the deleter deletes nothing
		assertEquals("[1:7,Bo,Ray,]=1,true,false", JspHost.page("<loki:researchDeleter/>" + LIST));
		assertEquals("1", JspHost.query("select count(*) from loki.research"));
	}

	@Test
	public void anEmptyNestedListLeavesNoKeyBehindForThePlainList() throws Exception {
		// Investigator 50 has no profile, so its nested list renders empty. The plain list
		// afterwards must still show both profiles.
		JspHost.sql("insert into loki.research values (1, 'Ann', 'Lee', ''), (7, 'Bo', 'Ray', '')");
		// the container hands both lists the same pooled handler
		assertEquals("[]1,7,", JspHost.page("[<loki:investigator ID=\"50\"><loki:researchIterator var=\"r\">"
				+ "<loki:research><loki:researchID/></loki:research>,</loki:researchIterator></loki:investigator>]"
				+ "<loki:researchIterator var=\"r\"><loki:research><loki:researchID/></loki:research>,</loki:researchIterator>"));
	}

	@Test
	public void editFormStoresNamesKeywordsAndPhoto() throws Exception {
		JspHost.sql("insert into loki.research values (5, 'Old', 'Name', 'old'), (6, 'Cy', 'Ng', 'x');"
				+ " insert into loki.keyword values (5, 'old'), (6, 'kept')");
		// transparent, which the JPEG writer refuses until it is drawn onto an RGB image
		BufferedImage image = new BufferedImage(240, 60, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("first_name", "Ann");
		fields.put("last_name", "Lee");
		fields.put("description", "MRI");
		// Keywords are separated by commas or semicolons with spaces trimmed, so "a, b; c" becomes
		// a, b and c.
		fields.put("keywords", "a, b; c");
		fields.put("submit", "Store");
		JspHost.post(String.format(EDIT, 5), fields, "upimage", "me.png", png.toByteArray());
		// The same fields posted with "Cancel" for profile 6 must change nothing.
		fields.put("submit", "Cancel");
		JspHost.post(String.format(EDIT, 6), fields, "upimage", "me.png", png.toByteArray());

		assertEquals("5|Ann|Lee|MRI\n6|Cy|Ng|x", JspHost.query("select * from loki.research order by id"));
		// Profile 5's old keyword is replaced, and profile 6 keeps "kept".
		assertEquals("5|a\n5|b\n5|c\n6|kept", JspHost.query("select * from loki.keyword order by 1, 2"));
		assertEquals("5|me.png", JspHost.query("select id, photo_name from loki.photo"));
		// The thumbnail width is 120, and its height keeps the aspect ratio: 60 * 120 / 240 = 30.
		assertEquals("5|120|me.png", JspHost.query("select id, size, photo_name from loki.thumbnail"));
		// JspHost.query returns text, so the image bytes are read over JDBC.
		try (Connection c = LokiTagLibTagSupport.openConnection();
				ResultSet rs = c.createStatement().executeQuery("select p.photo, t.photo from loki.photo p, loki.thumbnail t")) {
			// One photo row and one thumbnail row make the cross join a single row.
			rs.next();
			BufferedImage photo = ImageIO.read(new ByteArrayInputStream(rs.getBytes(1)));
			BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(rs.getBytes(2)));
			assertEquals("240x60 120x30", photo.getWidth() + "x" + photo.getHeight() + " "
					+ thumbnail.getWidth() + "x" + thumbnail.getHeight());
		}
	}

	@Test
	public void editFormWithAFileThatIsNoImageKeepsThePhotoAndThumbnail() throws Exception {
		JspHost.sql("insert into loki.research values (5, 'Ann', 'Lee', 'MRI');"
				+ " insert into loki.photo values (5, '\\x00', 'me.png'); insert into loki.thumbnail values (5, 120, '\\x00', 'me.png')");
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("first_name", "Ann");
		fields.put("last_name", "Lee");
		fields.put("description", "MRI");
		fields.put("keywords", "a");
		fields.put("submit", "Store");
		String page = JspHost.post(String.format(EDIT, 5), fields, "upimage", "cv.txt", "no image".getBytes());
		// The non-image upload leaves the photo and thumbnail rows untouched.
		assertEquals("5|me.png|5|120|me.png", JspHost.query("select p.id, p.photo_name, t.id, t.size, t.photo_name"
				+ " from loki.photo p, loki.thumbnail t"));
		assertEquals("HTTP 500 true", page.substring(0, 8) + " " + page.contains("cv.txt is not a readable image"));
	}

	@Test
	public void meshListShowsTheTopTermsByWeight() throws Exception {
		// 4 profiles: weight = frequency * log2(4 / lexicon count)
		JspHost.sql("insert into loki.research select g, '', '', '' from generate_series(1, 4) g;"
				+ " insert into loki.mesh_lexicon values ('Brain', 1, 0), ('Genes', 2, 0), ('Mice', 4, 0);"
				+ " insert into loki.mesh_frequency values (1, 'Genes', 5), (1, 'Mice', 9), (1, 'Brain', 3), (2, 'Brain', 1);"
				+ " insert into loki.mesh_lexicon select 't' || g, 1, 0 from generate_series(1, 30) g;"
				+ " insert into loki.mesh_frequency select 3, 't' || g, g from generate_series(1, 30) g");
		// Profile 3 has 30 terms of weight 2g, since log2(4/1) = 2. Only the 25 heaviest, t30 down
		// to t6, are expected, numbered 1 to 25.
		String top = "";
		for (int g = 30; g >= 6; g--) {
			top += "[" + (31 - g) + ":t" + g + "=" + 2 * g + "]";
		}
		// Profile 1 gives Brain 3*2=6, Genes 5*log2(2)=5 and Mice 9*log2(1)=0, so a zero-weight
		// term is still listed. Profile 2 gives Brain 1*2=2.
		assertEquals("[1:Brain=6][2:Genes=5][3:Mice=0],[1:Brain=2]," + top, JspHost.page(
				String.format(MESH, 1) + "," + String.format(MESH, 2) + "," + String.format(MESH, 3)));
	}
}
