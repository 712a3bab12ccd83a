/*
 * Resolves the three-part key (pi, prop_id, id) of one loki.invitation row for a JSP tag and
 * inserts that row when a lookup finds nothing. doStartTag first takes key parts from any
 * enclosing Investigator and Proposal tags. An enclosing InvitationIterator's current row then
 * overrides them, and one of four lookup-or-insert paths runs. Nested tags read the key through
 * the getters while the body runs, and doEndTag may issue an update before it resets every field.
 * Two static helpers turn objects into serialized bytes and back.
 */
package edu.cyroza.loki.invitation;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;
import edu.cyroza.loki.investigator.Investigator;
import edu.cyroza.loki.proposal.Proposal;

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

public class Invitation extends LokiTagLibTagSupport {

   /**
    * doEndTag checks this to decide whether to run the update. The nested InvitationID,
    * InvitationPi and InvitationPropId tags print nothing while it is true.
    */
   boolean commitNeeded = false;
   boolean newRecord = false;

   
   /**
    * These three fields hold the key columns pi, prop_id and id. Zero means not yet known, and the
    * branches in doStartTag test for zero to decide what to look up or insert.
    */
   int pi = 0;
   
   int propId = 0;
   
   int ID = 0;

   
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

   public int doStartTag() throws JspException {

      try {
         /**
          * find Investigator ancestor, if it exists
          */

         Investigator investigator = (Investigator) findAncestorWithClass(this,
                                 Investigator.class);
         if (investigator != null)
         {
             parentEntities.addElement(investigator);
         }
         
         
         /**
          * find Proposal ancestor, if it exists
          */

         Proposal proposal = (Proposal) findAncestorWithClass(this,
                                 Proposal.class);
         if (proposal != null)
         {
             parentEntities.addElement(proposal);
         }
         
         
         // Each parent fills in the key parts it owns: an Investigator gives id, a Proposal gives
         // pi and prop_id. This runs before the iterator check, so an enclosing InvitationIterator
         // overrides both.
         if (investigator != null) ID = investigator.getID();
         if (proposal != null)
         {
             propId = proposal.getPropId();
             pi = proposal.getPi();
         }
         
         
         
         /**
          * find InvitationIterator ancestor, if it exists
          */

         InvitationIterator iterator = (InvitationIterator) findAncestorWithClass(this,
                                 InvitationIterator.class);
         
         if (iterator != null)
         {
            /**
             * if we're inside an iterator we're going to assume our keys come
             * from it so we're in identify mode
             */

            this.pi = iterator.getPi();
            this.propId = iterator.getPropId();
            this.ID = iterator.getID();
         }
         
         
         
         
         // Because of the pi == 0 test, a pi set as an attribute with no enclosing tags skips key
         // generation and falls through to the full-key branch at the end.
         if ( iterator == null && investigator == null && proposal == null  && pi == 0 )
         {

            /*
             * We're not obviously in some kind of context - generate a key
             */
            
            pi = Sequence.generateID();

            System.out.println("generating new Invitation " + pi);

            insertEntity();
           
         }
         else
         if ( iterator == null && investigator != null && proposal == null )
         {
            /*
             * If there's an enclosing Investigator, I may need to construct a
             * key consisting of some subset of its key and my remaining key elements
             */
            
            boolean keyExists = false;
            
            // Example: inside an Investigator with id 7, pi and prop_id are each taken from the
            // first row that gives them a nonzero value. Later rows cannot overwrite them, since
            // each assignment fires only while its field is still zero.
            PreparedStatement ps = getConnection().prepareStatement("select pi,prop_id from loki.invitation where id = ?");
            
            ps.setInt(1,ID);
            
            ResultSet rs = ps.executeQuery();
            
            while(rs.next())
            {
               if (pi == 0 ) this.pi = rs.getInt(1);
               if (propId == 0 ) this.propId = rs.getInt(2);
               
               keyExists = true;
               
            }
            
            ps.close();

            if ( ! keyExists )
            {
                insertEntity();
            }
            
         }
         else
         if ( iterator == null && investigator == null && proposal != null )
         {
            /*
             * An enclosing Proposal supplies pi and prop_id - look up the id
             */
            
            boolean keyExists = false;
            
            // The id comes from the first row with a nonzero id, unless an id attribute has
            // already set it.
            PreparedStatement ps = getConnection().prepareStatement("select id from loki.invitation where pi = ? and prop_id = ?");
            
            ps.setInt(1,pi);
            ps.setInt(2,propId);
            
            ResultSet rs = ps.executeQuery();
            
            while(rs.next())
            {
               if (ID == 0 ) this.ID = rs.getInt(1);
               
               keyExists = true;
               
            }
            
            ps.close();

            if ( ! keyExists )
            {
                insertEntity();
            }
            
         }
         else
         {
            /*
             * We have a full key - has it been materialized?
             */
            boolean keyExists = false;
            
            // This branch runs inside an InvitationIterator, under both an Investigator and a
            // Proposal, or with a preset pi and no parents. All three values are matched exactly,
            // zeros included, and a missing row is inserted.
            PreparedStatement ps = getConnection().prepareStatement("select 1 from loki.invitation where pi = ? and prop_id = ? and id = ?");
            
            ps.setInt(1,pi);
            ps.setInt(2,propId);
            ps.setInt(3,ID);
            
            ResultSet rs = ps.executeQuery();
            
            while(rs.next())
            {
               keyExists = true;
               
            }
            
            ps.close();

            if ( ! keyExists )
            {
               insertEntity();
            }
            
         }
      }
      
      catch (SQLException e)
      {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error retrieving pi " + pi);
      }

      // The body is evaluated once, so nested tags can read the resolved key through
      // findAncestorWithClass and the getters.
      return (EVAL_BODY_INCLUDE);

   }

   public int doEndTag() throws JspException
   {
      try
      {
         if ( commitNeeded )
         {

            PreparedStatement ps = getConnection().prepareStatement("update loki.invitation set where pi = ? and prop_id = ? and id = ?");
            ps.setInt(1,pi);
            ps.setInt(2,propId);
            ps.setInt(3,ID);

            ps.executeUpdate();
            ps.close();
         }

      }

      catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException(
               "Error: IOException while writing to the user");
      }
      
      // State is reset before super.doEndTag because the JSP container may reuse this handler for
      // another tag occurrence. Leftover nonzero keys would change which doStartTag branch runs
      // next time.
      clearServiceState();
      return super.doEndTag();

   }

   /**
    * Inserts the current pi, prop_id and id exactly as they stand, so callers must set every key
    * part they know before calling.
    */
   public void insertEntity() throws JspException {

      try
      {
          PreparedStatement ps = getConnection().prepareStatement("insert into loki.invitation(pi,prop_id,id) values (?,?,?)");
          
          ps.setInt(1,pi);
          ps.setInt(2,propId);
          ps.setInt(3,ID);
     
          ps.executeUpdate();
      
          ps.close();

       }
      
       catch (SQLException e)
       {
          e.printStackTrace();
          freeConnection();
          throw new JspTagException("Error: IOException while writing to the user");
       }
   }


    public int getPi() {
        return pi;
    }

    
    public void setPi(int pi) {
        this.pi = pi;
    }

    public int getPropId() {
        return propId;
    }

    
    public void setPropId(int propId) {
        this.propId = propId;
    }

    public int getID() {
        return ID;
    }

    
    public void setID(int ID) {
        this.ID = ID;
    }

    
    private void clearServiceState() {
        this.pi = 0;
        this.propId = 0;
        this.ID = 0;
        this.newRecord = false;
        commitNeeded = false;
        parentEntities = new Vector<LokiTagLibTagSupport>();
    }
 
    
    /**
     * Flushing and closing the ObjectOutputStream pushes its buffered data into bos before
     * toByteArray copies it. A non-Serializable obj makes writeObject throw
     * NotSerializableException, which is an IOException, and it is rethrown as a JspException
     * carrying only the message.
     */
    static public byte[] getBytes(Object obj) throws JspException
    {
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
        catch(IOException ioe)
        {
            throw new JspException(ioe.getMessage());
        }
    }
   
    /**
     * Reverses getBytes by reading one object back. A class missing from the classpath gives
     * ClassNotFoundException, and both checked exceptions pass to the caller.
     */
    static public Object getObject(byte[] bytes)
            throws IOException, ClassNotFoundException
    {
    
        return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

}
