/*
 * Loops a JSP body once per loki.invitation row whose key matches whatever is known from enclosing
 * Investigator and Proposal tags or from attributes. doStartTag runs the query and loads the first
 * row. doAfterBody moves to each following row, exposing it through the getters and through a
 * counter stored under the page attribute named by var. Static helpers count matching rows for a
 * given investigator, a given proposal, or a full key.
 */
package edu.cyroza.loki.invitation;

import edu.cyroza.loki.LokiTagLibBodyTagSupport;
import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.investigator.Investigator;
import edu.cyroza.loki.proposal.Proposal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class InvitationIterator extends LokiTagLibBodyTagSupport {

  
   /**
    * Holds the key of the current row. A zero in any field means that column gets no filter when
    * the query is built.
    */
   int pi = 0;
   
   int propId = 0;
   
   int ID = 0;

   
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

   /**
    * The open result set is shared between doStartTag and doAfterBody. rsCount is the 1-based
    * number of the current row.
    */
   ResultSet rs = null;
   String var = null;
   int rsCount = 0;

   /**
    * Creates a temporary InvitationIterator only to borrow getConnection and freeConnection. A
    * non-numeric id makes Integer.parseInt throw an unchecked NumberFormatException, which is not
    * caught here. The count is returned as a decimal string, such as "3".
    */
   public static String invitationCountByInvestigator(String id) throws JspTagException
   {
       int count = 0;

       InvitationIterator iter = new InvitationIterator();
       
       try
       {
           int c = 1;
           
           PreparedStatement ps = iter.getConnection().prepareStatement("SELECT count(*) from loki.invitation where 1=1 and id = ?");
           
           ps.setInt(c++,Integer.parseInt(id));
       
           ResultSet rs = ps.executeQuery();

           if (rs.next())
           {
               count = rs.getInt(1);
           }

           ps.close();
           
           iter.freeConnection();

       }
       
       catch (SQLException e)
       {
           e.printStackTrace();
           iter.freeConnection();
           throw new JspTagException("Error: JDBC error generating Invitation iterator");
       }


       return "" + count;
   }

   
   /**
    * Returns true when the count string is anything other than "0".
    */
   public static Boolean investigatorHasInvitation(String id) throws JspTagException
   {
       return ! invitationCountByInvestigator(id).equals("0");
   }

   
   /**
    * Follows the same pattern, binding propId first and pi second to match the placeholder order.
    */
   public static String invitationCountByProposal(String propId, String pi) throws JspTagException
   {
       int count = 0;

       InvitationIterator iter = new InvitationIterator();
       
       try
       {
           int c = 1;
           
           PreparedStatement ps = iter.getConnection().prepareStatement("SELECT count(*) from loki.invitation where 1=1 and prop_id = ? and pi = ?");
           
           ps.setInt(c++,Integer.parseInt(propId));
           ps.setInt(c++,Integer.parseInt(pi));
       
           ResultSet rs = ps.executeQuery();

           if (rs.next())
           {
               count = rs.getInt(1);
           }

           ps.close();
           
           iter.freeConnection();

       }
       
       catch (SQLException e)
       {
           e.printStackTrace();
           iter.freeConnection();
           throw new JspTagException("Error: JDBC error generating Invitation iterator");
       }


       return "" + count;
   }

   
   public static Boolean proposalHasInvitation(String propId, String pi) throws JspTagException
   {
       return ! invitationCountByProposal(propId, pi).equals("0");
   }


   /**
    * Binds the values in the order id, prop_id, pi, and returns true when at least one row matches
    * all three.
    */
   public static Boolean investigatorProposalExists(String id, String propId, String pi) throws JspTagException
   {
       int count = 0;

       InvitationIterator iter = new InvitationIterator();
       
       try
       {
           int c = 1;
           
           PreparedStatement ps = iter.getConnection().prepareStatement("SELECT count(*) from loki.invitation where 1=1 and id = ? and prop_id = ? and pi = ?");
           
           ps.setInt(c++,Integer.parseInt(id));
           ps.setInt(c++,Integer.parseInt(propId));
           ps.setInt(c++,Integer.parseInt(pi));
       
           ResultSet rs = ps.executeQuery();

           if (rs.next())
           {
               count = rs.getInt(1);
           }

           ps.close();
           
           iter.freeConnection();

       }
       
       catch (SQLException e)
       {
           e.printStackTrace();
           iter.freeConnection();
           throw new JspTagException("Error: JDBC error generating Invitation iterator");
       }


       return count > 0;
   }


   public int doStartTag() throws JspException
   {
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
      
      
      // Enclosing Investigator and Proposal tags narrow the query. With neither present and no
      // attributes set, every row is listed.
      if (investigator != null) ID = investigator.getID();
      if (proposal != null)
      {
          propId = proposal.getPropId();
          pi = proposal.getPi();
      }
      
      
      try
      {
         int c = 1;

         
         // Only nonzero keys add a condition, and the setInt calls follow the same id, prop_id, pi
         // order, with c counting from 1. Example: a Proposal with pi 3 and prop_id 12 and no
         // Investigator gives "where 1=1 and prop_id = ? and pi = ?", so 12 binds to 1 and 3 binds
         // to 2.
         PreparedStatement ps = getConnection().prepareStatement("SELECT pi, prop_id, id from loki.invitation where 1=1" + (ID == 0 ? "" : " and id = ?") + (propId == 0 ? "" : " and prop_id = ?") + (pi == 0 ? "" : " and pi = ?") + " order by pi,prop_id,id");
         
         if ( ID != 0 ) ps.setInt(c++,ID);
         if ( propId != 0 ) ps.setInt(c++,propId);
         if ( pi != 0 ) ps.setInt(c++,pi);

         rs = ps.executeQuery();

         // The first row is loaded into the key fields so a nested Invitation can read it, and var
         // is set to 1. EVAL_BODY_INCLUDE writes the body straight to the output.
         if (rs.next())
         {
            this.pi = rs.getInt(1);
            this.propId = rs.getInt(2);
            this.ID = rs.getInt(3);
            pageContext.setAttribute(var, ++rsCount);
            return (EVAL_BODY_INCLUDE);
         }
      }
      catch (SQLException e)
      {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error generating Invitation iterator");
      }

      clearServiceState();
      return (SKIP_BODY);

   }

   /**
    * Runs after each pass of the body. Advancing the shared result set loads the next row and
    * bumps the counter, and EVAL_BODY_AGAIN repeats the body. When the rows run out, the state is
    * reset and the connection is freed.
    */
   public int doAfterBody() throws JspTagException
   {
      try {
         if (rs.next())
         {
            this.pi = rs.getInt(1);
            this.propId = rs.getInt(2);
            this.ID = rs.getInt(3);
            pageContext.setAttribute(var, ++rsCount);
            return (EVAL_BODY_AGAIN);
         }
      } catch (SQLException e) {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException(
               "Error: JDBC error iterating across Invitation");
      }

      clearServiceState();
      freeConnection();

      return (SKIP_BODY);
   }

   private void clearServiceState()
   {
       this.pi = 0;
       this.propId = 0;
       this.ID = 0;
       parentEntities = new Vector<LokiTagLibTagSupport>();
       rs = null;
       var = null;
       rsCount = 0;
   }

   public String getVar()
   {
     return var;
   }

   public void setVar(String value)
   {
     var = value;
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

}
