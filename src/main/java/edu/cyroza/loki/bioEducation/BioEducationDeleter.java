package edu.cyroza.loki.bioEducation;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.biosketch.Biosketch;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Deletes the bio_education rows matching the given keys, then shifts later sequence numbers down
 * by one.
 */
public class BioEducationDeleter extends LokiTagLibBodyTagSupport {

    int sequenceNumber = 0;
int ID = 0;
int biosketchId = 0;

    String degree = null;
int dateStarted = 0;
int dateAwarded = 0;
String institution = null;
String fieldOfStudy = null;
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
    ResultSet rs = null;
    String var = null;
    int rsCount = 0;

    public int doStartTag() throws JspException {
        // get any present parent entity beans
	    Biosketch biosketch = (Biosketch) findAncestorWithClass(this,Biosketch.class);


if (biosketch != null) parentEntities.addElement(biosketch);

        // get primary keys from parent entities if possible
	
if (biosketch != null) {
ID = biosketch.getID();
biosketchId = biosketch.getBiosketchId();
}
        // with no biosketch and no key there is nothing to delete
        if (sequenceNumber==0 && ID==0 && biosketchId==0) return SKIP_BODY;

	    // delete the matching rows and renumber the ones that follow
        try {
            // A key of 0 means "not given" and drops its condition, so a biosketch with no
            // sequenceNumber deletes all of its rows. c counts the placeholders actually added.
            int c = 1;
            PreparedStatement ps = getConnection().
                prepareStatement("DELETE from loki.bio_education where 1=1"+
                                 (sequenceNumber==0 ? "" : " and sequence_number = ?")+
(ID==0 ? "" : " and id = ?")+
(biosketchId==0 ? "" : " and biosketch_id = ?"));
            // Bind order must match clause order: sequence_number, id, biosketch_id.
            if (sequenceNumber!=0) ps.setInt(c++,sequenceNumber);
if (ID!=0) ps.setInt(c++,ID);
if (biosketchId!=0) ps.setInt(c++,biosketchId);

		ps.execute();

		c = 1;
            // Closes the gap left by the delete. Deleting 3 from 1..5 turns 4 and 5 into 3 and 4.
            // With sequenceNumber 0, every row above 0 shifts down.
            PreparedStatement ps1 = getConnection().
                prepareStatement("update loki.bio_education set sequence_number = sequence_number - 1 where 1=1 and sequence_number > ?"+
(ID==0 ? "" : " and id = ?")+
(biosketchId==0 ? "" : " and biosketch_id = ?"));
            // the sequence_number placeholder is always present, so always bind it
            ps1.setInt(c++,sequenceNumber);
if (ID!=0) ps1.setInt(c++,ID);
if (biosketchId!=0) ps1.setInt(c++,biosketchId);

            ps1.execute();
		
        } catch (SQLException e) {
            e.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error generating BioEducation deleter");
        }        

        return SKIP_BODY;

    } 

	/**
	 * Resets the keys, because the container may reuse this handler.
	 */
	public int doEndTag() throws JspException {
        clearServiceState();
        return super.doEndTag();
	}

    
    private void clearServiceState() {

        sequenceNumber = 0;
ID = 0;
biosketchId = 0;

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

public int getID() {
	    return ID;
	}

public void setID(int ID) {
	    this.ID = ID;
	}

public int getBiosketchId() {
	    return biosketchId;
	}

public void setBiosketchId(int biosketchId) {
	    this.biosketchId = biosketchId;
	}

public int getSequenceNumber() {
	    return sequenceNumber;
	}

public void setSequenceNumber(int sequenceNumber) {
	    this.sequenceNumber = sequenceNumber;
	}

}
