/*
 * Deletes the loki.research row whose ID comes from an enclosing Investigator tag, or else from
 * the ID attribute, and never evaluates its body. The delete runs in doStartTag, and doEndTag
 * resets the ID, var and counter so the handler can be reused.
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

public class ResearchDeleter extends LokiTagLibBodyTagSupport {
	// underlying field
	int ID = 0;
	String firstName = null;
	String lastName = null;
	String description = null;

	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport> ();
	ResultSet rs = null;
	String var = null;
	int rsCount = 0;

	public ResearchDeleter() {
		super();
	}

	public int doStartTag()
		throws JspException {
		Investigator investigator = (Investigator)this.findAncestorWithClass (this, Investigator.class);
		if (investigator != null) {
			parentEntities.addElement(investigator);
		}
		// if nested in enclosing Investigator tags, fetch data
		if (investigator != null) {
			// An enclosing Investigator overrides any ID attribute.
			ID =  investigator.getID();
		}
		// without an ID (no Investigator, no ID attribute) nothing is deleted
		if (ID == 0) return SKIP_BODY;
		// delete matching rows
		try {
			int index = 1;
	    	PreparedStatement ps = 
	    		this.getConnection().prepareStatement("DELETE from loki.research where 1=1" +
	    			((ID == 0) ? "" : " and id = ?"));
	    	if (ID != 0) {
	    		ps.setInt(index++,ID);
	    	}
	    	ps.execute();
	    	return SKIP_BODY;
        } catch (SQLException e) {
        	e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Research deleter");
        }
	}

	public int doEndTag()
		throws JspException {
		// Runs whether or not a delete happened, so a reused handler starts again with ID 0.
		clearServiceState();
		return super.doEndTag();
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
