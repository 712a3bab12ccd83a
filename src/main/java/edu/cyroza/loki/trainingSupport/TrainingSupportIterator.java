/*
 * Loops its body once for each loki.training_support row that matches the keys from an enclosing
 * Mentor or Grant, or from its own attributes, and holds the current row in ID, traineeId and
 * awardNumber. A TrainingSupport nested in the body reads these getters in its own doStartTag, so
 * each pass binds that row. The page attribute named by var carries a row counter that starts at
 * 1. Static helpers count rows by mentor key, by award number or by the exact triple, each
 * borrowing a connection through a throwaway instance.
 */
package edu.cyroza.loki.trainingSupport;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.grant.Grant;
import edu.cyroza.loki.mentor.Mentor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class TrainingSupportIterator extends LokiTagLibBodyTagSupport   
{
    Vector<LokiTagLibTagSupport >  
                       parentEntities  = new Vector<LokiTagLibTagSupport>();
    /**
     * The open result set is shared by doStartTag and doAfterBody, and its cursor marks the loop
     * position.
     */
    ResultSet          rs              = null;
    String             var             = null;
    /**
     * Incremented before each publish, so the first row is published as 1.
     */
    int                rsCount         = 0;
    int ID = 0,
        traineeId = 0;
    String awardNumber = null;
 
    
    /**
     * Returns the row count for a mentor and trainee as a decimal string, such as "2". Both ids go
     * through Integer.parseInt, so a non-numeric argument throws NumberFormatException, which this
     * method does not catch.
     */
    public static String trainingSupportCountByMentor(String mentor_id,String trainee_id)
    throws JspTagException
    {
    	int count = 0;
    	TrainingSupportIterator ti = new TrainingSupportIterator();
    	try
    	{
    		PreparedStatement ps = 
    				ti.getConnection().prepareStatement("SELECT count(*) from loki.training_support "+
    				"where 1=1 and id = ? and trainee_id = ?");
    		ps.setInt(1,Integer.parseInt(mentor_id));
    		ps.setInt(2,Integer.parseInt(trainee_id));
    		
    		ResultSet rs = ps.executeQuery();
    		if (rs.next())
    			count = rs.getInt(1);
    			
    		ps.close();
    		// The instance exists only to borrow a connection, so it is freed on both the success
    		// path and the SQL error path.
    		ti.freeConnection();
        } 
        catch(SQLException s)
        {
        	s.printStackTrace();
        	ti.freeConnection();
            throw new JspTagException("Error: JDBC error generating TrainingSupport iterator");
        }
        return (""+count);
    }
    
    public static Boolean mentorHasTrainingSupport(String mentor_id, String trainee_id)
    throws JspTagException
    {
    	// True unless the count string is exactly "0".
    	return (!trainingSupportCountByMentor(mentor_id,trainee_id).equals("0"));
    }
    
    /**
     * Same scheme as trainingSupportCountByMentor, but counts every row for one award number.
     */
    public static String trainingSupportCountByGrant(String award_number)
    throws JspTagException
    {
    	int count = 0;
    	TrainingSupportIterator ti = new TrainingSupportIterator();
    	try
    	{
    		PreparedStatement ps = 
    				ti.getConnection().prepareStatement("SELECT count(*) from loki.training_support "+
    				"where 1=1 and award_number = ?");
    		ps.setString(1,award_number);
    		
    		ResultSet rs = ps.executeQuery();
    		if (rs.next())
    			count = rs.getInt(1);
    			
    		ps.close();
    		ti.freeConnection();
        } 
        catch(SQLException s)
        {
        	s.printStackTrace();
        	ti.freeConnection();
            throw new JspTagException("Error: JDBC error generating TrainingSupport iterator");
        }
        return (""+count);
    }
    
    public static Boolean grantHasTrainingSupport(String award_number)
    throws JspTagException
    {
    	return (!trainingSupportCountByGrant(award_number).equals("0"));
    }
    
    

    /**
     * Counts the rows that match all three keys and returns whether any exist, without going
     * through a count string.
     */
    public static Boolean mentorGrantExists(String mentor_id, String trainee_id, String award_number)
    throws JspTagException
    {
    	int count = 0;
    	TrainingSupportIterator ti = new TrainingSupportIterator();
    	try
    	{
    		PreparedStatement ps = 
    				ti.getConnection().prepareStatement("SELECT count(*) from loki.training_support "+
    				"where 1=1 and id = ? and trainee_id = ? and award_number = ?");
    		ps.setInt(1,Integer.parseInt(mentor_id));
    		ps.setInt(2,Integer.parseInt(trainee_id));
    		ps.setString(3,award_number);
    		ResultSet rs = ps.executeQuery();
    		if (rs.next())
    			count = rs.getInt(1);
    			
    		ps.close();
    		ti.freeConnection();
        } 
        catch(SQLException s)
        {
        	s.printStackTrace();
        	ti.freeConnection();
            throw new JspTagException("Error: JDBC error generating TrainingSupport iterator");
        }
        return (count>0);
    }
    

	public int doStartTag() throws JspException 
	{ 
		Mentor m = (Mentor)findAncestorWithClass(this,Mentor.class );
		if (m != null)
		   parentEntities.addElement(m);
		Grant g  = (Grant)findAncestorWithClass(this,Grant.class);
		if (g != null)
			   parentEntities.addElement(g);
		if (m != null)
		{	 
			ID = m.getID(); 
			traineeId = m.getTraineeId();
		}
		if (g != null)
			awardNumber = g.getAwardNumber();
		
		try
		{
			int i=1;
			// A filter clause is appended only for a key that is set, so with no keys every row is
			// returned. The order by fixes the loop order; for example, (3,1,B) comes before
			// (3,2,A).
			PreparedStatement ps = 
					getConnection().prepareStatement("SELECT id, trainee_id, award_number from loki.training_support "+
					"where 1=1"+
					(ID==0 ? "" : " and id = ?")+
					(traineeId==0 ? "" : " and trainee_id = ?")+
					(awardNumber==null ? "" : " and award_number = ?")+
					" order by id,trainee_id,award_number");						   
			if(ID !=0)
				ps.setInt(i++,ID);
			if(traineeId != 0)
				ps.setInt(i++,traineeId);
			if(awardNumber != null)
				ps.setString(i++,awardNumber);
			rs = ps.executeQuery();
		} 
		catch(SQLException s)
		{
			s.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating TrainingSupport iterator");
		}
		// the connection stays open while the result set is iterated
		try
		{
			// The first row is loaded before the body runs, so the first pass already sees row 1
			// with var set to 1. An empty result resets the fields and skips the body.
			if (rs.next())
			{
				ID = rs.getInt(1);				
				traineeId = rs.getInt(2);
				awardNumber = rs.getString(3);
				pageContext.setAttribute(var,++rsCount);
			} else
				{ clearServiceState(); return SKIP_BODY; }
		} catch(SQLException s)
		{
			s.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error generating TrainingSupport iterator");
		}
		return EVAL_BODY_INCLUDE;
	}
	
	public int doAfterBody() throws JspTagException
	{
		try
		{
			// Each further row overwrites the fields and repeats the body; with 3 matching rows
			// the body runs three times, with var set to 1, 2 and 3.
			if(rs.next())
			{
				ID = rs.getInt(1);
				traineeId = rs.getInt(2);
				awardNumber = rs.getString(3);
				pageContext.setAttribute(var,++rsCount);
				return EVAL_BODY_AGAIN;
			}			
		} catch(SQLException s)
		{
			s.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error iterating across TrainingSupport");
		}
		// After the last row, the fields are reset and the connection held since doStartTag is
		// released.
		clearServiceState();
		freeConnection();
		return SKIP_BODY;
	}
	
	private void clearServiceState()
	{
	    // Resets the keys, result set, counter and var, so a reused instance starts with no
	    // filter.
	    ID         =  0;
		traineeId  =  0;
		awardNumber =  null;
		parentEntities  = new Vector<LokiTagLibTagSupport>();
		rs              =  null;
		var             =  null;
		rsCount         =  0;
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
	public void setID(int id) {
		this.ID = id;
	}
	
	public int getTraineeId() {
		return traineeId;
	}
	public void setTraineeId(int trainee_id) {
		this.traineeId = trainee_id;
	}
	
	public String getAwardNumber() {
		return awardNumber;
	}
	public void setAwardNumber(String awardNumber) {
		this.awardNumber = awardNumber;
	}
	
}
