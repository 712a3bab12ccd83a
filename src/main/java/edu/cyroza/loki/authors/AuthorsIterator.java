/*
 * Walks loki.authors rows in ID, lastname, forename order, optionally limited to one ID taken from
 * an enclosing Investigator or from the ID attribute, and runs the body once per row. doStartTag
 * runs the query and loads the first row into ID, lastname and forename, and doAfterBody loads
 * each following row. Nested Authors tags read these fields through the getters, and var receives
 * a 1-based row counter. Static helpers count one investigator's name rows without needing a tag
 * on the page.
 */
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

public class AuthorsIterator extends LokiTagLibBodyTagSupport {
    public static String authorsCountByInvestigator(String investigatorID) throws JspTagException{
        String retVal = "0";
        int rsCount = 0;
        // A throwaway instance supplies a connection, which is released both on success and on SQL
        // failure.
        AuthorsIterator ai = new AuthorsIterator();
        try{
        PreparedStatement stmt=ai.getConnection()
               .prepareStatement("SELECT count(*) from loki.authors where 1=1" +
                            " and id = ?");
            stmt.setInt(1,(Integer.parseInt(investigatorID)));
            ResultSet rs=stmt.executeQuery();
            while(rs.next()){
                rsCount = rs.getInt(1);
            }
            // count(*) returns one row, so the result is the count as text, for example "3" for
            // three name variants.
            retVal = rsCount + ""; // convert int to String
            stmt.close();
            ai.freeConnection();
        }catch(SQLException sql){
               sql.printStackTrace();
               ai.freeConnection();
               throw new JspTagException("Error: JDBC error generating Authors iterator");
       }
       return retVal;
    }

    public static Boolean investigatorHasAuthors(String investigatorID) throws JspTagException{
         String  countOfAuthors = AuthorsIterator.authorsCountByInvestigator(investigatorID);
         // True for any count other than "0".
         return !countOfAuthors.equals("0");
    }
    int ID=0;
    String lastname=null;
    String forename=null;
    Vector<LokiTagLibTagSupport> parentEntities=new Vector<LokiTagLibTagSupport>();
    public int doStartTag() throws JspException {
        Investigator i=(Investigator) findAncestorWithClass( this, Investigator.class);
        if (i != null){
            parentEntities.addElement(i);
        }
        // An enclosing Investigator overrides any ID attribute. An ID of 0 drops the filter, so
        // every author row is listed.
        if(i != null) ID=i.getID();

        try { int colIndex=1;
            PreparedStatement stmt=getConnection()
                   .prepareStatement("SELECT id, lastname, forename from loki.authors where 1=1" +
                            (ID==0?"":" and id = ?") + " order by ID,lastname,forename");
            if(ID!=0) stmt.setInt(colIndex++,ID);
            rs=stmt.executeQuery();
            if(rs.next()){
                // ID is overwritten with each row's id. With a filter it stays the same; without
                // one it follows the rows.
                ID=rs.getInt(1);
                lastname = rs.getString(2);
                forename = rs.getString(3);
                // The pre-increment makes the first row publish 1, the second 2, and so on.
                pageContext.setAttribute(var,++rsCount);
                return EVAL_BODY_INCLUDE;
            } else { clearServiceState(); return SKIP_BODY; }
        } catch(SQLException sql){
            sql.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error generating Authors iterator");
       }
    }


    public int doAfterBody() throws JspTagException{
        try {
            if (rs.next()){
                ID=rs.getInt(1);
                lastname = rs.getString(2);
                forename = rs.getString(3);
                pageContext.setAttribute(var,++rsCount);
                return EVAL_BODY_AGAIN;
            } else{
                  // State is reset and the connection freed when rows run out; an empty first
                  // result is reset in doStartTag, and doEndTag frees the connection.
                  clearServiceState();
                  freeConnection();
                  return SKIP_BODY;
            }
       } catch(SQLException sql){
                sql.printStackTrace();
                freeConnection();
                throw new JspTagException("Error: JDBC error iterating across Authors");
       }
    }

    /**
     * Resets every field, var included, so a reused tag instance starts from a blank filter and
     * counter.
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

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getForename() {
    

        return forename;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    /**
     * rs is shared between doStartTag and doAfterBody and holds the open cursor between body
     * passes.
     */
    ResultSet rs=null;
    String var=null;
    int rsCount=0;
}
