package edu.cyroza.loki.bioPublication;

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
 *  deleter tag for BioPublication
 */
public class BioPublicationDeleter extends LokiTagLibBodyTagSupport
{

  /////////////////////////////////////////////////////
  // begin BioPublication attributes
  /////////////////////////////////////////////////////

  int ID = 0;

  int sequenceNumber = 0;

  int biosketchId = 0;

  /**
   * citation for this object
   */
  String citation = null;

  /////////////////////////////////////////////////////
  // begin auxillary attributes
  /////////////////////////////////////////////////////

  Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

  ResultSet rs = null;

  String var = null;

  int rsCount = 0;

  public int doStartTag() throws JspException
  {
    // save the parent auxillary objects
    Biosketch bioObj= null;

    // An enclosing Biosketch overrides ID and biosketchId given as attributes.
    bioObj = (Biosketch)findAncestorWithClass(this,Biosketch.class);
    if(bioObj != null) parentEntities.addElement(bioObj);
    if(bioObj != null) ID               = bioObj.getID();
    if(bioObj != null) biosketchId      = bioObj.getBiosketchId();
    // With no biosketch and no key there is nothing to delete.
    if(ID == 0 && sequenceNumber == 0 && biosketchId == 0) return SKIP_BODY;

    try
    {
      int count = 1;

      // delete bio publication reference
      
      PreparedStatement query1 = getConnection().prepareStatement("DELETE from loki.bio_publication where 1=1" + 
	                                                          ((ID==0)?"":" and id = ?") + 
	                                                          ((sequenceNumber==0)?"":" and sequence_number = ?") + 
	                                                          ((biosketchId==0)?"":" and biosketch_id = ?"));
      // A zero key is left out of the WHERE clause, widening the delete: a biosketch with no
      // sequenceNumber deletes all of its rows.
      if(ID != 0) query1.setInt(count++,ID);
      if(sequenceNumber != 0) query1.setInt(count++,sequenceNumber);
      if(biosketchId != 0) query1.setInt(count++,biosketchId);
      query1.execute();

      // renumber all records above the deleted row
      
      count = 1;
      // Rows above the deleted number in the same scope shift down by one to keep numbering
      // contiguous. For example, deleting 3 from 1..5 leaves 1, 2, 4, 5, which become 1..4.
      PreparedStatement query2 = getConnection().prepareStatement("update loki.bio_publication set sequence_number = sequence_number - 1 where 1=1" + 
	                                                          ((ID==0)?"":" and id = ?") + 
	                                                          " and sequence_number > ?" +
	                                                          ((biosketchId==0)?"":" and biosketch_id = ?"));
      if(ID != 0) query2.setInt(count++,ID);
      query2.setInt(count++,sequenceNumber);
      if(biosketchId != 0) query2.setInt(count++,biosketchId);
      query2.execute();
    }
    catch(SQLException sqe)
    {
      sqe.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error generating BioPublication deleter");
    }
    // The delete runs at start; the body is never evaluated.
    return SKIP_BODY;
  }


  public int doEndTag() throws JspException
  {
    // Keys are reset so a reused handler does not delete with stale values.
    clearServiceState();
    return super.doEndTag();
  }


  /**
   * Clear Bean properties
   */
  private void clearServiceState()
  {
    ID = 0;
    sequenceNumber = 0;
    biosketchId = 0;
    parentEntities = new Vector<LokiTagLibTagSupport>();
    rs = null;
    var = null;
    rsCount = 0;
  } 



  // ========= Bean accessing methods

  /**
   * get the name of the Bean parameter
   */
  public String getVar() { return var; }

  /**
   * set the name of the Bean parameter
   */
  public void setVar(String newValue) { var = newValue; }


  public int getID() { return ID; }

  public void setID(int newValue) {  ID = newValue; }

  public int getBiosketchId() { return biosketchId; }

  public void setBiosketchId(int newValue) {  biosketchId = newValue; }

  public int getSequenceNumber() { return sequenceNumber; }

  public void setSequenceNumber(int newValue) {  sequenceNumber = newValue; }

}
