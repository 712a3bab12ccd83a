package edu.cyroza.loki.bioPosition;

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
 *  Swaps the sequence_number of the saved BioPosition with newNumber:
 *  the saved position is parked at -1, the position at newNumber is moved
 *  to the saved sequence_number, and the parked position is then given
 *  newNumber.
 */
public class BioPositionShifter extends LokiTagLibBodyTagSupport
{

  /////////////////////////////////////////////////////
  // begin BioPosition attributes
  /////////////////////////////////////////////////////

  int ID = 0;

  int sequenceNumber = 0;

  int biosketchId = 0;

  /////////////////////////////////////////////////////
  // begin auxillary attributes
  /////////////////////////////////////////////////////

  int newNumber = 0;

  Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

  ResultSet rs = null;

  String var = null;

  int rsCount = 0;

  public int doStartTag() throws JspException
  {
    // save the parent auxillary objects
    Biosketch bioObj= null;

    // An enclosing Biosketch, when present, overrides ID and biosketchId set as attributes. A zero
    // in either leaves that column out of the WHERE clauses below, which widens the match rather
    // than matching zero.
    bioObj = (edu.cyroza.loki.biosketch.Biosketch)findAncestorWithClass(this,edu.cyroza.loki.biosketch.Biosketch.class);
    if(bioObj != null) parentEntities.addElement(bioObj);
    if(bioObj != null) ID                      = bioObj.getID();
    if(bioObj != null) biosketchId             = bioObj.getBiosketchId();

    try
    {
      // count is the next parameter index; which placeholders exist depends on which keys are
      // nonzero, so each statement binds in the order its SQL text builds them.
      int count = 1;

      // set any positions with the saved sequence number to -1
      
      PreparedStatement query1 = getConnection().prepareStatement("update loki.bio_position set sequence_number = -1 where 1=1" + 
	                                                          ((ID==0)?"":" and id = ?") + 
	                                                          " and sequence_number = ?" +
	                                                          ((biosketchId==0)?"":" and biosketch_id = ?"));
      // Parking the saved row at -1 frees its number for the row at newNumber. Query3 selects on
      // -1, so any other row in the same scope already holding -1 would also be given newNumber.
      if(ID != 0) query1.setInt(count++,ID);
      query1.setInt(count++,sequenceNumber);
      if(biosketchId != 0) query1.setInt(count++,biosketchId);
      query1.execute();

      // move the position at the new number to the saved sequence number
      
      count = 1;
      PreparedStatement query2 = getConnection().prepareStatement("update loki.bio_position set sequence_number = ? where 1=1" + 
	                                                          ((ID==0)?"":" and id = ?") + 
	                                                          " and sequence_number = ?" +
	                                                          ((biosketchId==0)?"":" and biosketch_id = ?"));
      // The new value is bound first because its placeholder comes before the WHERE clause. For
      // example, with saved 2 and newNumber 5, row 2 goes to -1, row 5 goes to 2, then -1 goes to
      // 5.
      query2.setInt(count++, sequenceNumber);
      if(ID != 0) query2.setInt(count++,ID);
      query2.setInt(count++,newNumber);
      if(biosketchId != 0) query2.setInt(count++,biosketchId);
      query2.execute();

      // finally assign the saved position to the new position
      
      count = 1;
      PreparedStatement query3 = getConnection().prepareStatement("update loki.bio_position set sequence_number = ? where 1=1" + 
	                                                          ((ID==0)?"":" and id = ?") + 
	                                                          " and sequence_number = -1" +
	                                                          ((biosketchId==0)?"":" and biosketch_id = ?"));
      query3.setInt(count++, newNumber);
      if(ID != 0) query3.setInt(count++,ID);
      if(biosketchId != 0) query3.setInt(count++,biosketchId);
      query3.execute();
    }
    catch(SQLException sqe)
    {
      // The connection is released before the tag error is raised.
      sqe.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error generating BioPosition deleter");
    }
    // All the work happens at start; the body is never evaluated.
    return SKIP_BODY;
  }


  public int doEndTag() throws JspException
  {
    // Per-use fields are reset so a reused handler starts from zero keys.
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


  /* begin BioPosition settors and getters */

  public int getID() { return ID; }

  public void setID(int newValue) {  ID = newValue; }

  public int getBiosketchId() { return biosketchId; }

  public void setBiosketchId(int newValue) {  biosketchId = newValue; }

  public int getSequenceNumber() { return sequenceNumber; }

  public void setSequenceNumber(int newValue) {  sequenceNumber = newValue; }

  /**
   *
   * sequence number the saved position is swapped with
   */
  public int getNewNumber() { return newNumber; }

  /**
   *
   * sequence number the saved position is swapped with
   */
  public void setNewNumber(int newValue) {  newNumber = newValue; }

}
