/*
 * Prints the loki.authors ID stored under exactly the enclosing Author tag's last name and
 * forename, or 0 when no row matches.
 */
package edu.cyroza.loki.authors;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.medline.author.Author;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class AuthorUserID extends LokiTagLibTagSupport {
            public int doStartTag() throws JspException {
                try{
                        Author author=(Author) findAncestorWithClass(this,
                                     Author.class);
                        PreparedStatement s = getConnection().prepareStatement("select id from loki.authors where lastname = ? and forename = ?");
			s.setString(1,author.getLastName());
			s.setString(2,author.getForeName());
			ResultSet rs=s.executeQuery();
			int id=0;
			while(rs.next()) id=rs.getInt(1);
			s.close();
			pageContext.getOut().print(id);
                } catch(Exception e){
			e.printStackTrace();
			freeConnection();
                        throw new JspTagException("Error: Can't find enclosing Author for ID tag ");
                }
                return SKIP_BODY;
            }
}
