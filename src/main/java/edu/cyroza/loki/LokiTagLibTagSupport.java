package edu.cyroza.loki;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base of the simple tags: each instance holds one database connection, opened on first use
 * with the url, user and password of loki.properties, and closed when the tag ends.
 */
public class LokiTagLibTagSupport extends TagSupport {
	private static Properties settings = null;

	Connection connection = null;

	public Connection getConnection() throws JspTagException {
		if (connection == null) {
			connection = openConnection();
		}
		return connection;
	}

	public void freeConnection() {
		connection = closeConnection(connection);
	}

	public int doEndTag() throws JspException {
		freeConnection();
		return EVAL_PAGE;
	}

	public void release() {
		freeConnection();
		super.release();
	}

	/**
	 * Opens a connection with the settings of loki.properties, read once from the classpath.
	 */
	public static Connection openConnection() throws JspTagException {
		try {
			return DriverManager.getConnection(settings().getProperty("url"), settings());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new JspTagException("Error: can't connect to the database: " + e.getMessage());
		}
	}

	/**
	 * Closes connection, if any, and returns null for the caller to forget it.
	 */
	public static Connection closeConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Encodes an image as JPEG. The JPEG writer refuses an image with alpha, so such an image is
	 * first drawn onto a white RGB image.
	 */
	protected static byte[] jpegBytes(BufferedImage image) throws IOException {
		if (image.getColorModel().hasAlpha()) {
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics graphics = rgb.createGraphics();
			graphics.drawImage(image, 0, 0, Color.WHITE, null);
			graphics.dispose();
			image = rgb;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static synchronized Properties settings() throws JspTagException {
		if (settings == null) {
			Properties loaded = new Properties();
			try (InputStream in = LokiTagLibTagSupport.class.getClassLoader().getResourceAsStream("loki.properties")) {
				if (in == null) {
					throw new JspTagException("Error: loki.properties not found on the classpath");
				}
				loaded.load(in);
			} catch (IOException e) {
				throw new JspTagException("Error: can't read loki.properties: " + e.getMessage());
			}
			settings = loaded;
		}
		return settings;
	}
}
