/*
 * Exercises the thumbnail JSP tags against a database that JspHost empties before every test. Rows
 * are seeded with SQL, pages are rendered or multipart forms posted through JspHost, and each
 * result is checked three ways: by the rendered text, by the table rows from ROWS, and by
 * stored(), which describes the saved image bytes. Tags are nested so that a thumbnail takes its
 * ID from an enclosing research. The iterator and counting functions in LIST run after the edits
 * earlier on the same page and already see them.
 */
package edu.cyroza.loki.thumbnail;

import static edu.cyroza.loki.photo.PhotoTest.png;
import static edu.cyroza.loki.photo.PhotoTest.stored;
import static edu.cyroza.loki.photo.PhotoTest.transparentPng;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class ThumbnailTest {
	/**
	 * Numbers each thumbnail from 1 in ID order as [n:ID:size:name], then appends the count and
	 * presence checks for research 12, whose thumbnail is the row with ID 12, and for research 99,
	 * which has none.
	 */
	static final String LIST = "<loki:thumbnailIterator var=\"n\">[${n}:<loki:thumbnail><loki:thumbnailID/>:<loki:thumbnailSize/>:"
			+ "<loki:thumbnailPhotoName/></loki:thumbnail>]</loki:thumbnailIterator>,${loki:thumbnailCountByResearch('12')},"
			+ "${loki:researchHasThumbnail('12')},${loki:researchHasThumbnail('99')}";
	static final String FORM = "<loki:thumbnailUpload>[<loki:thumbnailUploadID/>:<loki:thumbnailUploadSize/>:"
			+ "<loki:thumbnailUploadPhotoName/>]</loki:thumbnailUpload>";
	/**
	 * photo is null prints t or f, so 1|0|t| is a row with size 0, no image and an empty name.
	 */
	static final String ROWS = "select id, size, photo is null, photo_name from loki.thumbnail order by id";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	/**
	 * A LinkedHashMap keeps the fields in insertion order (ID, photoName, size, then the submit
	 * button with value Save), so every posted form has the same layout.
	 */
	static Map<String, String> form(String id, String photoName, String size) {
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("ID", id);
		fields.put("photoName", photoName);
		fields.put("size", size);
		fields.put("submit", "Save");
		return fields;
	}

	@Test
	public void thumbnailsAreLoadedEditedListedAndDeleted() throws Exception {
		// Images are written as bytea hex literals, a backslash-x followed by the hex of the PNG
		// bytes, so these two rows hold the PNG data exactly as inserted.
		JspHost.sql("insert into loki.thumbnail values (11, 64, '\\x" + HexFormat.of().formatHex(png(Color.RED)) + "', 'red.png'),"
				+ " (12, 32, '\\x" + HexFormat.of().formatHex(png(Color.BLUE)) + "', 'blue.png')");
		// Research 11 exposes thumbnail 11, which prints its old values before being set to 48 and
		// Red. A thumbnail with no ID gets 1 and is saved with size 0 and no image. Thumbnail 12
		// re-keyed to 13 is saved as a new row 13 with 12's size and image, while row 12 stays.
		assertEquals("[11:64:red.png],[1],13[1:1:0:][2:11:48:Red][3:12:32:blue.png][4:13:32:Blue],1,true,false", JspHost.page(
				"<loki:research ID=\"11\"><loki:thumbnail>[<loki:thumbnailID/>:<loki:thumbnailSize/>:<loki:thumbnailPhotoName/>]"
				+ "<loki:thumbnailSize size=\"48\"/><loki:thumbnailPhotoName photoName=\"Red\"/></loki:thumbnail></loki:research>,"
				+ "<loki:thumbnail>[<loki:thumbnailID/>]</loki:thumbnail>,<loki:thumbnail ID=\"13\"/><loki:thumbnail ID=\"12\">"
				+ "<loki:thumbnailID ID=\"13\"/><loki:thumbnailPhotoName photoName=\"Blue\"/></loki:thumbnail>" + LIST));
		assertEquals("1|0|t|\n11|48|f|Red\n12|32|f|blue.png\n13|32|f|Blue", JspHost.query(ROWS));
		// Directly inserted rows keep their PNG bytes, and row 13 carries the blue image copied
		// from row 12.
		assertEquals("8950 8x6 red", stored("thumbnail", 11));
		assertEquals("8950 8x6 blue", stored("thumbnail", 13));

		// Deleting 12 leaves research 12 with no thumbnail, so its count drops to 0 and its check
		// turns false.
		assertEquals("[1:1:0:][2:11:48:Red][3:13:32:Blue],0,false,false",
				JspHost.page("<loki:thumbnailDeleter ID=\"12\"/>" + LIST));
		// with no research and no ID attribute the deleter deletes nothing
		assertEquals("[1:1:0:][2:11:48:Red][3:13:32:Blue],0,false,false", JspHost.page("<loki:thumbnailDeleter/>" + LIST));
		assertEquals("1|0|t|\n11|48|f|Red\n13|32|f|Blue", JspHost.query(ROWS));
	}

	@Test
	public void uploadFormStoresTheImageAsJpeg() throws Exception {
		// When a file is posted, the stored photo name is the file name, not the photoName field:
		// red.png instead of Small.
		assertEquals("[21:64:red.png]", JspHost.post(FORM, form("21", "Small", "64"), "photo", "red.png", png(Color.RED)));
		assertEquals("[22:32:blue.png]", JspHost.post(FORM, form("22", "Other", "32"), "photo", "blue.png", png(Color.BLUE)));
		assertEquals("21|64|f|red.png\n22|32|f|blue.png", JspHost.query(ROWS));
		// Uploaded images are re-encoded, so stored() starts with ffd8 rather than the 8950 of the
		// inserted PNGs, while dimensions and colour stay.
		assertEquals("ffd8 8x6 red", stored("thumbnail", 21));
		assertEquals("ffd8 8x6 blue", stored("thumbnail", 22));

		// Unlike the bare FORM at the end of the last test, this tag has an ID attribute and
		// renders on a plain page request. Loading 22 and setting the ID to 21 overwrites row 21
		// with 22's image, and each setter echoes its value.
		assertEquals("2116Small[21:16:Small]", JspHost.page("<loki:thumbnailUpload ID=\"22\"><loki:thumbnailUploadID ID=\"21\"/>"
				+ "<loki:thumbnailUploadSize size=\"16\"/><loki:thumbnailUploadPhotoName photoName=\"Small\"/>[<loki:thumbnailUploadID/>:"
				+ "<loki:thumbnailUploadSize/>:<loki:thumbnailUploadPhotoName/>]</loki:thumbnailUpload>"));
		assertEquals("21|16|f|Small\n22|32|f|blue.png", JspHost.query(ROWS));
		assertEquals("ffd8 8x6 blue", stored("thumbnail", 21));
		// An empty photoName field with a file again takes the file name. Only the start of the
		// description is compared: the marker and the 40x30 dimensions.
		assertEquals("[23:40:clear.png]", JspHost.post(FORM, form("23", "", "40"), "photo", "clear.png", transparentPng()));
		assertEquals("ffd8 40x30", stored("thumbnail", 23).substring(0, 10));
	}

	@Test
	public void savingWithoutAFileOrSizeKeepsTheNameTheStoredImageAndSizeZero() throws Exception {
		// An empty size field saves 0 and an empty file part stores no image, which select * shows
		// as null, while the photoName field is kept.
		assertEquals("[31:0:Nothing]", JspHost.post(FORM, form("31", "Nothing", ""), "photo", "", new byte[0]));
		assertEquals("31|0|null|Nothing", JspHost.query("select * from loki.thumbnail"));
		JspHost.post(FORM, form("32", "", "64"), "photo", "red.png", png(Color.RED));
		// With no file, the posted name replaces the stored one, but the earlier red image stays.
		assertEquals("[32:64:Renamed]", JspHost.post(FORM, form("32", "Renamed", "64"), "photo", "", new byte[0]));
		assertEquals("ffd8 8x6 red", stored("thumbnail", 32));
	}

	@Test
	public void uploadOfAFileThatIsNoImageFailsWithItsName() throws Exception {
		JspHost.post(FORM, form("41", "", "64"), "photo", "red.png", png(Color.RED));
		String page = JspHost.post(FORM, form("41", "CV", "32"), "photo", "cv.txt", "no image".getBytes());
		// Joins the status prefix and the error-message check into one string, so a single
		// assertEquals covers both.
		assertEquals("HTTP 500 true", page.substring(0, 8) + " " + page.contains("cv.txt is not a readable image"));
		// The failed post changes nothing: size stays 64 and the name red.png, not 32 and CV.
		assertEquals("41|64|f|red.png", JspHost.query(ROWS));
		assertEquals("ffd8 8x6 red", stored("thumbnail", 41));
	}

	@Test
	public void uploadThatCannotBeReadFailsAndKeepsTheStoredThumbnail() throws Exception {
		JspHost.post(FORM, form("42", "", "64"), "photo", "red.png", png(Color.RED));
		// Cutting the PNG to its first 40 bytes gives a file with an image name that cannot be
		// decoded.
		byte[] broken = Arrays.copyOf(png(Color.BLUE), 40);
		assertEquals("HTTP 500", JspHost.post(FORM, form("42", "Blue", "32"), "photo", "blue.png", broken).substring(0, 8));
		assertEquals("42|64|f|red.png", JspHost.query(ROWS));
		assertEquals("ffd8 8x6 red", stored("thumbnail", 42));
		// a request that is no multipart form
		assertEquals("HTTP 500", JspHost.page(FORM).substring(0, 8));
	}
}
