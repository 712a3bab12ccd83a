/*
 * Binds one row of loki.thumbnail (id, size, photo, photo_name) to a JSP tag so that nested tags
 * can read and change it. doStartTag picks the key from an enclosing Research or ThumbnailIterator
 * tag and fills any unset fields from the stored row. When the tag stands alone with no key, it
 * instead parses a multipart form for the ID, size, photoName, submit and photo parts, and inserts
 * a row if none exists for that key. Child tags such as ThumbnailUploadID, ThumbnailUploadSize and
 * ThumbnailUploadPhotoName call the getters and setters while the body runs, and each setter
 * except setID raises commitNeeded. doEndTag then writes all four columns with an UPDATE and
 * resets the fields, so doStartTag must run first so that the row exists.
 */
package edu.cyroza.loki.thumbnail;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.research.Research;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 *
 * Thumbnail upload tag
 * 
 */
public class ThumbnailUpload extends LokiTagLibTagSupport {

    /**
     * Decides whether doEndTag issues its UPDATE; raised by form fields, an accepted photo and the
     * setters, and reset by clearServiceState.
     */
    boolean commitNeeded = false;
    boolean newRecord = false;
     /**
      * Collects the enclosing Research tag when there is one and is replaced with an empty vector
      * on reset.
      */
     Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
    /**
     * Zero means no key yet; only a zero key with no enclosing Research or ThumbnailIterator leads
     * to form parsing, so a key set through setID before the start leads to loading instead.
     */
    int ID = 0;
    /**
     * Zero counts as unset, so the load branch may fill it from the stored row.
     */
    int size = 0;
    /**
     * Null counts as unset; in the upload branch it is filled from the stored row when no file was
     * sent.
     */
    byte[] photo = null;
    /**
     * Holds the form part whose content is decoded into photo.
     */
    FileItem photoItem = null;
    String photoName = null;
    
    
     /** 
     * The doStartTag method checks whether or not the tag has been nested within the Research tag
     * or a ThumbnailIterator tag, and if so takes the ID from that tag and loads the stored values.
     * If the tag has been used as the standalone tag, the multipart request is parsed for the
     * form fields and the uploaded photo, and a record is created if none exists for the ID.
     * 
     */    
    public int doStartTag() throws JspException
    {
        try {
               // Check for nested research tag
            Research research = (Research)findAncestorWithClass(this, Research.class);
            // The Research ancestor is kept in parentEntities and its ID becomes the key.
            if (research != null) {
                parentEntities.addElement(research);
            }
            if (research != null) {
              ID = research.getID();
            }
            // This lookup runs after the Research one, so if both ancestors are present the
            // iterator's ID wins.
            ThumbnailIterator ti = (ThumbnailIterator) findAncestorWithClass(this, ThumbnailIterator.class);
            if(ti != null){
                ID = ti.getID();
             }
             
            // Form parsing happens only when neither ancestor exists and no key was set
            // beforehand.
            if((ti == null) && (research == null) && ID==0){
              //new record
              ServletFileUpload.isMultipartContent((HttpServletRequest)(pageContext.getRequest()));
              DiskFileItemFactory factory = new DiskFileItemFactory();
              ServletFileUpload upload = new ServletFileUpload(factory);
                try {
                    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

                    //Parse the HttpServletRequest object
                    String contentType=null;
                    String name = null;
                    String field = null;
                    String value = null; 
                    BufferedImage image = null;

                    List<FileItem> items = null;

                    // parseRequest reads the request body; a FileUploadException becomes the
                    // JspTagException at the catch below.
                    items = upload.parseRequest(request);
                    for(FileItem item: items) {
                        if(item.isFormField()){  // This means that this is a regular form field
                            field = item.getFieldName();
                            value = item.getString();
                            System.out.println("field: " + field + "\tvalue: " + value);
                            // An empty ID part draws a fresh key from Sequence.generateID(); any
                            // other value goes through Integer.parseInt, which throws
                            // NumberFormatException on non-numeric text.
                            if(field.equals("ID")) {
                                commitNeeded = true;
                                if(value==null || value.length()==0) {
                                    ID = Sequence.generateID();
                                } else {
                                    ID = Integer.parseInt(value);
                                }
                            }
                            // An empty size part gives 0, which is stored as is.
                            if(field.equals("size")) {
                                commitNeeded = true;
                                if(value==null || value.length()==0) {
                                    size = 0;
                                } else {
                                    size = Integer.parseInt(value);
                                }
                            }
                            // An empty photoName part leaves the name null; insertEntity later
                            // stores null as an empty string.
                            if(field.equals("photoName")) {
                                commitNeeded = true;
                                if(value==null || value.length()==0) {
                                    photoName = null;
                                } else {
                                    photoName = value;
                                }
                            }
                            // Overwrites commitNeeded with whether the value is exactly "Save", so
                            // parts are order-sensitive: with ID then submit=Cancel the flag ends
                            // false, but a photo part after submit raises it again.
                            if(field.equals("submit")) {
                                commitNeeded = value.equals("Save");
                            }
                        } else {  // This is a file
                            field = item.getFieldName();
                            contentType = item.getContentType();
                            name = item.getName();
                            System.out.println("field: " + field + "\tfile: " + name + "\tcontentType: " + contentType);

                            // A file input left empty arrives with an empty name and is skipped,
                            // so only a real upload in the "photo" part replaces the image and the
                            // name.
                            if(field.equals("photo") && contentType!=null && name.length() > 0) {
                              commitNeeded=true;
                              photoItem = item;
                              // The uploaded file name replaces any photoName form value that came
                              // before it.
                              photoName=name;
                              image = ImageIO.read(new BufferedInputStream(photoItem.getInputStream()));
                              // ImageIO.read returns null when no registered reader recognises the
                              // data, so non-image uploads are refused here.
                              if (image == null) throw new JspTagException("Error: " + name + " is not a readable image");
                              // The stored photo becomes the bytes that jpegBytes produces from
                              // the decoded image, not the raw upload.
                              photo = jpegBytes(image);
                            }
                        }  // This is a file
                    }  // for(FileItem item: items)
                    
                    
                  int count = 0;
                  PreparedStatement pstmtObj = null;
                  try {
                         // Counts rows with this key to choose between insert and leaving the row
                         // for doEndTag's UPDATE.
                         pstmtObj = getConnection().prepareStatement("SELECT count(*) from loki.thumbnail where 1=1 " +
                                 "and id = ?");
                    pstmtObj.setInt(1,ID);
                    ResultSet rset = pstmtObj.executeQuery();

                    if ( rset.next() ) {

                        count = rset.getInt(1);
                    }

                    pstmtObj.close();
                    // Without a new file, the stored image is written back unchanged.
                    if (photo == null) {
                        pstmtObj = getConnection().prepareStatement("select photo from loki.thumbnail where id = ?");
                        pstmtObj.setInt(1,ID);
                        rset = pstmtObj.executeQuery();
                        if (rset.next()) photo = rset.getBytes(1);
                        pstmtObj.close();
                    }
                    freeConnection();
                  } catch (SQLException sqlEx) {
                        sqlEx.printStackTrace();
                        freeConnection();
                        throw new JspTagException("Error: JDBC error generating Thumbnail object count");
                  }
                  //if a record was not found - create a new record
                  if (count == 0){
                      // Inserts with the values gathered from the form; if commitNeeded is also
                      // set, doEndTag then updates the same row with the same values.
                      insertEntity();
                      
                 }  
                } catch(FileUploadException ex) {
                    ex.printStackTrace();
                    throw new JspTagException("Error: can't read the upload form: " + ex.getMessage());
                } catch (java.io.IOException ioe) {
                    ioe.printStackTrace();
                    throw new JspTagException("Error: IOException while reading the uploaded photo: " + ioe.getMessage());
                }  // try to upload the file
            } else {
                //try to retrieve data from the database
                boolean dataFound = false;
                // Loads the row but fills only fields still at their unset value, so values set
                // earlier win: after setSize(40) the size stays 40 even if the row holds 120.
                PreparedStatement utilPstmt = getConnection().prepareStatement("select " +
                     "size,photo,photo_name " +
                     "from loki.thumbnail where id = ?");
                utilPstmt.setInt(1,ID);
                ResultSet utilRS = utilPstmt.executeQuery();
                while ( utilRS.next() ) {
                    if (size==0) {                        
                        size = utilRS.getInt(1);                        
                    }
                    if (photo==null) {
                      photo = utilRS.getBytes(2);
                    }
                    if(photoName==null) {
                      photoName = utilRS.getString(3);
                    }
                    dataFound = true;
                }
                utilPstmt.close();
                // No row for this key means an insert with whatever the fields hold now, with a
                // null name stored as an empty string.
                if (!dataFound) { //record not found
                   insertEntity();
                }
              }  // Retrieve data for this Thumbnail from database

            } catch (SQLException sqlEx) {
                sqlEx.printStackTrace();
                freeConnection();
                throw new JspTagException("Error: JDBC error retrieving ID " +
                   ID);
            }
         
        // EVAL_BODY_INCLUDE lets the nested child tags run against the state just loaded or
        // parsed.
        return EVAL_BODY_INCLUDE; //as the child tags are used here
    }

     /** 
     * If any field has been changed, the doEndTag method writes the current values
     * of this Thumbnail object back to the database, then clears the tag state.
     * 
     */
    @Override
    public int doEndTag() throws JspException {
        try {
          if (commitNeeded) {
               // Writes every column, not just the changed ones, keyed by ID.
               PreparedStatement stmt2 = getConnection().prepareStatement(
                   "update loki.thumbnail set size = ?, "+ 
                    " photo = ?, photo_name = ? where id = ?");
                    stmt2.setInt(1,size);        
                    stmt2.setBytes(2,photo); 
                    stmt2.setString(3,photoName);
                    stmt2.setInt(4,ID);
                    stmt2.executeUpdate();
                    stmt2.close();
          }  
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: SQLException while writing to the user");
        }
        // Resets after the write so that a pooled handler starts its next use with ID 0 and
        // nothing to commit.
        clearServiceState();
        return super.doEndTag();
    }

    /**
     * Insert this entity into the database
     * 
     */
    public void insertEntity() throws JspException {
        try {
          // A null name becomes an empty string before the insert, and the field keeps that value
          // afterwards.
          if(photoName==null)
            photoName = "";
            PreparedStatement pstmtObj = getConnection().prepareStatement("insert into loki.thumbnail"+
                "(id,size,photo,photo_name) values (?,?,?,?)");
            pstmtObj.setInt(1,ID);
            pstmtObj.setInt(2,size);
            pstmtObj.setBytes(3,photo);
            pstmtObj.setString(4,photoName);
            pstmtObj.executeUpdate();
            pstmtObj.close(); 
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }  
    } //end of the insert entity
      

    public int getID() {
        return ID;
    }

    public void setID( int v){
        this.ID = v;
    }
    
    public int getSize() {
        return size;
    }

    public void setSize( int v){
        // Each setter except setID raises commitNeeded so that doEndTag persists the change.
        this.size = v;
        commitNeeded = true;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto( byte[] v){
        this.photo = v;
        commitNeeded = true;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName( String v){
        this.photoName = v;
        commitNeeded = true;
    }
    
    /**
    * Clears the state of the tag handler after writing to the ResponseStream.
    * This is done so that the tag handler can be pooled and reused
    */

    private void clearServiceState() {
        ID = 0;
        size = 0;
        photo = null;
        photoName = null;
        newRecord = false;
        commitNeeded = false;
        parentEntities = new Vector<LokiTagLibTagSupport>();
    }
    
    /**
     * Turns obj into bytes with Java serialization; an IOException, such as
     * NotSerializableException for a non-Serializable object, is rethrown as a JspException
     * carrying its message.
     */
    public static byte[] getBytes(Object obj) throws JspException {
        try{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.flush();
        oos.close();
        bos.close();
        return bos.toByteArray();
        } catch (IOException ioe) {
          throw new JspException(ioe.getMessage());  
        }
    }   
         
    /**
     * Reverses getBytes by reading one serialized object from the array.
     */
    public static Object getObject(byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        return ois.readObject();
    }
    
} //end of the class
