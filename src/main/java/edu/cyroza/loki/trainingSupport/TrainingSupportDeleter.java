/*
 * Deletes the loki.training_support rows that match the keys in effect when the tag starts: ID and
 * traineeId from an enclosing Mentor, awardNumber from an enclosing Grant, and otherwise the tag's
 * own attributes. Parent values replace attributes because doStartTag runs after the setters. The
 * body is always skipped, and doEndTag resets every field so the next use starts empty.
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

public class TrainingSupportDeleter extends LokiTagLibBodyTagSupport
{
		
		   Vector<LokiTagLibTagSupport>  
		                      parentEntities  = new Vector<LokiTagLibTagSupport>();
		   ResultSet          rs              = null;
		   String             var             = null;
		   int                rsCount         = 0;
		   int ID = 0,
		       traineeId = 0;
		   String awardNumber = null;
		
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
			// With no parent and no key attribute nothing is deleted.
			if (ID == 0 && traineeId == 0 && awardNumber == null)
				return SKIP_BODY;
			
			try
			{
				// i tracks the next placeholder position, so the set calls below must follow the
				// order of the appended clauses. For example, ID 7, traineeId 0 and awardNumber A1
				// give id = ? and award_number = ?, bound as 1=7 and 2=A1.
				int i=1;
				// A condition is added only for a set key: ID or traineeId nonzero, awardNumber
				// non-null. "1=1" lets each condition start with "and".
				PreparedStatement ps = 
						getConnection().prepareStatement("DELETE from loki.training_support where 1=1"+
						(ID==0 ? "" : " and id = ?")+
						(traineeId==0 ? "" : " and trainee_id = ?")+
						(awardNumber==null ? "" : " and award_number = ?") );						   
				if(ID !=0)
					ps.setInt(i++,ID);
				if(traineeId != 0)
					ps.setInt(i++,traineeId);
				if(awardNumber != null)
					ps.setString(i++,awardNumber);
				// Only the keys that are set narrow the delete: traineeId 3 alone removes every
				// row for trainee 3, whatever its id or award number.
				ps.execute();
			} 
			catch(SQLException s)
			{
				s.printStackTrace();
				freeConnection();
				throw new JspTagException("Error: JDBC error generating TrainingSupport deleter");
			}
			return SKIP_BODY;
		}
		
		public int doEndTag() throws JspException
		{
			// Runs after every completed use, including the early SKIP_BODY when no key is set.
			clearServiceState();
			return super.doEndTag();
		}		
		private void clearServiceState()
		{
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
