/*
 * Rebuilds every derived author table for the enclosing Investigator: its name variants in
 * loki.authors, its matched articles in loki.author_cache09, its mesh terms and term counts, and
 * then the shared loki.mesh_lexicon. Each step reads the table written by the step before it, so
 * the delete-and-insert blocks must stay in this order. Any failure, including having no enclosing
 * Investigator, frees the connection and ends in a JspTagException.
 */
package edu.cyroza.loki.authors;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class AuthorPatternGeneration extends LokiTagLibTagSupport {
	            public int doStartTag() throws JspException {
                try{
			Investigator i=(Investigator) findAncestorWithClass(this,
                                     Investigator.class);
			execute("delete from loki.authors where id = ?",i.getID());
			execute("insert into loki.authors values(?, ?, ?)", i.getID(), i.getLastName(), i.getFirstName());
			// Middle-name variants: for forename Ann and middle name Beth, the stored forenames
			// become "Ann", "Ann B" and "A B". With a null or empty middle name, only the plain
			// forename is stored.
			if (i.getMiddleName() != null && !i.getMiddleName().isEmpty()) {
			execute("insert into loki.authors values(?, ?, ?)", i.getID(), i.getLastName(), i.getFirstName() + " " + i.getMiddleName().charAt(0));
			execute("insert into loki.authors values(?, ?, ?)", i.getID(), i.getLastName(), i.getFirstName().charAt(0) + " " + i.getMiddleName().charAt(0));
			}
			
			execute("delete from loki.author_cache09 where id = ?", i.getID());
			// Matches each stored name variant exactly against medline09.author, and stores each
			// article's publication date built from its year, month and day parts.
			PreparedStatement s=getConnection().prepareStatement("insert into loki.author_cache09 select authors.id,(pub_year||'-'||pub_month||'-'||pub_day)::date,medline09.author.pmid from loki.authors,medline09.author,medline09.journal where authors.lastname=medline09.author.last_name and authors.forename=medline09.author.fore_name and medline09.author.pmid=medline09.journal.pmid and loki.authors.id = ?");
			s.setInt(1, i.getID());
			s.executeUpdate();
			s.close();
			
			execute("delete from loki.mesh where id = ?", i.getID());
			execute("insert into loki.mesh select id, descriptor_name as term from loki.author_cache09 natural join medline09.mesh_heading where id = ?", i.getID());
			execute("analyze loki.mesh");
			
			execute("delete from loki.mesh_frequency where id = ?", i.getID());
			execute("insert into loki.mesh_frequency select id, term, count(*) from loki.mesh where id = ? group by 1,2", i.getID());
			execute("analyze loki.mesh_frequency");
			
			// The lexicon is cleared and recomputed over all IDs. For each term it holds the
			// number of IDs using the term and their summed occurrence count.
			execute("delete from loki.mesh_lexicon");
			execute("insert into loki.mesh_lexicon select term, count(*), sum(count) from loki.mesh_frequency group by 1");
			execute("analyze loki.mesh_lexicon");
			
                } catch(Exception e){
			e.printStackTrace();
			freeConnection();
                        throw new JspTagException("Error: Can't find enclosing Author for ID tag ");
                }
                return SKIP_BODY;
            }
				     
				     /**
				      * Each execute overload prepares one statement on the tag's connection, binds
				      * its arguments in order, runs the statement and closes it.
				      */
				     void execute(String sql) throws SQLException, JspTagException{
					     PreparedStatement s=getConnection().prepareStatement(sql);
					     s.executeUpdate();
					     s.close();
				     }
				     
				     
				     
				     void execute(String sql, int ID) throws SQLException, JspTagException{
					     PreparedStatement s = getConnection().prepareStatement(sql);
					     s.setInt(1, ID);
					     s.executeUpdate();
					     s.close();
				     }
				     
				     void execute(String sql, int ID, String ln, String fn) throws SQLException, JspTagException{
					     PreparedStatement s=getConnection().prepareStatement(sql);
					     s.setInt(1, ID);
					     s.setString(2, ln);
					     s.setString(3, fn);
					     s.executeUpdate();
					     s.close();
				     }
				     
				     
				     
				     
				     
				     
			}
