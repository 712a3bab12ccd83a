/*
 * Swaps the positions of two honor rows as a bodiless tag. The id comes from an enclosing
 * Investigator or an attribute, while sequenceNumber and newNumber come from attributes; three
 * updates run in doStartTag, and doEndTag resets the fields for reuse.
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

public class HonorShifter extends LokiTagLibBodyTagSupport {
	int ID = 0;
	int sequenceNumber = 0;
	int newNumber = 0;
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
		try {
			int i = 1;
			// park the moving row at -1, move the row at newNumber into its slot, then drop the parked row at newNumber
			PreparedStatement ps = getConnection().prepareStatement( "update loki.honor set sequence_number = -1 where 1=1" + ((ID == 0) ? "" : " and id = ?" )
					+ " and sequence_number = ?" );
			if (ID != 0) {
				ps.setInt(i++,ID);
			}
			ps.setInt(i++,sequenceNumber);
			// The temporary -1 keeps the two rows apart, since both would otherwise hold the same
			// number mid-swap. For example, moving 2 to 4: row 2 becomes -1, row 4 becomes 2, then
			// the parked row becomes 4.
			ps.execute();
			
			int j = 1;
			PreparedStatement ps2 = getConnection().prepareStatement( "update loki.honor set sequence_number = ? where 1=1" + ((ID == 0) ? "" : " and id = ?" )
					+ " and sequence_number = ?");
			ps2.setInt(j++,sequenceNumber);
			if (ID != 0) {
				ps2.setInt(j++,ID);
			}
			// If no row holds newNumber this update changes nothing, and the moved row simply
			// takes the new number.
			ps2.setInt(j++,newNumber);
			ps2.execute();
			
			// With no id set, all three steps apply across every id, so rows of different ids are
			// parked at -1 together and all land on newNumber.
			int k = 1;
			PreparedStatement ps3 = getConnection().prepareStatement( "update loki.honor set sequence_number = ? where 1=1" + ((ID == 0) ? "" : " and id = ?" )
					+ " and sequence_number = -1");
			ps3.setInt(k++,newNumber);
			if (ID != 0) {
				ps3.setInt(k++,ID);
			}
			ps3.execute();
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
	
	public int getNewNumber() {
		return newNumber;
	}
	
	public void setNewNumber(int newNumber) {
		this.newNumber = newNumber;
	}
}
