/*
 * Deletes honor rows as a bodiless tag and then closes the numbering gap they leave. The id comes
 * from an enclosing Investigator or an attribute and the sequence number from an attribute;
 * doStartTag runs a DELETE followed by an UPDATE that moves every higher sequence number of the
 * same id down by one, and doEndTag resets the fields for reuse.
 */
package edu.cyroza.loki.honor;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class HonorDeleter extends LokiTagLibBodyTagSupport {
	int ID = 0;
	int sequenceNumber = 0;
	int startYear = 0;
	int endYear = 0;
	String description = null;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
    ResultSet rs = null;
    String var = null;
    int rsCount = 0;

    public int doStartTag() throws JspException {
		Investigator investigator = (Investigator) findAncestorWithClass(this,	Investigator.class);
		if (investigator != null) {
			parentEntities.addElement( investigator );
		}
		if (investigator != null) {
			ID = investigator.getID();
		}
		// With no investigator, no ID and no sequence number there is nothing to delete.
		if (ID == 0 && sequenceNumber == 0) {
			return SKIP_BODY;
		}
		try {
			int i = 1;
			// Each filter is added only for a non-zero value, and i tracks the placeholder index.
			// With sequenceNumber 0, every row of the ID is deleted.
			PreparedStatement ps = getConnection().prepareStatement( "DELETE from loki.honor where 1=1" + ((ID == 0) ? "" : " and id = ?" )
					+ ((sequenceNumber == 0) ? "" : " and sequence_number = ?" ));
			if (ID != 0) {
				ps.setInt(i++,ID);
			}
			if (sequenceNumber != 0) {
				ps.setInt(i++,sequenceNumber);
			}
			// The delete must run first; shifting first would move the next row onto the number
			// being removed and delete it as well.
			ps.execute();
			
			// For example, deleting 2 from rows 1 to 4 leaves 1, 3 and 4, which this update turns
			// into 1, 2 and 3. With no id set, the shift applies across every id.
			int j = 1;
			PreparedStatement ps2 = getConnection().prepareStatement( "update loki.honor set sequence_number = sequence_number - 1 where 1=1" + ((ID == 0) ? "" : " and id = ?" )
					+ " and sequence_number > ?");
			if (ID != 0) {
				ps2.setInt(j++,ID);
			}
			ps2.setInt(j++,sequenceNumber);
			ps2.execute();
			return SKIP_BODY; 
		} catch (SQLException e) {
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating Honor deleter");
		}
	}

    public int doEndTag() throws JspException {
    	clearServiceState();
		return super.doEndTag();
    }

    private void clearServiceState() {
	    ID = 0;
		sequenceNumber = 0;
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

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
