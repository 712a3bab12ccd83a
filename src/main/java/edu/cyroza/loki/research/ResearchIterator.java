/*
 * Repeats its body once per loki.research ID, either over every row in ID order or, inside an
 * Investigator tag, over rows with that investigator's ID. doStartTag runs the query and exposes
 * the first ID. doAfterBody moves the shared ResultSet forward, and each pass stores a running
 * count, starting at 1, in the page attribute named by var. Nested Research tags read the current
 * ID through getID.
 */
package edu.cyroza.loki.research;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ResearchIterator extends LokiTagLibBodyTagSupport {
	// underlying field
	int ID = 0;
	String firstName = null;
	String lastName = null;
	String description = null;

	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport> ();
	// fields needed for Researchs iteration
	ResultSet rs = null;
	String var = null;
	int rsCount = 0;

	public ResearchIterator() {
		super();
	}

	/**
	 * Uses a fresh instance only to borrow a connection, which it releases itself. ID must parse
	 * as an int, or a NumberFormatException escapes uncaught. The count comes back as text, for
	 * example 1 when one row has ID 42.
	 */
	public static String researchCountByInvestigator ( String ID ) 
		throws JspTagException {
		int count = 0;
		ResearchIterator seed = new ResearchIterator ();
		try {
			int index = 1;
	    	PreparedStatement ps = 
	    		seed.getConnection().prepareStatement("SELECT count(*) from " +
	    			"loki.research where 1=1" + " and id = ?");
	    	ps.setInt(index++, Integer.parseInt(ID));
	    	ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
			ps.close();
	    	seed.freeConnection();
        } catch (SQLException e) {
        	e.printStackTrace();
        	seed.freeConnection();
			throw new JspTagException("Error: JDBC error generating Research iterator");
        }
		return "" + count;
	}

	public static Boolean investigatorHasResearch ( String ID ) 
		throws JspTagException {
		// True for any count other than the text 0.
		return !researchCountByInvestigator(ID).equals("0");
	}

	public int doStartTag()
		throws JspException {
		Investigator investigator = 
		 	(Investigator)this.findAncestorWithClass (this, Investigator.class);
		if (investigator != null) {
			parentEntities.addElement(investigator);
		}
		// if nested in enclosing Investigator tags, fetch data
		if (investigator != null) {
			ID =  investigator.getID();
		}
		// begin iteration
		try {
			int index = 1;
	    	PreparedStatement ps = 
	    		this.getConnection().prepareStatement("SELECT id from loki.research " +
	    			"where 1=1" + ((ID == 0) ? "" : " and id = ?") +
	    			" order by ID");
	    	if (ID != 0) {
	    		ps.setInt(index++,ID);
	    	}
	        rs = ps.executeQuery();
			if (rs.next()) {
        		ID = rs.getInt(1);
	    		// var must be set beforehand because it names the attribute; the first row stores
	    		// 1.
	    		pageContext.setAttribute(var, ++rsCount);
	    		return EVAL_BODY_INCLUDE;
			} else {
				clearServiceState();
				return SKIP_BODY;
			}        	
        } catch (SQLException e) {
        	e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Research iterator");
        }
	}

	public int doAfterBody() 
		throws JspTagException {
		try {
	        // rs is the ResultSet opened in doStartTag, and it stays open across body passes.
	        if (rs.next()) {
        		ID = rs.getInt(1);
	    		pageContext.setAttribute(var, ++rsCount);
	    		return EVAL_BODY_AGAIN;
	        }
        } catch (SQLException e) {
        	e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across Research");
        }
    	// The last row has been passed, so the state is reset and the connection released.
    	clearServiceState();
    	freeConnection();
        return SKIP_BODY;
	}

	private void clearServiceState() {
		ID = 0;
		parentEntities = new Vector<LokiTagLibTagSupport> ();
		rs = null;
		var = null;
		rsCount = 0;
	}

	// fields imported from bean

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
}
