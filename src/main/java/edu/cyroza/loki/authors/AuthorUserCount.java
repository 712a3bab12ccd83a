/*
 * Prints how many loki.authors rows carry exactly the last name and forename of the enclosing
 * Author tag.
 */
package edu.cyroza.loki.authors;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.medline.author.Author;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class AuthorUserCount extends LokiTagLibTagSupport {
            public int doStartTag() throws JspException {
                try{
                        Author author=(Author) findAncestorWithClass(this,
                                     Author.class);
                        PreparedStatement s = getConnection().prepareStatement("select count(*) from loki.authors where lastname = ? and forename = ?");
			s.setString(1,author.getLastName());
			s.setString(2,author.getForeName());
			ResultSet rs=s.executeQuery();
			int count=0;
			while(rs.next()) count=rs.getInt(1);
			s.close();
			pageContext.getOut().print(count);
                } catch(Exception e){
			// Any failure, including having no enclosing Author, frees the connection and is
			// rethrown as a JspTagException.
			e.printStackTrace();
			freeConnection();
                        throw new JspTagException("Error: Can't find enclosing Author for ID tag ");
                }
                return SKIP_BODY;
            }
}
