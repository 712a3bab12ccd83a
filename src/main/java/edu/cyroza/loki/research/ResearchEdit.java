/*
 * Reads a multipart form post inside an enclosing Research tag and saves the posted data when its
 * submit field says Store. doStartTag parses every part into per-request fields and one optional
 * uploaded image. doEndTag copies the names and description into the enclosing Research and
 * replaces that record's keyword rows. If an image came with the post, it also replaces the photo
 * and thumbnail rows. Because this tag ends before the enclosing Research does, the Research's own
 * end tag then writes the name and description update.
 */
package edu.cyroza.loki.research;

import edu.cyroza.loki.LokiTagLibTagSupport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.swing.ImageIcon;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ResearchEdit extends LokiTagLibTagSupport {
	// underlying fields
	boolean soften = true;
	/**
	 * Longest side of stored thumbnails in pixels, also written to the size column.
	 */
	int thumbnailSize = 120;
	// fields needed for Research manipulation
	boolean commitNeeded = false;
	// fields needed for multipart handling
	String firstName = null;
	String lastName = null;
	String description = null;
	String keywordString = null;
	FileItem photo = null;
	String photoName = null;

	Research theResearch = null;

	public ResearchEdit() {
		super();
	}

	public int doStartTag()
		throws JspException {
		// fetch enclosing Research
		theResearch = (Research)this.findAncestorWithClass (this, Research.class);
		// Without an enclosing Research there is no ID to store under, so the tag fails at once.
		if (theResearch == null) {
			throw new JspException("No containing Research instance for ResearchEdit instance.");
		}
    	// fetch and cast request
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        // set up Apache multipart parser
        ServletFileUpload.isMultipartContent(request);
        DiskFileItemFactory factory = new DiskFileItemFactory ();
        ServletFileUpload upload = new ServletFileUpload (factory);
        // parse the request
        try {
        	// Parsing consumes the request body, and items arrive in form order. A
        	// FileUploadException is only printed, which leaves commitNeeded false, so doEndTag
        	// stores nothing.
        	List<FileItem> items = upload.parseRequest (request);
        	Iterator<FileItem> iter = items.iterator();
        	while (iter.hasNext()) {
        		FileItem item = iter.next ();
        		if (item.isFormField()) {
        			String name = item.getFieldName ();
        			String value = item.getString ();
        			System.out.println ("field: " + name + "\tvalue: " + value);
        			// Fields with other names are ignored; if a name repeats, the last value wins.
        			if (name.equals("first_name")) {
        				firstName = value;
        			}
        			if (name.equals("last_name")) {
        				lastName = value;
        			}
        			if (name.equals("description")) {
        				description = value;
        			}
        			if (name.equals("keywords")) {
        				keywordString = value;
        			}
        			// looking for "submit" button
        			// commitNeeded tells us whether to update
        			if (name.equals("submit")) {
        				// Only the exact label Store turns saving on; any other submit value turns
        				// it off.
        				commitNeeded = value.equals("Store");
        			}
        		}
        		else {
        			String name = item.getFieldName ();
        			String type = item.getContentType ();
        			String fileName = item.getName ();
        			System.out.println ("field: " + name + "\tfile: " + fileName + "\tcontentType: " + type);
        			if (name.equals("upimage")) {
        				// A file part counts only when it is named upimage, has a nonempty file
        				// name and carries a content type; a later matching part replaces an
        				// earlier one.
        				if (fileName.length() > 0) {
        					if (type != null) {
        						photo = item;
        						photoName = fileName;
        					}
        				}
        			}
        		}
        	}
        } catch (FileUploadException e) {
        	e.printStackTrace ();
        }
		return SKIP_BODY;
	}

    public int doEndTag()
        throws JspException {
    	// if changes made, commit them to the table
        try {
        	if (commitNeeded) {
        		// basic fields
        		theResearch.setFirstName (firstName);
        		theResearch.setLastName (lastName);
        		theResearch.setDescription (description);
        		// keywords
        		PreparedStatement ps = 
        			this.getConnection().prepareStatement("delete from loki.keyword " +
        					"where id = ?");
        		ps.setInt(1, theResearch.getID());
        		ps.executeUpdate();
        		ps.close();
        		// No column list is given, so the values go in by the table's column order, ID
        		// first.
        		ps = this.getConnection().prepareStatement("insert into loki.keyword " +
        					"values (?, ?)");
        		// For example, gene, DNA; cell gives three rows for this ID: gene, DNA and cell.
        		Enumeration<String> keywords = getKeywordVectorFromString(keywordString).elements();
        		while (keywords.hasMoreElements()) {
        	   		ps.setInt(1, theResearch.getID());
        	   		ps.setString(2, keywords.nextElement());
            		ps.executeUpdate();
        		}
        		ps.close();

        		if (photo != null) {
                    // The upload is decoded and re-encoded as JPEG, so the stored bytes are JPEG
                    // whatever format was sent. It is decoded before the old rows are deleted, so
                    // a file that is no image leaves them in place.
                    BufferedImage bi = ImageIO.read(new BufferedInputStream(photo.getInputStream()));
                    if (bi == null) throw new JspTagException("Error: " + photoName + " is not a readable image");
            		// Old photo and thumbnail rows for this ID are removed first, so the new image
            		// replaces them instead of adding to them.
            		ps = this.getConnection().prepareStatement("delete from loki.photo " +
        					"where id = ?");
            		ps.setInt(1, theResearch.getID());
            		ps.executeUpdate();
            		ps.close();
            		ps = this.getConnection().prepareStatement("delete from loki.thumbnail " +
        					"where id = ?");
            		ps.setInt(1, theResearch.getID());
            		ps.executeUpdate();
            		ps.close();
                    byte[] data = jpegBytes(bi);
            		ps = this.getConnection().prepareStatement("insert into loki.photo " +
            					"(id, photo, photo_name) values (?, ?, ?)");
            		ps.setInt(1, theResearch.getID());
            		ps.setBytes(2, data);
            		ps.setString (3, photoName);
            		ps.executeUpdate();
            		ps.close();
            		// create thumbnail
            		Image thumbnail = createThumbnail(bi, thumbnailSize);
            		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            		ImageIO.write((RenderedImage) thumbnail, "jpg", baos);
            		data = baos.toByteArray();
            		ps = this.getConnection().prepareStatement("insert into loki.thumbnail " +
            					"(id, size, photo, photo_name) values (?, ?, ?, ?)");
            		ps.setInt(1, theResearch.getID());
            		ps.setInt(2, thumbnailSize);
            		ps.setBytes(3, data);
            		ps.setString (4, photoName);
            		ps.executeUpdate();
            		ps.close();
        		}
        	}
        } catch (SQLException e) {
        	e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: SQLException while writing to the user");
        } catch (IOException e) {
        	e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
        }
        // Resets the per-request fields so a reused handler starts empty; theResearch is looked up
        // again in each doStartTag.
        clearServiceState();
        return super.doEndTag();
    }

    /**
     * Scales img so its longer side is size pixels, keeping the aspect ratio with integer
     * arithmetic: 800x600 at size 120 gives 120x90, and 600x800 gives 90x120. A square image takes
     * the second branch and comes out size by size.
     */
    private Image createThumbnail (Image img, int size) {
    	Image smaller = null;
    	// compute preserving aspect ratio of photo
    	int width = img.getWidth (null);
    	int height = img.getHeight (null);
    	if (width > height) {
    		smaller = img.getScaledInstance(size, size * height / width, 
    				Image.SCALE_SMOOTH);
    	} else {
    		smaller = img.getScaledInstance(size * width / height, size, 
    				Image.SCALE_SMOOTH);
    	}
    	// draw the scaled image onto a white RGB buffer
        ImageIcon icon = new ImageIcon(smaller);
        img = icon.getImage();
        BufferedImage rgbImage = new BufferedImage(img.getWidth(null), img.getHeight(null),
        										BufferedImage.TYPE_INT_RGB);
        Graphics graphics = rgbImage.createGraphics();
        // The RGB buffer has no alpha channel, so transparent areas would turn black; filling it
        // with white first makes them white.
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, img.getWidth(null), img.getHeight(null));
        graphics.drawImage(img, 0, 0, null);
        graphics.dispose();
 
    	if (soften) {
    		float thumb = 0.01f;
    		// A centre weight of 0.96 and 0.01 on each of the four direct neighbours sum to 1, so
    		// brightness is kept while edges soften slightly; EDGE_NO_OP leaves the one-pixel
    		// border as it was.
    		float[] co = { 0.0f, thumb, 0.0f, thumb, 1-(4f*thumb), thumb, 0.0f, thumb, 0.0f };
    		Kernel k = new Kernel (3, 3, co);
    		ConvolveOp c = new ConvolveOp (k, ConvolveOp.EDGE_NO_OP, null);
            return c.filter(rgbImage, null);
    	} else {
        return img;
    	}
    }

    // private methods

    private void clearServiceState() {
		firstName = null;
		lastName = null;
		description = null;
		keywordString = null;
		photo = null;
		commitNeeded = false;
	}

    /**
     * Splits s on dots, commas and semicolons and trims each piece, so spaces inside a keyword
     * stay: heart disease; DNA. gives heart disease and DNA. Consecutive delimiters produce no
     * empty entries, and s must not be null.
     */
    public static Vector<String> getKeywordVectorFromString (String s) {
    	Vector<String> v = new Vector<String> ();
    	StringTokenizer st = new StringTokenizer (s.trim(), ".,;");
    	while (st.hasMoreTokens()) {
    		v.addElement(st.nextToken().trim());
    	}
    	System.out.println ("keywords >>> " + v);
    	return v;
    }
}
