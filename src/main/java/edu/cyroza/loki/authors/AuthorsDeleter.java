package edu.cyroza.loki.authors;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Deletes loki.authors rows matching whichever of ID, lastname and forename are set; unset fields
 * are left out of the WHERE clause, and with none set nothing is deleted.
 */
public class AuthorsDeleter extends LokiTagLibBodyTagSupport {
    public int doStartTag() throws JspException {
        Investigator i=(Investigator) findAncestorWithClass( this, Investigator.class);
        if (i != null){
            parentEntities.addElement(i);
        }
        // An enclosing Investigator's ID replaces any ID attribute.
        if(i != null) ID=i.getID();
        if(ID==0 && lastname==null && forename==null) return SKIP_BODY;

        try { 
            // Tracks the next placeholder so bindings follow the order conditions were appended;
            // with ID 0 and both names set, lastname binds to 1 and forename to 2.
            int colIndex=1;
            PreparedStatement stmt=getConnection()
		.prepareStatement("DELETE from loki.authors where 1=1" +
                                  (ID==0?"":" and id = ?") +
                                  (lastname==null?"":" and lastname = ?") +
                                  (forename==null?"":" and forename = ?"));
            if(ID!=0) stmt.setInt(colIndex++, ID);
            if(lastname!=null) stmt.setString(colIndex++,lastname);
            if(forename!=null) stmt.setString(colIndex++,forename);
            stmt.execute();
            // The body is never evaluated.
            return SKIP_BODY;
        } catch(SQLException sql){
            sql.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error generating Authors deleter");
        }
    }

    /**
     * Evaluated at the end of the tag; resets the tag state.
     * @exception JspException If sub-tags throw JspExceptions.
     */
    public int doEndTag()throws JspException { 
	// Clean up my state from last service request
	clearServiceState();
	return super.doEndTag();
    }
    /**
     * Restores defaults so a reused instance does not carry the previous ID or names into its next
     * delete.
     */
    private void clearServiceState() { 
        ID=0;
        lastname=null;
        forename=null;
        parentEntities=new Vector<LokiTagLibTagSupport>();
        rs=null;
        var=null;
        rsCount=0;
    }


    Vector<LokiTagLibTagSupport> parentEntities=new Vector<LokiTagLibTagSupport>();
    ResultSet rs=null;
    String var=null;
/**
 * Method to get internal attribute var
 * @return value of internal var
 */
    public String getVar() {
	return var;
    }
/**
 * Method to set internal attribute var
 * @param var value to set for internal var
 */
    public void setVar(String var) {
	this.var = var;
    }
    int ID=0;
/**
 * Method to get internal attribute ID
 * @return value of internal ID
 */
    public int getID() {
	return ID;
    }
/**
 * Method to set internal attribute ID
 * @param ID value to set for internal ID
 */
    public void setID(int ID) {
	this.ID = ID;
    }
    String lastname=null;
/**
 * Method to get internal attribute lastname
 * @return value of internal lastname
 */
    public String getLastname() {
	return lastname;
    }
/**
 * Method to set internal attribute lastname
 * @param lastname value to set for internal lastname
 */
    public void setLastname(String lastname) {
	this.lastname = lastname;
    }
    String forename=null;
/**
 * Method to get internal attribute forename
 * @return value of internal forename
 */
    public String getForename() {
	return forename;
    }
/**
 * Method to set internal attribute forename
 * @param forename value to set for internal forename
 */
    public void setForename(String forename) {
	this.forename = forename;
    }
    int rsCount=0;
}
