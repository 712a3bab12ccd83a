/*
 * Iterates over the pmid values cached for one author ID in loki.author_cache09, newest
 * publication date first, running the tag body once per row with the current pmid stored as a page
 * attribute named by var. doStartTag runs the query and binds the first row, and doAfterBody
 * advances the shared result set until it runs out.
 */
package edu.cyroza.loki.authors;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ArticleByUserIterator extends LokiTagLibBodyTagSupport{
		
	
	Vector<LokiTagLibBodyTagSupport> parentEntities=
		new Vector<LokiTagLibBodyTagSupport>();
	ResultSet rs=null;
	String var=null;
	int ID=0;
	/**
	 * Row cap passed as the LIMIT parameter; with no count attribute, at most 1000 rows are
	 * returned.
	 */
	int count=1000;

	
	public int doStartTag() throws JspException {
		try{
			PreparedStatement s=getConnection().prepareStatement(
					"select pmid from loki.author_cache09 where id = ?" +
					" and pubdate is not null" +
					" order by pubdate desc" +
					" limit ?");
			s.setInt(1, this.ID);
			s.setInt(2,this.count);
			rs=s.executeQuery();
			// An empty result skips the body entirely; otherwise the first pmid is published
			// before the body's first pass.
			if (rs.next()){
				pageContext.setAttribute(var, rs.getInt(1));
				return EVAL_BODY_INCLUDE;
			} else return SKIP_BODY;
		} catch(SQLException sql){
			sql.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Citation iterator");
		}
	}
	
	
	public int doAfterBody() throws JspTagException{
		try {
			if (rs.next()){
				pageContext.setAttribute(var, rs.getInt(1));
				return EVAL_BODY_AGAIN;
			} else return SKIP_BODY;
		} catch(SQLException sql){
			sql.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across Citation");
		}            
	}	
	
	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

    public int getID() {
                return ID;
        }

    public void setID(int ID) {
                this.ID = ID;
    }

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
