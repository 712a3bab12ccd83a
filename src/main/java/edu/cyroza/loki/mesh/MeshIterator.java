package edu.cyroza.loki.mesh;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.research.Research;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Body tag that repeats its body once per row of loki.mesh and exposes the current ID and term.
 * The page attribute named by var receives the 1-based row number.
 */
public class MeshIterator extends LokiTagLibBodyTagSupport {
	/** holds value of property ID. */
    int ID = 0;

	/** holds value of property term. */
    String term = null;

	/** holds the enclosing parent entities. */
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	ResultSet rs =null;
    String var=null;
	int rsCount=0;


	// Static queries that can be called from page scriptlets.

	public static String meshCountByResearch(String id) throws JspTagException{
	    // Returns, as a decimal string such as "0" or "3", the number of mesh rows whose id equals
	    // the given id.
	    MeshIterator iterator=new MeshIterator();
		int count=0;
		try{
			PreparedStatement prepared=iterator.getConnection().prepareStatement("SELECT count(*) from loki.mesh where 1=1 and id = ?");
			// Only SQLException is caught here, so a non-numeric id escapes as a
			// NumberFormatException.
			prepared.setInt(1,Integer.parseInt(id));
			ResultSet rs=prepared.executeQuery();
			if (rs.next()){
				count=rs.getInt(1);
			}
			prepared.close();
			iterator.freeConnection();
		}catch(SQLException e){
			e.printStackTrace();
			iterator.freeConnection();
			throw new JspTagException("Error: JDBC error generating Mesh iterator");
		}
		return count+"";
	}

	public static Boolean researchHasMesh(String id) throws JspTagException{
		// Any count other than exactly "0" counts as true.
		String count=meshCountByResearch(id);
		if(count.equals("0"))
			return(new Boolean(false));
		else
			return(new Boolean(true));
	}

	public int doStartTag() throws JspException {
		// Take the ID from an enclosing Research, if there is one.
		Research parentResearch =(Research)findAncestorWithClass(this, Research.class);
		if(parentResearch!=null){
			parentEntities.addElement(parentResearch);
		}
		// ID 0 means no filter, so without an enclosing Research or an ID attribute every mesh row
		// is listed.
		if(parentResearch!=null)
			ID=parentResearch.getID();

		    try{
				// Create and execute our JDBC SQL Query.
                int index=1;
                // The id clause and its parameter are added together. index holds the next parameter
                // index so the clause and the parameter stay aligned.
                PreparedStatement prepared=getConnection().prepareStatement("SELECT id, term from loki.mesh where 1=1"+(ID==0?"":" and id = ?")+
				" order by ID,term");
                if(ID!=0) prepared.setInt(index++,ID);
        		rs=prepared.executeQuery();

				// Get the current values from the first entity.
				if(rs.next()){
	               // ID is overwritten with each row's value, so inside the body getID returns the
	               // current row, not the filter.
	               ID=rs.getInt(1);
		           term=rs.getString(2);

                   pageContext.setAttribute(var, ++rsCount);

					//Continue processing the body content
					return EVAL_BODY_INCLUDE;
				}else{
					clearServiceState();
					return SKIP_BODY;
				}
		}catch(SQLException e){
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Mesh iterator");
		}
	}

	public int doAfterBody() throws JspTagException{
		try{
			if (rs.next()){
				// Get the current values from the next row.
                ID=rs.getInt(1);
		        term=rs.getString(2);

                pageContext.setAttribute(var, ++rsCount);

				// Continue processing the body content.
				return EVAL_BODY_AGAIN;
			}
		}catch(SQLException e){
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across Mesh");
		}

		// State is cleared only after the last row. A reused tag instance therefore starts with ID
		// 0 and no var.
		clearServiceState();
		freeConnection();
		return SKIP_BODY;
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

	/** 	* This is the getter method for the var. *
	 * @return var
	 * @see #setVar      *
	 **/
	public String getVar() {
		return this.var;
	}

	/**
	 * @see #getVar
	 * @param id Identifier
	 */
	public void setVar(String id){
		this.var = id;
	}

    /**
	 * This is a getter method for the ID.
	 * @return ID
	 * @see #setID
	 *
	 */
    public int getID(){
		return ID;
	}


	/**
	 * This is the setter method for the ID.
	 * @see #getID
	 *
	 */
	public void setID(int ID) {
		this.ID = ID;
	}


	/**
	 * This is a getter method for the term.
	 * @return term
	 * @see #setTerm
	 *
	 */
    public String getTerm(){
		return term;
	}


	/**
	 * This is the setter method for the term.
	 * @see #getTerm
	 *
	 */
	public void setTerm(String term) {
		this.term = term;
	}

}
