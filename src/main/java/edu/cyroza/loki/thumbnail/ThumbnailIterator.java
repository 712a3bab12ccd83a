package edu.cyroza.loki.thumbnail;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.research.Research;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/** 
 * Iterates across the thumbnail table, exposing the ID of each
 * row to nested Thumbnail tags.  If enclosed in a Research tag,
 * only the thumbnail of that research is visited.
 */
public class ThumbnailIterator extends LokiTagLibBodyTagSupport
{
  int ID = 0;
  int size = 0;
  Object photo = null;
  String photoName = null;
  Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

  ResultSet rs = null;

  /**
   * A throwaway instance is created only to borrow a connection, which is released on both paths.
   * A non-numeric researchID throws NumberFormatException, which is not caught here.
   */
  static public String thumbnailCountByResearch(String researchID) throws JspTagException {
    int rsCount = 0;

    ThumbnailIterator iterator = new ThumbnailIterator();
  try {

    // Count the thumbnail rows for the given research ID
    PreparedStatement rsStat
            = iterator.getConnection().prepareStatement("SELECT count(*) from loki.thumbnail where 1=1 and id = ?");

    rsStat.setInt(1, Integer.parseInt(researchID));

    // Open the result set to read the count from
    ResultSet localRs = rsStat.executeQuery();

    // count(*) returns one row, so the result is 0 when no thumbnail matches.
    if (localRs.next()) {
        rsCount = localRs.getInt(1);
    }

    rsStat.close();
    iterator.freeConnection();

  } catch(SQLException e) {
    e.printStackTrace();
    iterator.freeConnection();
    throw new JspTagException("Error: JDBC error generating Thumbnail iterator");
  }

  return "" + rsCount;
  }

  static public Boolean researchHasThumbnail(String researchID) throws JspTagException {
    // Compares the string form of the count, so any count other than "0" means true.
    return !ThumbnailIterator.thumbnailCountByResearch(researchID).equals("0");
  }

  String var = null;
    int rsCount = 0;

  /**
   * doStartTag prepares the RS for iteration and copies the ID
   * of the first Thumbnail row into the tag object.
   */
  public int doStartTag() throws JspException 
  {
    // Get the enclosing Research object fields if present
    Research researchObj = 
         (Research)findAncestorWithClass(this, Research.class);
    if (researchObj != null) parentEntities.addElement(researchObj);

    // Inside a Research, only that research's row is visited; otherwise all rows are visited in ID
    // order.
    if(researchObj != null) ID = researchObj.getID();

    // var must be set, because it names the page attribute that receives the 1-based row count, 1
    // for the first row.
    try
    {
      // Create a statement to iterate the thumbnail table
      PreparedStatement rsStat = getConnection().prepareStatement(
           "SELECT id from loki.thumbnail where 1=1"
           + (ID == 0 ? "" : " and id = ?")
           + " order by ID"
           );

      int i = 1;
      if(ID != 0) rsStat.setInt(i++, ID);


        // Open the result set to iterate over
      rs = rsStat.executeQuery();

        // Exit the loop if there's no data
        if (!rs.next()) { clearServiceState(); return SKIP_BODY; }

      // Start a Thumbnail instance on the current row
      // of the Thumbnail result set
      ID = rs.getInt(1);

      // Remember where we are
      pageContext.setAttribute(var, ++rsCount);

        // Inform the page object that the body should be executed
      return EVAL_BODY_INCLUDE;
    }
    catch(SQLException sqle)
    {
      sqle.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error generating Thumbnail iterator");
    }
  }


  /** 
   * doAfterBody advances the RS cursor.  for subsequent iterations,
   * reads the thumbnail data out of the RS.  
   * 
   * @exception JspTagException if any database access error occurs
  */
  public int doAfterBody() throws JspTagException 
  {
    // Each further row replaces ID, so nested Thumbnail tags see the current row's ID.
    try
    {
      // exit the loop if there's no data
      if(rs.next())
      {
        // copy the state from the current position on the Thumbnail RS
        // into the tag object.
        ID = rs.getInt(1);
        
        // Count the row in the current page context
        pageContext.setAttribute(var, ++rsCount);

        // Indicate that body should be repeated again
        return EVAL_BODY_BUFFERED;  
      }
    }
    catch(SQLException sqle)
    {
      sqle.printStackTrace();
      freeConnection();
      throw new JspTagException("Error: JDBC error iterating across Thumbnail");
    }

    // Do some garbage collection when we get here
    clearServiceState();

    // release the connection now that iteration is over
    freeConnection();
    
    // Reached only after the last row, once state is cleared and the connection released.
    return SKIP_BODY;
  }

  /** 
   * clear out the instance private service state kept in this
   * tag object so it can re-initialize itself if it gets
   * called again on the same page.
  */
  private void clearServiceState() 
  {
        ID = 0;
    parentEntities = new Vector<LokiTagLibTagSupport>();
    rs = null;
    var = null;
        rsCount = 0;
  }

    public String getVar() { return var; }
    public void setVar(String val) { var = val; }

    public int getID() { return ID; }
    public void setID(int val) { ID = val; }

 }

/* end class */
