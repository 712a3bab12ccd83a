package edu.cyroza.loki.meshFrequency;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.meshLexicon.MeshLexicon;
import edu.cyroza.loki.research.Research;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag that deletes loki.mesh_frequency rows matching whichever keys are known. It never evaluates
 * its body.
 */
public class MeshFrequencyDeleter extends LokiTagLibBodyTagSupport {
	/** holds value of property ID. */
    int ID = 0;

	/** holds value of property term. */
    String term;

	/** holds value of property count. */
    int count = 0;

	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	ResultSet rs =null;

    String var=null;
	int rsCount=0;

	public int doStartTag() throws JspException {
		MeshLexicon parentLexicon=(MeshLexicon)findAncestorWithClass(this, MeshLexicon.class);
		if(parentLexicon!=null) parentEntities.addElement(parentLexicon);

		Research parentResearch=(Research)findAncestorWithClass(this, Research.class);
		if(parentResearch!=null) parentEntities.addElement(parentResearch);

		// An enclosing lexicon or research overrides any term or ID attribute.
		if(parentLexicon!=null) term=parentLexicon.getTerm(); // parent
    	if(parentResearch!=null) ID=parentResearch.getID(); // grandparent
		if(ID==0 && term==null) return SKIP_BODY;

		    try{
				// Delete the rows matching whichever key values are set.
                int index=1;
				// Each key adds its clause only when set. ID 12 alone gives "where 1=1 and id =
				// ?". With ID 0 and a null term nothing is deleted, as returned above.
				PreparedStatement prepared=getConnection().prepareStatement("DELETE from loki.mesh_frequency where 1=1"+
				(ID==0?"":" and id = ?")+
				(term==null?"":" and term = ?"));
				// index assigns parameter indexes in the order the clauses were appended: ID first,
				// then term.
				if(ID!=0) prepared.setInt(index++,ID);
				if(term!=null) prepared.setString(index++,term);

				prepared.execute();
				return SKIP_BODY;
		  }catch(SQLException e){
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating MeshFrequency deleter");
		  }
	}

	public int doEndTag() throws JspException {
		// Keys are reset so a reused instance does not delete using the previous ID or term.
		clearServiceState();
		return super.doEndTag();
	}

	/** Clears the state of this tag. */
	private void clearServiceState(){
        ID = 0;
		term = null;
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

    /** Getter for property ID.
	 * @return Value of property ID.
	 */
	public int getID() {
		return this.ID;
	}

	/**
	 * This is the setter method for the ID.
	 * @param ID the ID
	 * @see #getID
	 *
	 */
	public void setID(int ID) {
		this.ID = ID;
	}


	/** Getter for property term.
	 * @return Value of property term.
	 */
	public String getTerm() {
		return(term);
	}


	/**
	 * This is the setter method for the term.
	 * @param term String term
	 * @see #getTerm
	 *
	 */
	public void setTerm(String term) {
		this.term = term;
	}

}
