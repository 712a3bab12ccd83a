/*
 * Binds one row of loki.position, keyed by id and sequence_number, to a JSP tag and its nested
 * field tags. doStartTag takes the key from an enclosing Investigator or PositionIterator tag. It
 * then reads the row and fills only the fields not already set as tag attributes, or inserts a new
 * row when there is no parent or no matching row. The data-field setters mark the tag dirty, and
 * doEndTag then writes all five data fields back before resetting the handler. The other tags in
 * this package read and write the fields through the getters, setters and commitNeeded.
 */
package edu.cyroza.loki.position;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.investigator.Investigator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class Position extends LokiTagLibTagSupport {
    //entity properties

    boolean commitNeeded = false;
    boolean newRecord = false;

    /**
     * Holds the enclosing Investigator when there is one and is replaced with a fresh vector on
     * reset.
     */
    Vector<LokiTagLibTagSupport> parentEntities = new Vector();

    int ID = 0;

    int sequenceNumber = 0;

    int startYear = 0;

    int endYear = 0;

    String title = null;

    String institution = null;

    String department = null;

    public Position() {
    }

    public int doStartTag() throws JspException {
        try {
            Investigator ancestorInvestigator = (Investigator) findAncestorWithClass(this, Investigator.class);
            if (ancestorInvestigator == null) {
            } else {
                parentEntities.addElement(ancestorInvestigator);
            }

            if (ancestorInvestigator != null) {
                ID = ancestorInvestigator.getID();
            }

            // The iterator is checked after the Investigator, so its current row's key wins: an
            // investigator ID of 7 inside an iterator positioned on row (9, 2) leaves ID 9 and
            // sequenceNumber 2.
            PositionIterator ancestorPositionIterator = (PositionIterator) findAncestorWithClass(this, PositionIterator.class);
            if (ancestorPositionIterator != null) {
                ID = ancestorPositionIterator.getID();
                sequenceNumber = ancestorPositionIterator.getSequenceNumber();
            }

            //if there is no FK, and this is a new record (i.e. no args) then create a handle now
            if (ancestorPositionIterator == null && ancestorInvestigator == null && sequenceNumber == 0) {
                // sequenceNumber can be nonzero here only if it was set as a tag attribute, in
                // which case the lookup branch runs instead with ID 0.
                sequenceNumber = Sequence.generateID();
                System.out.println("generating new Position " + sequenceNumber);
                insertEntity();
            } else {
                boolean validExistingRecord = false;
                // Loaded values fill only fields still at their defaults (0 or null), so
                // attributes set on the tag before doStartTag take precedence over the stored row.
                PreparedStatement stmt = getConnection().prepareStatement("select start_year,end_year,title,institution,department from loki.position where id = ? and sequence_number = ?");
                stmt.setInt(1, ID);
                stmt.setInt(2, sequenceNumber);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    if (startYear == 0) {
                        startYear = rs.getInt(1);
                    }
                    if (endYear == 0) {
                        endYear = rs.getInt(2);
                    }
                    if (title == null) {
                        title = rs.getString(3);
                    }
                    if (institution == null) {
                        institution = rs.getString(4);
                    }
                    if (department == null) {
                        department = rs.getString(5);
                    }
                    validExistingRecord = true;
                }
                stmt.close();

                // No row matched the key, so the current field values, whether set by attribute or
                // left at their defaults, are inserted as a new row.
                if (!validExistingRecord) {
                    insertEntity();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error retrieving sequenceNumber " + sequenceNumber);
        }
        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException {
        try {
            // Runs only after a data-field setter was called; ID and sequenceNumber only select
            // the row and are never changed by the update.
            if (commitNeeded) {
                PreparedStatement stmt = getConnection().prepareStatement("update loki.position set start_year = ?, end_year = ?, title = ?, institution = ?, department = ? where id = ? and sequence_number = ?");
                stmt.setInt(1, startYear);
                stmt.setInt(2, endYear);
                stmt.setString(3, title);
                stmt.setString(4, institution);
                stmt.setString(5, department);
                stmt.setInt(6, ID);
                stmt.setInt(7, sequenceNumber);
                stmt.executeUpdate();
                stmt.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }
        // Reset after the update so a pooled handler starts its next use with no field values or
        // dirty flag left from this one.
        clearServiceState();
        return super.doEndTag();
    }


    /*
    Insert self into the database with the next free sequence number for this id
    */
    public void insertEntity() throws JspException {
        try {
            //sequenceNumber
            sequenceNumber = 1;
            // Because of HAVING, the query returns no row when the id has no positions, which
            // leaves sequenceNumber at 1; otherwise it becomes the maximum plus one, e.g. existing
            // rows 1 and 3 give 4.
            PreparedStatement stmt = getConnection().prepareStatement("select max(sequence_number) from loki.position where true  and id = ? having max(sequence_number) is not null;");
            stmt.setInt(1, ID);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                sequenceNumber = rs.getInt(1) + 1;
            }
            stmt.close();

            //handle nulls
            if (title == null) {
                title = "";
            }
            if (institution == null) {
                institution = "";
            }
            if (department == null) {
                department = "";
            }


            // The years go in as held, so a year never set is stored as 0 while null text fields
            // were turned into empty strings above.
            stmt = getConnection().prepareStatement("insert into loki.position(id,sequence_number,start_year,end_year,title,institution,department) values (?,?,?,?,?,?,?)");
            stmt.setInt(1, ID);
            stmt.setInt(2, sequenceNumber);
            stmt.setInt(3, startYear);
            stmt.setInt(4, endYear);
            stmt.setString(5, title);
            stmt.setString(6, institution);
            stmt.setString(7, department);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }
    }

    public int getID() {
        return ID;
    }

    public void setID(int v) {

        this.ID = v;
    }



    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int v) {

        this.sequenceNumber = v;
    }



    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int s) {
        startYear = s;
        commitNeeded = true;
    }


    public int getEndYear() {
        return endYear;
    }

    public void setEndYear(int e) {
        endYear = e;
        commitNeeded = true;
    }


    public String getTitle() {
        // While the tag is dirty, the three text getters return an empty string instead of the
        // pending value; the int getters have no such check.
        if (commitNeeded) {
            return "";
        }
        return title;
    }

    public void setTitle(String t) {
        title = t;
        commitNeeded = true;
    }

    public String getInstitution() {
        if (commitNeeded) {
            return "";
        }
        return institution;
    }

    public void setInstitution(String i) {
        institution = i;
        commitNeeded = true;
    }

    public String getDepartment() {
        if (commitNeeded) {
            return "";
        }
        return department;
    }

    public void setDepartment(String d) {
        department = d;
        commitNeeded = true;
    }



    private void clearServiceState() {
        ID = 0;
        sequenceNumber = 0;
        startYear = 0;
        endYear = 0;
        title = null;
        institution = null;
        department = null;
        
        newRecord = false;
        commitNeeded = false;
        parentEntities = new Vector<LokiTagLibTagSupport>();
    }


     /**
      * Uses standard Java object serialization: obj and everything it references must be
      * Serializable, otherwise the IOException raised is rethrown as a JspException carrying only
      * its message.
      */
     public static byte[] getBytes(Object obj) throws JspException {
      try{
       ByteArrayOutputStream bos = new ByteArrayOutputStream();
       ObjectOutputStream oos = new ObjectOutputStream(bos);
       oos.writeObject(obj);
       // Flushing pushes the object stream's buffered block data into bos before the array is
       // taken, so the bytes hold the whole object.
       oos.flush();
       oos.close();
       bos.close();
       return bos.toByteArray();
      }
      catch(IOException e){
        throw new JspException(e.getMessage());
      }
   }

   /**
    * Reverses getBytes by reading one object from the array; the caller must cast the result and
    * handle both checked exceptions.
    */
   public static Object getObject(byte[] data) throws IOException, ClassNotFoundException{
      return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
   }
}
