package edu.cyroza.loki.thumbnail;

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
 *	Delete thumbnails from the Thumbnail table
 *	Accepted id fields are
 *	<UL>
 *		<LI> ID attribute
 *		<LI> Research
 *	</UL>
 */
public class ThumbnailDeleter extends LokiTagLibBodyTagSupport {

 	int ID = 0;
 	int size = 0;
 	Object photo = null;
 	String photoName = null;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

	ResultSet rs = null;

	String var = null;

 	int rsCount = 0;

	public ThumbnailDeleter() { }

	public int doStartTag() throws JspException {

		// Get the enclosing Research object fields if present
		Research researchObj = (Research)findAncestorWithClass(this, Research.class);
		if (researchObj != null) parentEntities.addElement(researchObj);



        // An enclosing Research overrides any ID set as an attribute.
        if(researchObj != null) ID = researchObj.getID();

		// With ID 0 (no Research, no ID attribute) nothing is deleted.
		if (ID == 0) return SKIP_BODY;
		try {

			// Create the deletion statement for the thumbnail table
			PreparedStatement rsStat 
           		= getConnection().prepareStatement("DELETE from loki.thumbnail where 1=1"
           		+ (ID == 0 ? "" : " and id = ?")
				);

			int i = 1;
            if (ID != 0) rsStat.setInt(i++, ID);

  			// execute the deletion
			rsStat.execute();
			
			} catch(SQLException e) {
				e.printStackTrace();
				freeConnection();
				throw new JspTagException("Error: JDBC error generating Thumbnail deleter");
			}
        return SKIP_BODY;
	}


	public int doEndTag() throws JspException {

        // Reset so a reused instance does not keep the previous ID and delete that row again.
        clearServiceState();
		return super.doEndTag();

	}


	private void clearServiceState() {

 		ID = 0;
		parentEntities = new Vector<LokiTagLibTagSupport>();
		rs = null;
		var = null;
 		rsCount = 0;

	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

    public int getID() { return ID; }
    public void setID(int val) { ID = val; }


}

/* end class */
