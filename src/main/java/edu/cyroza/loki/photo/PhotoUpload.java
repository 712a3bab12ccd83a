/*
 * Handles a photo edit or upload form as a JSP tag backed by one loki.photo row. Nested in a
 * Research or PhotoIterator tag, or given an ID attribute, doStartTag loads that row the same way
 * Photo does. Otherwise it parses the multipart request: form fields ID, photoName and submit, and
 * a file field photo whose image is decoded with ImageIO and re-encoded by jpegBytes. It then
 * makes sure a row exists for the resulting ID and, without a new file, reloads the stored image.
 * commitNeeded, raised by form input or setters, decides whether doEndTag updates both columns
 * before clearServiceState resets the instance.
 */
package edu.cyroza.loki.photo;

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
import java.util.Iterator;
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

public class PhotoUpload extends LokiTagLibTagSupport {
   boolean commitNeeded = false;  // flag: has something changed that requires a write to the db?
   boolean newRecord = false; // flag: is this a new record?

   // enclosing entity tags
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

   int ID = 0; // primary key
   byte [] photo = null; // Photo
   /**
    * The uploaded file part for the photo field, kept after parsing; clearServiceState does not
    * reset it.
    */
   FileItem photoItem = null;
   String photoName = null; // Photo name

   public int doStartTag() throws JspException {
      try {

         Research research = (Research)findAncestorWithClass(this, Research.class);
         if (research != null) parentEntities.addElement(research);
         if(research != null)
         {
            // An enclosing Research supplies the key; an enclosing PhotoIterator, checked next,
            // overrides it.
            ID = research.getID();
         }

        PhotoIterator pi = (PhotoIterator)findAncestorWithClass(this, PhotoIterator.class);
        if(pi != null)
        {
            ID = pi.getID();
        }

        // The form is read only when neither ancestor gave an ID and no ID attribute was set.
        if(pi == null && research == null && ID == 0)
        {
            // Read the multipart upload form
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            ServletFileUpload.isMultipartContent(request);
            // Create a factory for disk-based file items
            DiskFileItemFactory factory = new DiskFileItemFactory();
            // Create a new file upload handler
            ServletFileUpload upload = new ServletFileUpload(factory);

            try {
                List formElements = null;
                // Parse the request
                formElements = upload.parseRequest(request);
                String formField = null;
                String formValue = null;
                String contentType = null;
                String fileName = null;

                // Process the uploaded items
                Iterator iter = formElements.iterator();
                // Parts are handled in request order and each may overwrite commitNeeded, e.g. a
                // submit value other than Save turns it off, but a photo file after it turns it
                // back on.
                while (iter.hasNext()) {
                    FileItem item = (FileItem) iter.next();

                    if (item.isFormField()) {
                        formField = item.getFieldName();
                        formValue = item.getString();
                        System.out.println("field: " + formField + "\tvalue: " + formValue);

                        // A blank ID field draws a new ID; a non-numeric one throws
                        // NumberFormatException, which none of the handlers here catch.
                        if(formField.equals("ID"))
                        {
                            commitNeeded = true;
                            if(formValue == null || formValue.length() == 0)
                            {
                                ID = Sequence.generateID();
                            } else
                            {
                                ID = Integer.parseInt(formValue);
                            }
                        }
                        if(formField.equals("photoName"))
                        {
                            commitNeeded = true;
                            // A blank name is kept as null, which insertEntity later turns into
                            // the empty string.
                            if(formValue == null || formValue.length() == 0)
                            {
                                photoName = null;
                            } else
                            {
                                photoName = formValue;
                            }
                        }
                        if(formField.equals("submit"))
                        {
                            // Only the exact value Save keeps commitNeeded set; any other submit
                            // value clears it.
                            commitNeeded = (formValue.equals("Save"));
                        }


                    }
                    else  {
                        // Get file information for upload
                        formField = item.getFieldName();
                        contentType = item.getContentType();
                        fileName = item.getName();

                        System.out.println("field: " + formField + "\tfile: " + fileName + "\tcontentType: " + contentType);

                        // Re-encode the uploaded image as jpg
                        if(formField.equals("photo"))
                        {
                            // A file input left empty arrives with an empty name and is ignored,
                            // so a stored image is not replaced.
                            if (contentType != null && fileName.length() > 0) {
                                commitNeeded = true;
                                photoItem = item;
                                photoName = fileName;
                                BufferedImage bufferedImage;
                                // ImageIO.read returns null when no installed reader can decode
                                // the data, which the next line reports.
                                bufferedImage = ImageIO.read(new BufferedInputStream(photoItem.getInputStream()));
                                // JspTagException is neither an IOException nor an SQLException,
                                // so it leaves doStartTag without passing through the handlers
                                // below.
                                if (bufferedImage == null) throw new JspTagException("Error: " + fileName + " is not a readable image");
                                // The decoded image is stored through jpegBytes, replacing the raw
                                // uploaded bytes.
                                photo = jpegBytes(bufferedImage);

                            }
                        }

                    }
                }
                // After all parts are read, the count of rows with the final ID decides whether a
                // row must be inserted.
                int photoCount = 0;
                try {
                    // Create the statement
                    String sqlString = "SELECT count(*) from loki.photo where 1=1 and id = ?";

                    // Create the statement
                    PreparedStatement ps = getConnection().prepareStatement(sqlString);

                    // Set the where clause parameters
                    ps.setInt(1,ID);

                    // Execute the Photo query
                    ResultSet rs = ps.executeQuery();
                    // count(*) yields one row, so photoCount ends as 0 or the number of rows for
                    // this ID.
                    while (rs.next()) {
                       photoCount = rs.getInt(1);
                    }
                    ps.close();
                    // Without a new file, the stored image is written back unchanged.
                    if (photo == null) {
                       // Loads the stored bytes so the doEndTag update rewrites them instead of
                       // clearing them.
                       ps = getConnection().prepareStatement("select photo from loki.photo where id = ?");
                       ps.setInt(1,ID);
                       rs = ps.executeQuery();
                       if (rs.next()) photo = rs.getBytes(1);
                       ps.close();
                    }
                    freeConnection();
                } catch(SQLException e) {
                    e.printStackTrace();
                    freeConnection();
                    throw new JspTagException("Error: JDBC error generating Photo object count");
                }

                // First save for this ID, e.g. a blank ID field gives a generated ID and count 0,
                // so a row is inserted with the current photo and name, and doEndTag then updates
                // that same row when commitNeeded holds. With no ID field at all, ID stays 0 and
                // the row is looked up and inserted under 0.
                if(photoCount == 0)
                {// Populate the Photo table: only happens once...

                    insertEntity();
                }
            } catch (FileUploadException e) {
                // Parsing failures are rethrown as a JspTagException carrying the parser's
                // message.
                e.printStackTrace();
                throw new JspTagException("Error: can't read the upload form: " + e.getMessage());
            } catch (IOException e){
                e.printStackTrace();
                throw new JspTagException("Error: IOException while reading the uploaded photo: " + e.getMessage());
            }

        } else {
      	  // Same load path as Photo: fields already set through setters are not overwritten by the
      	  // stored values.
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
	         // A missing row is inserted so doEndTag has one to update.
	         if(!rowFound)
	         {// Populate the Photo table: only happens once...
	        	 insertEntity(); 
	         }
        }
         
         // The body always runs so nested PhotoUploadID and PhotoUploadPhotoName tags can read
         // this instance.
         return EVAL_BODY_INCLUDE;

      } catch(SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error retrieving ID "+ID);
      }
   }

   /**
    * Writes photo and name together under the current ID only when commitNeeded is set, then
    * resets the instance.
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
         throw new JspTagException("Error: SQLException while writing to the user"); 
      }

      clearServiceState();
      return super.doEndTag();
   }


   // INSERT database object
   public void insertEntity() throws JspException {
      try {
    	  // A null name becomes the empty string in both the row and the field.
    	  if(photoName == null)
          {
             photoName = "";
          }
          
          // insert database object
          PreparedStatement ps = getConnection().prepareStatement("insert into loki.photo(id,photo,photo_name) values (?,?,?)");
          ps.setInt(1,ID);
          // photo may be null when no file was uploaded and none was stored, inserting the row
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

   public void setID(int newID) {
      ID = newID;
   }

   public byte [] getPhoto() {
      return photo;
   }

   public void setPhoto(byte [] newPhoto) {
      photo = newPhoto;
      commitNeeded = true;
   }

   /**
    * Returns the field even with pending changes, unlike Photo, so the upload page can show a name
    * just taken from the form.
    */
   public String getPhotoName() {
      return photoName;
   }

   /**
    * Marks the record for the update in doEndTag.
    */
   public void setPhotoName(String newPhotoName) {
      photoName = newPhotoName;
      commitNeeded = true;
   }

   /**
    * Resets key, data and flags for the next use of this instance; photoItem keeps its last value.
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

          // Serializes obj into a byte array with Java serialization, turning an IOException into
          // a JspException with its message.
          try
          {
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

    /**
     * Reads one serialized object back from bytes produced by getBytes; ClassNotFoundException
     * reaches the caller.
     */
    public static Object getObject(byte[] bytes)
      throws IOException, ClassNotFoundException
    {   return (new ObjectInputStream(new ByteArrayInputStream(bytes))).readObject();  }
}
