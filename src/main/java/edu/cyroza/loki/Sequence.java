/*
 * Hands out new integer keys by asking the database for the next value of the sequence
 * loki.seqnum. A throwaway tag instance is used only to open and hold the connection, and the
 * finally block releases that connection whether the query succeeds or fails.
 */
package edu.cyroza.loki;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.jsp.JspTagException;

/**
 * New keys: the next value of the sequence loki.seqnum.
 */
public class Sequence {
	public static int generateID() throws JspTagException {
		int id = 0;
		LokiTagLibTagSupport tag = new LokiTagLibTagSupport();
		try {
			PreparedStatement pstmt = tag.getConnection().prepareStatement("select nextval('loki.seqnum')");
			ResultSet rs = pstmt.executeQuery();
			// If the query returns no row, id keeps its starting value and 0 is returned.
			if (rs.next()) {
				id = rs.getInt(1);
			}
			pstmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new JspTagException("Error: JDBC error generating a new ID");
		} finally {
			tag.freeConnection();
		}
		return id;
	}
}
