/*
 * Backs one row of loki.photo for the length of a JSP tag, holding its image bytes and name so
 * nested tags can read or change them. doStartTag takes the ID from an enclosing PhotoIterator,
 * else an enclosing Research, else the ID attribute. It then loads that row, or inserts one when
 * it is absent; with no ID at all it generates a new ID and inserts a fresh row. Setters raise
 * commitNeeded, and only then does doEndTag write both columns back, before resetting every field
 * so the instance starts clean on its next use.
 */
package edu.cyroza.loki.photo;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.research.Research;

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

public class Photo extends LokiTagLibTagSupport {
    boolean commitNeeded = false;  // flag: has something changed that requires a write to the db?
    boolean newRecord = false; // flag: is this a new record?

    // enclosing entity tags
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

    int ID = 0; // primary key
    byte [] photo = null; // Photo
    String photoName = null; // Photo name

    public int doStartTag() throws JspException {
        try {

            // With a Research ancestor, its ID becomes this photo's key, so a research item and
            // its photo share one ID value.
            Research research = (Research)findAncestorWithClass(this, Research.class);
            if (research != null) parentEntities.addElement(research);
            if(research != null)
            {
                ID = research.getID();
            }

            // Checked after Research, so when both tags enclose this one the iterator's current
            // row ID wins.
            PhotoIterator photoIterator = (PhotoIterator)findAncestorWithClass(this, PhotoIterator.class);
            if(photoIterator != null)
            {
                ID = photoIterator.getID();
            }

            // Reached only when no ancestor supplied an ID and no ID attribute was set; a new ID
            // is drawn and a row inserted at once so the update in doEndTag has a row to hit.
            if(photoIterator == null && research == null && ID == 0)
            {
                // Either a new Photo, or a browsing mode user...
                ID = Sequence.generateID();
                System.out.println("generating new Photo "+ID);
                insertEntity();
            } else {
                boolean rowFound = false; //	flag indicating non-empty result set
                // Normal behavior: query by ID...
                PreparedStatement ps = getConnection().prepareStatement("select photo,photo_name from loki.photo where id = ?");
                ps.setInt(1,ID);
                ResultSet rs = ps.executeQuery();
                // set the content attributes
                while (rs.next()) {
                    rowFound = true; //	flag indicating non-empty result set
                    // Populate photo object
                    if(photo == null)//	protect against loading over unsaved and unpersisted transaction
                    {
                        photo = rs.getBytes(1);
                    }
                    if(photoName == null)//	protect against loading over unsaved and unpersisted transaction
                    {
                        photoName = rs.getString(2);
                    }

                }
                ps.close();
                // No row exists for an inherited or given ID, e.g. Research 42 with no photo yet:
                // a row for 42 is inserted with name "" unless one was already set, and photo
                // still null unless a setter ran first.
                if(!rowFound)
                {// Populate the Photo table: only happens once...
                    insertEntity();
                }
            }

            // The body always runs, letting nested PhotoID and PhotoPhotoName tags reach this
            // instance through findAncestorWithClass.
            return EVAL_BODY_INCLUDE;

        } catch(SQLException e) {
            e.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error retrieving ID "+ID);
        }
    }

    /**
     * Without a setter call nothing is written; once flagged, both columns are written together
     * from whatever the fields hold, such as the loaded bytes when only the name was changed.
     */
    public int doEndTag() throws JspException {
        try {
            //	Update
            if(commitNeeded)
            {
                // Create a prepared statement...
                PreparedStatement ps = getConnection().prepareStatement("update loki.photo set photo = ?, photo_name = ? where id = ?");
                ps.setBytes(1,photo);
                ps.setString(2,photoName);
                ps.setInt(3,ID);
                ps.executeUpdate();
                ps.close();
            }
        } catch(SQLException e) {
            e.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }

        // Runs after the update and resets ID, fields and flags, since a container may reuse this
        // instance for the next tag.
        clearServiceState();
        return super.doEndTag();
    }


    // INSERT database object
    public void insertEntity() throws JspException {
        try {
            // A null name is stored as the empty string and the field keeps that value, so a later
            // getPhotoName returns "" rather than null.
            if(photoName == null)
            {
                photoName = "";
            }

            // insert database object
            PreparedStatement ps = getConnection().prepareStatement("insert into loki.photo(id,photo,photo_name) values (?,?,?)");
            ps.setInt(1,ID);
            // photo is passed as is and may still be null on a freshly generated row, inserting it
            // without image bytes.
            ps.setBytes(2,photo);

            ps.setString(3,photoName);

            ps.executeUpdate();
            ps.close();
        } catch(SQLException e) {
            e.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public byte [] getPhoto() {
        return photo;
    }

    /**
     * Any call, even with the same bytes, marks the record for the update in doEndTag.
     */
    public void setPhoto(byte [] photo) {
        this.photo = photo;
        commitNeeded = true;
    }

    /**
     * PhotoPhotoName and PhotoID also test commitNeeded and print nothing in that state.
     */
    public String getPhotoName() {
        if(commitNeeded)//	pending changes report an empty name
        {
            return "";
        } else {
            return photoName;
        }
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
        commitNeeded = true;
    }

    /**
     * Every field set during a tag cycle is reset here; parentEntities gets a new Vector rather
     * than being cleared.
     */
    private void clearServiceState()
    {
        ID = 0;
        // Clear object Photo references
        photo = null;
        photoName = null;
        newRecord = false;
        commitNeeded = false;

        parentEntities = new Vector<LokiTagLibTagSupport>();

    }

    // Serialization helpers
    public static byte[] getBytes(Object obj)
            throws JspException
    {

        try
        {
            // Writes obj with Java serialization into memory and returns the bytes; obj and
            // everything it references must be Serializable, and an IOException is rethrown as a
            // JspException carrying only its message.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
            bos.close();
            return bos.toByteArray();
        }
        catch(IOException e)
        {
            throw new JspException(e.getMessage());
        }
    }

    public static Object getObject(byte[] bytes)
            throws IOException, ClassNotFoundException
    {
        // Reverses getBytes by reading one serialized object from the array; the caller casts the
        // result and must handle ClassNotFoundException when the class cannot be loaded.
        return (new ObjectInputStream(new ByteArrayInputStream(bytes))).readObject();
    }
}
