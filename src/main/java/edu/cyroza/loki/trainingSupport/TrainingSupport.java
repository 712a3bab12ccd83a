/*
 * Binds one loki.training_support row, keyed by id, trainee_id and award_number, to the body of a
 * JSP tag, and creates the row when it is missing. doStartTag takes its keys from an enclosing
 * Mentor, Grant or TrainingSupportIterator, looks the row up, inserts it if absent, and then
 * includes the body. Inside the body, TrainingSupportID, TrainingSupportTraineeId and
 * TrainingSupportAwardNumber read or set these fields through findAncestorWithClass. doEndTag runs
 * the update when commitNeeded is set and clears the fields so the next use of the instance starts
 * blank. Two static helpers convert objects to and from Java serialized bytes.
 */
package edu.cyroza.loki.trainingSupport;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.grant.Grant;
import edu.cyroza.loki.mentor.Mentor;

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

public class TrainingSupport extends LokiTagLibTagSupport
{
					/**
					 * When true, the child value tags print nothing, getAwardNumber returns an
					 * empty string and doEndTag issues the update; clearServiceState sets it back
					 * to false.
					 */
					boolean commitNeeded = false,
							newRecord	 = false;
	 
		   /**
		    * Holds the enclosing Mentor and then Grant found in doStartTag; clearServiceState
		    * replaces it with an empty Vector.
		    */
		   Vector<LokiTagLibTagSupport>  
						parentEntities = new Vector<LokiTagLibTagSupport>();
		
		   /**
		    * Zero means the key is unset; the branch choice in doStartTag depends on that.
		    */
		   int 	ID         =  0,
		   		traineeId  =  0;
		
		   /**
		    * Null means the award number is unset.
		    */
		   String awardNumber  =  null;
			 
			@Override
			public int doStartTag() throws JspException 
			{
				try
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
				
					// Read after Mentor and Grant, so an enclosing iterator's current row
					// overrides any keys those parents supplied.
					TrainingSupportIterator tsi =(TrainingSupportIterator)findAncestorWithClass(this,TrainingSupportIterator.class);
					if (tsi != null)
					{
						ID=tsi.getID();
						traineeId=tsi.getTraineeId();
						awardNumber=tsi.getAwardNumber();
					}
					// With no parent tag and no ID attribute, a new row is made with a generated
					// ID and whatever traineeId and awardNumber are set. With only an ID
					// attribute, such as 5, control falls to the last branch and checks the triple
					// (5, traineeId, awardNumber) instead.
					if ((tsi == null)     && 
						(m == null)       &&
						(g == null)       &&
						(ID == 0))
					{
						ID = Sequence.generateID();
						System.out.println("generating new TrainingSupport "+ID);
						insertEntity();
					}
					else if( (tsi == null) && (m != null) && (g == null) )
					{
						boolean found = false;
						
						PreparedStatement ps = getConnection().prepareStatement("select award_number from loki.training_support where id = ? and trainee_id = ?");
						ps.setInt(1,ID);
						ps.setInt(2,traineeId);
						ResultSet rs = ps.executeQuery();
						
						while (rs.next())
						{
							if(awardNumber == null) 
								awardNumber = rs.getString(1);
							found = true;
						}
						
						// close the statement as quickly as possible
						ps.close();
						if (!found)
						{
							insertEntity();
						}						
					}
					else if( (tsi == null)       && 
							 (m == null)         &&
							 (g != null)         )
						{
							boolean found = false;
						
						PreparedStatement ps  = 
							getConnection().prepareStatement
								("select id,trainee_id from loki.training_support where award_number = ?");
						ps.setString(1,awardNumber);
						ResultSet rs = ps.executeQuery();
						while (rs.next())
						{
							if(ID == 0)        ID = rs.getInt(1);
							if(traineeId == 0) traineeId = rs.getInt(2);
							found = true;
						}
						ps.close();
						if (!found)
						{
							insertEntity();
						}
					} else
					{
						boolean found = false;
						
						PreparedStatement ps  = 
							getConnection().prepareStatement
								("select 1 from loki.training_support where id = ? and trainee_id = ? and award_number = ?");
						ps.setInt(1, ID);
						ps.setInt(2, traineeId);
						ps.setString(3, awardNumber);
						ResultSet rs = ps.executeQuery();
						while (rs.next())
						{
							found = true;
						}
						ps.close();
						if (!found)
						{
							insertEntity();
						}
					}
				}
				catch(SQLException s)
				{
					s.printStackTrace();
					// On failure the connection is released and the tag aborts; the fields are not
					// cleared here.
					freeConnection();
					throw new JspTagException("Error: JDBC error retrieving ID "+ID);
				}
			// The body is included so nested value tags can read the keys resolved above.
			return EVAL_BODY_INCLUDE;
			}
			
	
			
			
			 
			public int doEndTag()  throws JspException 
			{
				 try
			        {
						// The update is keyed on all three current fields. On success
						// clearServiceState always runs; on SQLException the connection is freed
						// and the fields keep their values.
						if(commitNeeded)
						{
							PreparedStatement ps  = 
										getConnection().prepareStatement
											("update loki.training_support set where id = ? and trainee_id = ? and award_number = ?");
							ps.setInt(1, ID);
							ps.setInt(2, traineeId);
							ps.setString(3, awardNumber);
							ps.executeUpdate();
							ps.close();
						}
			        } catch(SQLException s)
					{
						s.printStackTrace();
						freeConnection();
						throw new JspTagException("Error: IOException while writing to the user");
					}
			        clearServiceState();
			        return super.doEndTag();
			}
			
			 
		//
		// This is a utility method.
		// Use this method to execute a query that has no resultset.
		//
			public void insertEntity() throws JspException
			{
				 try
			        {
					 	// Writes the three fields as they stand, so awardNumber may be null and
					 	// traineeId 0. doStartTag calls this whenever its lookup finds no row.
					 	PreparedStatement ps  = 
					 			getConnection().prepareStatement("insert into loki.training_support(id,trainee_id,award_number) values (?,?,?)");
					 	ps.setInt(1, ID);
					 	ps.setInt(2, traineeId);
					 	ps.setString(3,awardNumber);
					 	ps.executeUpdate();
					    ps.close();
			        } catch(SQLException s)
					{
						s.printStackTrace();
						freeConnection();
						throw new JspTagException("Error: IOException while writing to the user");
					}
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
			public void setTraineeId(int traineeId) {
				this.traineeId = traineeId;
			}
			public String getAwardNumber() {
				// While commitNeeded is true, callers get an empty string instead of the stored
				// value.
				if (commitNeeded)
				{
					return "";
				}
				return awardNumber;
			}
			public void setAwardNumber(String awardNumber) {
				this.awardNumber = awardNumber;
			}
		    
		 
		 // reset the persistent data fields
		    private void clearServiceState()
		    {
		        // Empties the keys and parentEntities as well, so a reused tag instance starts
		        // with no keys and no parents.
		        ID         =  0;
		        traineeId  =  0;
		        awardNumber=  null;
		        newRecord  =  false;
				commitNeeded = false;
		        parentEntities = new Vector<LokiTagLibTagSupport>();
		    }
		    
		    public static byte[] getBytes(Object obj) throws JspException
		      {
		        try{
		          // Uses standard Java serialization, so obj and everything it references must be
		          // Serializable. Otherwise the IOException is rethrown as a JspException that
		          // carries only its message.
		          ByteArrayOutputStream bos = new ByteArrayOutputStream();
		          ObjectOutputStream oos = new ObjectOutputStream(bos);
		          oos.writeObject(obj);
		          oos.flush();
		          oos.close();
		          bos.close();
		          // toByteArray still returns the written bytes after close, because closing a
		          // ByteArrayOutputStream has no effect.
		          return bos.toByteArray();
		        }  
		        catch( IOException ex )
		        {
		          throw new JspException(ex.getMessage());
		        }
		      }

		      public static Object getObject( byte[] buffer )
		        throws IOException, ClassNotFoundException
		      {
		        // Inverse of getBytes: a corrupt buffer throws IOException and a class missing
		        // from the classpath throws ClassNotFoundException, both to the caller.
		        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buffer));

		        return ois.readObject();
		    }
	}
