package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Body tag that repeats once per initial letter of the terms in loki.mesh_frequency. It exposes
 * the letter and the number of rows that start with it.
 */
public class ResearchIndexByMeSHTerm extends LokiTagLibBodyTagSupport {
	/** holds value of property letter. */
    String letter;

	/** holds value of property count. */
    int count;

	/** holds the enclosing parent entities. */
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	ResultSet rs =null;

    String var=null;
	int rsCount=0;

	public int doStartTag() throws JspException {
		    try{
				// Create and execute our JDBC SQL Query.
                PreparedStatement prepared=getConnection().prepareStatement("select substring(upper(term) from 1 for 1),count(*) from loki.mesh_frequency group by 1 order by 1");
				rs=prepared.executeQuery();

				if(rs.next()){

					// Get the current values from the first entry.
	                letter=rs.getString(1);
		            count=rs.getInt(2);

                    // The page attribute named by var receives the 1-based position of the current
                    // letter.
                    pageContext.setAttribute(var, ++rsCount);

					//Continue processing the body content
					return EVAL_BODY_INCLUDE;
				}else{
					// An empty table skips the body entirely.
					return SKIP_BODY;
				}
			}catch(SQLException e){
				e.printStackTrace();
				freeConnection();
				throw new JspTagException("Error: JDBC error generating Investigator iterator");
			}
	}

	public int doAfterBody() throws JspTagException{
		try{
			if (rs.next()){
                letter=rs.getString(1);
	            count=rs.getInt(2);

                pageContext.setAttribute(var, ++rsCount);

				// Continue processing the body content.
				return EVAL_BODY_AGAIN;
			}
		}catch(SQLException e){
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across Investigator");
		}

		// Fields are cleared only after the last letter, so a reused instance starts with no
		// letter, count 0 and no var.
		clearServiceState();
		freeConnection();
		return SKIP_BODY;
	}

	/** Clears the state of this tag. */
	private void clearServiceState(){
		letter=null;
		count=0;
		parentEntities = new Vector<LokiTagLibTagSupport>();
		rs=null;
        var=null;
        rsCount=0;
	}

	/**
	 * This is a getter method for the var.
	*
	 * @return var
	 * @see #setVar
	 *
	 */
	public String getVar() {
		return this.var;
	}

	/**
	 * This is the setter method for the var.
	 * @param var Identifier
	 * @see #getVar
	 *
	 */
	public void setVar(String var){
		this.var = var;
	}

    /**
	 * This is a getter method for the letter.
	 * @return letter
	 * @see #setLetter
	 *
	 */
    public String getLetter(){
		return this.letter;
	}


	/**
	 * This is the setter method for the letter.
	 * @see #getLetter
	 *
	 */
	public void setLetter(String letter) {
		this.letter = letter;
	}


	/**
	 * This is a getter method for the count.
	 * @return count
	 * @see #setCount
	 *
	 */
    public int getCount(){
		return this.count;
	}


	/**
	 * This is the setter method for the count.
	 * @see #getCount
	 *
	 */
	public void setCount(int count) {
		this.count = count;
	}

}
