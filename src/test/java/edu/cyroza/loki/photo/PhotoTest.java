/*
 * Checks the photo tags, the photoUpload form and the photo functions through JspHost against
 * loki.photo. Images are made in memory with ImageIO, and stored images are read back to check
 * format, size and colour. Uploads go through JspHost.post as multipart forms. The checks show
 * that uploads are stored as JPEG, that a missing file keeps the stored image, and that an
 * unreadable file fails with HTTP 500 and leaves the row unchanged.
 */
package edu.cyroza.loki.photo;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import edu.cyroza.loki.JspHost;

public class PhotoTest {
	/**
	 * Lists every photo as [index:id:name], then research 12's photo count and whether researches
	 * 12 and 99 have a photo.
	 */
	static final String LIST = "<loki:photoIterator var=\"n\">[${n}:<loki:photo><loki:photoID/>:<loki:photoPhotoName/></loki:photo>]"
			+ "</loki:photoIterator>,${loki:photoCountByResearch('12')},${loki:researchHasPhoto('12')},${loki:researchHasPhoto('99')}";
	/**
	 * Form page that renders the saved photo's ID and name after a post.
	 */
	static final String FORM = "<loki:photoUpload>[<loki:photoUploadID/>:<loki:photoUploadPhotoName/>]</loki:photoUpload>";

	@Before
	public void reset() throws Exception {
		JspHost.reset();
	}

	/** A PNG of 8x6 pixels in one colour. */
	public static byte[] png(Color colour) throws Exception {
		// TYPE_INT_RGB has no alpha channel, so every pixel is opaque.
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 6; y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A PNG of 40x30 pixels with a transparent background. */
	public static byte[] transparentPng() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A fresh ARGB image has all pixels zero, which is fully transparent.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", out);
		return out.toByteArray();
	}

	/** The stored bytes of one photo of a table: format, size and rough colour, e.g. "ffd8 8x6 red". */
	public static String stored(String table, int id) throws Exception {
		// The query prints bytea as hex prefixed with "\x", which substring(2) drops before
		// parsing.
		byte[] bytes = HexFormat.of().parseHex(JspHost.query("select photo from loki." + table + " where id = " + id).substring(2));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		// Pixel (3,3) lies inside both the 8x6 and the 40x30 test images.
		Color c = new Color(image.getRGB(3, 3));
		// Loose thresholds absorb JPEG colour drift. Any other colour falls back to
		// Color.toString.
		String colour = c.getRed() > 200 && c.getBlue() < 60 ? "red" : c.getBlue() > 200 && c.getRed() < 60 ? "blue" : c.toString();
		// The first two bytes identify the format: "8950" is the PNG signature and "ffd8" the JPEG
		// one.
		return HexFormat.of().formatHex(bytes, 0, 2) + " " + image.getWidth() + "x" + image.getHeight() + " " + colour;
	}

	static Map<String, String> form(String id, String photoName) {
		// LinkedHashMap keeps the fields in insertion order for the posted form.
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("ID", id);
		fields.put("photoName", photoName);
		fields.put("submit", "Save");
		return fields;
	}

	@Test
	public void photosAreLoadedRenamedListedAndDeleted() throws Exception {
		// Seeds two PNG photos through hex bytea literals, so they stay PNG.
		JspHost.sql("insert into loki.photo values (11, '\\x" + HexFormat.of().formatHex(png(Color.RED)) + "', 'red.png'),"
				+ " (12, '\\x" + HexFormat.of().formatHex(png(Color.BLUE)) + "', 'blue.png')");
		// Research 11 loads photo 11 and renames it "Red". A bare photo tag creates row 1, and ID
		// 13 creates row 13. Setting photoID 13 inside photo 12 writes 12's image and the name
		// "Blue" to row 13 while row 12 stays.
		assertEquals("[11:red.png],[1],13[1:1:][2:11:Red][3:12:blue.png][4:13:Blue],1,true,false", JspHost.page(
				"<loki:research ID=\"11\"><loki:photo>[<loki:photoID/>:<loki:photoPhotoName/>]"
				+ "<loki:photoPhotoName photoName=\"Red\"/></loki:photo></loki:research>,"
				+ "<loki:photo>[<loki:photoID/>]</loki:photo>,<loki:photo ID=\"13\"/>"
				+ "<loki:photo ID=\"12\"><loki:photoID ID=\"13\"/><loki:photoPhotoName photoName=\"Blue\"/></loki:photo>" + LIST));
		// Row 1 holds a null photo and an empty name.
		assertEquals("1|t|\n11|f|Red\n12|f|blue.png\n13|f|Blue",
				JspHost.query("select id, photo is null, photo_name from loki.photo order by id"));
		assertEquals("8950 8x6 red", stored("photo", 11));
		assertEquals("8950 8x6 blue", stored("photo", 13));

		// The deleter inside research 11 removes photo 11 only.
		assertEquals("[1:1:][2:12:blue.png][3:13:Blue],1,true,false",
				JspHost.page("<loki:research ID=\"11\"><loki:photoDeleter/></loki:research>" + LIST));
		// with no research and no ID attribute the deleter deletes nothing
		assertEquals("[1:1:][2:12:blue.png][3:13:Blue],1,true,false", JspHost.page("<loki:photoDeleter/>" + LIST));
		assertEquals("1\n12\n13", JspHost.query("select id from loki.photo order by id"));
	}

	@Test
	public void uploadFormStoresTheImageAsJpeg() throws Exception {
		// The saved name is the uploaded file's name, not the photoName field, and the image comes
		// back as JPEG.
		assertEquals("[21:red.png]", JspHost.post(FORM, form("21", "Portrait"), "photo", "red.png", png(Color.RED)));
		assertEquals("[22:blue.png]", JspHost.post(FORM, form("22", "Other"), "photo", "blue.png", png(Color.BLUE)));
		assertEquals("21|red.png\n22|blue.png", JspHost.query("select id, photo_name from loki.photo order by id"));
		assertEquals("ffd8 8x6 red", stored("photo", 21));
		assertEquals("ffd8 8x6 blue", stored("photo", 22));

		// Without a post, the setter tags print their values and save. Row 21 receives row 22's
		// image and the name "Portrait", while row 22 keeps its name.
		assertEquals("21Portrait[21:Portrait]", JspHost.page("<loki:photoUpload ID=\"22\"><loki:photoUploadID ID=\"21\"/>"
				+ "<loki:photoUploadPhotoName photoName=\"Portrait\"/>[<loki:photoUploadID/>:<loki:photoUploadPhotoName/>]</loki:photoUpload>"));
		assertEquals("21|Portrait\n22|blue.png", JspHost.query("select id, photo_name from loki.photo order by id"));
		assertEquals("ffd8 8x6 blue", stored("photo", 21));
		assertEquals("[23:clear.png]", JspHost.post(FORM, form("23", ""), "photo", "clear.png", transparentPng()));
		// The colour part is cut off because the sampled pixel of the transparent source has no
		// set colour.
		assertEquals("ffd8 40x30", stored("photo", 23).substring(0, 10));
	}

	@Test
	public void savingWithoutAFileKeepsTheNameAndTheStoredImage() throws Exception {
		assertEquals("[31:Nothing]", JspHost.post(FORM, form("31", "Nothing"), "photo", "", new byte[0]));
		// With an empty file part, the row gets a null photo and the name from the photoName
		// field.
		assertEquals("31|null|Nothing", JspHost.query("select * from loki.photo"));
		JspHost.post(FORM, form("32", ""), "photo", "red.png", png(Color.RED));
		assertEquals("[32:Renamed]", JspHost.post(FORM, form("32", "Renamed"), "photo", "", new byte[0]));
		// Saving with no file keeps the image stored by the previous post.
		assertEquals("ffd8 8x6 red", stored("photo", 32));
	}

	@Test
	public void uploadOfAFileThatIsNoImageFailsWithItsName() throws Exception {
		JspHost.post(FORM, form("41", ""), "photo", "red.png", png(Color.RED));
		String page = JspHost.post(FORM, form("41", "CV"), "photo", "cv.txt", "no image".getBytes());
		// A non-image file gives an HTTP 500 page whose message names the file. The earlier name
		// and image remain.
		assertEquals("HTTP 500 true", page.substring(0, 8) + " " + page.contains("cv.txt is not a readable image"));
		assertEquals("41|red.png", JspHost.query("select id, photo_name from loki.photo"));
		assertEquals("ffd8 8x6 red", stored("photo", 41));
	}

	@Test
	public void uploadThatCannotBeReadFailsAndKeepsTheStoredPhoto() throws Exception {
		JspHost.post(FORM, form("42", ""), "photo", "red.png", png(Color.RED));
		// Keeping only the first 40 bytes leaves a PNG header but cuts off the image data.
		byte[] broken = Arrays.copyOf(png(Color.BLUE), 40);
		assertEquals("HTTP 500", JspHost.post(FORM, form("42", "Blue"), "photo", "blue.png", broken).substring(0, 8));
		assertEquals("42|red.png", JspHost.query("select id, photo_name from loki.photo"));
		assertEquals("ffd8 8x6 red", stored("photo", 42));
		// a request that is no multipart form
		assertEquals("HTTP 500", JspHost.page(FORM).substring(0, 8));
	}
}
