package edu.cyroza.loki.position;

import edu.cyroza.loki.LokiTagLibTagSupport;

/**
 * Description of Position Title.
 *
 * @loki.tag.class.name			title
 * @loki.tag.mandatory_table	position
 *
 * @loki.tag.field.column_name	title
 * @loki.tag.field.type			String
 * @loki.tag.field.mandatory	true
 */
public class PositionTitle extends LokiTagLibTagSupport{
	/**
	 * Output title representation to page.
	 */
	public int doStartTag() throws javax.servlet.jsp.JspException {
		try {
			// Without an enclosing Position this is null, so the dereference below throws and the
			// catch reports it as a JspTagException.
			Position parent = (Position) findAncestorWithClass(this,Position.class);
			// Nothing is printed while the parent holds uncommitted changes.
			if(!parent.commitNeeded) {
				pageContext.getOut().print(escapeHtml(parent.getTitle()));
			}
		} catch (Exception ee) { ee.printStackTrace(); throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing Position for title tag "); }
		return (SKIP_BODY);
	}
	/**
	 * Replaces the five HTML-special characters with entities and keeps null as null. For example,
	 * a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
	 */
	private static String escapeHtml(String value) {
		if (value == null) return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Return title.
	 */
	public String getTitle() throws javax.servlet.jsp.JspTagException {
		try { return ((Position) findAncestorWithClass(this,Position.class)).getTitle(); } catch (Exception ee) { ee.printStackTrace(); throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing Position for title tag "); }
	}
	/**
	 * Set title.
	 */
	public void setTitle(String title) throws javax.servlet.jsp.JspTagException {
		try { ((Position) findAncestorWithClass(this,Position.class)).setTitle(title); } catch (Exception ee) { ee.printStackTrace(); throw new javax.servlet.jsp.JspTagException("Error: Can't find enclosing Position for title tag "); }
	}
}
