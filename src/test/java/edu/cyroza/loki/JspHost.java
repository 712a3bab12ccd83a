/*
 * Test host that starts one embedded Tomcat lazily and keeps it for the whole run; it serves a
 * temporary web root that holds a copy of the tag library descriptor. Each page or post call
 * writes the given body into a new JSP file behind the taglib directive, fetches it over HTTP and
 * returns the trimmed response. A non-200 response is returned with its status prepended. sql,
 * query and reset bypass Tomcat and reach the database through
 * LokiTagLibTagSupport.openConnection, so they share the settings in loki.properties.
 */
package edu.cyroza.loki;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Map;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Test helper: embedded Tomcat 9 serving JSP pages that use the loki tags, and SQL on the test
 * database that loki.properties of the test classpath names.
 */
public class JspHost {
	/**
	 * A non-null webRoot marks a finished start. It is assigned last, so a start that fails
	 * partway is attempted again on the next call.
	 */
	private static Path webRoot;
	private static int port;
	/**
	 * Counter that gives each page its own file name; earlier pages are never overwritten.
	 */
	private static int pages = 0;

	private static synchronized void start() throws Exception {
		if (webRoot != null) {
			return;
		}
		Path root = Files.createTempDirectory("loki-web");
		Files.createDirectories(root.resolve("WEB-INF"));
		// Resolved against the working directory, so the tests must run from the project root; the
		// copy lets the taglib uri written into each page resolve.
		Files.copy(Paths.get("src/main/webapp/WEB-INF/loki.tld"), root.resolve("WEB-INF/loki.tld"),
				StandardCopyOption.REPLACE_EXISTING);
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("loki-tomcat").toString());
		// Port 0 lets the operating system pick a free port; the port actually bound is read back
		// after start.
		tomcat.setPort(0);
		// Calling getConnector creates the default HTTP connector; without it Tomcat 9 would not
		// listen at all.
		tomcat.getConnector();
		Context context = tomcat.addWebapp("", root.toString());
		StandardJarScanner scanner = new StandardJarScanner();
		// Stops Tomcat from scanning every jar on the test class path during startup.
		scanner.setScanClassPath(false);
		context.setJarScanner(scanner);
		tomcat.start();
		port = tomcat.getConnector().getLocalPort();
		webRoot = root;
	}

	/** Drops the schemas loki and medline09 and loads src/main/sql/loki.sql again. */
	public static void reset() throws Exception {
		// The drop statements and the whole script go to the database as one string, so the driver
		// must accept several statements in one execute call.
		sql("drop schema if exists loki cascade; drop schema if exists medline09 cascade; "
				+ new String(Files.readAllBytes(Paths.get("src/main/sql/loki.sql")), StandardCharsets.UTF_8));
	}

	public static void sql(String sql) throws Exception {
		try (Connection connection = LokiTagLibTagSupport.openConnection();
				Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	/** The rows of a query, one line each, columns joined with '|'. */
	public static String query(String sql) throws Exception {
		StringBuilder rows = new StringBuilder();
		try (Connection connection = LokiTagLibTagSupport.openConnection();
				Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery(sql)) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				// Columns are joined with '|'. A SQL NULL arrives as a null String, which append
				// prints as "null", as in "5|null|null".
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					rows.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				rows.append('\n');
			}
		}
		// Trim drops the last newline; a query with no rows gives "".
		return rows.toString().trim();
	}

	/** Writes a JSP page holding body, requests it and returns its trimmed text. */
	public static String page(String body) throws Exception {
		return request(body, null, null, null, null);
	}

	/**
	 * As page, but sent as a multipart POST with the given fields and, when fileField is not
	 * null, one file part.
	 */
	public static String post(String body, Map<String, String> fields, String fileField, String fileName,
			byte[] file) throws Exception {
		return request(body, fields, fileField, fileName, file);
	}

	private static String request(String body, Map<String, String> fields, String fileField, String fileName,
			byte[] file) throws Exception {
		start();
		String name = "page" + (++pages) + ".jsp";
		// trimDirectiveWhitespaces removes the blank lines the two directives would leave, so the
		// output starts with the body's own text.
		Files.write(webRoot.resolve(name), ("<%@ page trimDirectiveWhitespaces=\"true\" %>"
				+ "<%@ taglib prefix=\"loki\" uri=\"http://www.cyroza.edu/loki\" %>" + body)
				.getBytes(StandardCharsets.UTF_8));
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + "/" + name)
				.openConnection();
		if (fields != null) {
			// A time-based boundary makes it unlikely that the boundary string appears inside a
			// field value or the file bytes.
			String boundary = "lokiBoundary" + System.nanoTime();
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// One part per form field. The value is written raw, followed by CRLF, before the
				// next boundary.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
						+ "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
			if (fileField != null) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
						+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				out.write(file);
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			// The closing boundary takes a trailing "--" to end the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			try (OutputStream stream = http.getOutputStream()) {
				out.writeTo(stream);
			}
		}
		int status = http.getResponseCode();
		// For status 400 and above the body comes from the error stream, which can be null; that
		// case becomes "".
		InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
		String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		// A failing page comes back as "HTTP 500\n…", which is why tests check the start of the
		// result.
		return status == 200 ? text : "HTTP " + status + "\n" + text;
	}
}
