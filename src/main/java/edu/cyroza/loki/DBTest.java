package edu.cyroza.loki;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * This is an simple JSP tag allowing you to test the database connection
 */
public class DBTest extends LokiTagLibBodyTagSupport{
	public int doStartTag()throws JspException{
		try{
			JspWriter out = pageContext.getOut();
			// execute() returns true when the query yields a result set, which is what prints
			// SUCCESS.
			if(getConnection().createStatement().execute("Select now()")){
				out.print("SUCCESS");
			}else{
				out.print("FAILED");
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw new JspTagException("Connection Failed: "+e);
		} finally {
			// Runs on success and on failure, so the connection is returned even when the
			// exception is rethrown.
			freeConnection();
		}
		
		return SKIP_BODY;
	}
}
