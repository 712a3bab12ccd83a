package edu.cyroza.loki;

import java.io.IOException;
import java.sql.Connection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Base of the body tags: the connection handling of LokiTagLibTagSupport, and at the tag's end
 * the write-out of a buffered body.
 */
public class LokiTagLibBodyTagSupport extends BodyTagSupport {
	Connection connection = null;

	public Connection getConnection() throws JspTagException {
		if (connection == null) {
			connection = LokiTagLibTagSupport.openConnection();
		}
		return connection;
	}

	public void freeConnection() {
		connection = LokiTagLibTagSupport.closeConnection(connection);
	}

	public int doEndTag() throws JspException {
		freeConnection();
		if (bodyContent != null) {
			try {
				bodyContent.writeOut(bodyContent.getEnclosingWriter());
			} catch (IOException e) {
				throw new JspTagException("Error: IOException while writing the body: " + e.getMessage());
			}
			bodyContent = null;
		}
		return EVAL_PAGE;
	}

	public void release() {
		freeConnection();
		super.release();
	}
}
