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

/**
 * Deletes the loki.invitation rows that match the nonzero key fields when the tag starts; with all
 * three zero it deletes nothing. The body is never evaluated.
 */
public class InvitationDeleter extends LokiTagLibBodyTagSupport {

   int pi = 0;
   
   int propId = 0;
   
   int ID = 0;

   
   Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();

   ResultSet rs = null;
   String var = null;
   int rsCount = 0;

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
      
      
      // Ancestor keys override values set through setPi, setPropId and setID.
      if (investigator != null) ID = investigator.getID();
      if (proposal != null)
      {
          propId = proposal.getPropId();
          pi = proposal.getPi();
      }
      if (pi == 0 && propId == 0 && ID == 0) return (SKIP_BODY);
      
      
      try
      {
         int c = 1;
         // Each zero field drops its condition (all three zero deletes nothing, see above).
         // Placeholders appear in the order pi, prop_id, id, which the setInt calls below must
         // follow, numbered from 1 by c.
         PreparedStatement ps = getConnection().prepareStatement("DELETE from loki.invitation where 1=1" + (pi == 0 ? "" : " and pi = ?") + (propId == 0 ? "" : " and prop_id = ?") + (ID == 0 ? "" : " and id = ?"));
         
         if ( pi != 0 ) ps.setInt(c++,pi);
         if ( propId != 0 ) ps.setInt(c++,propId);
         if ( ID != 0 ) ps.setInt(c++,ID);

         ps.execute();
      }
      catch (SQLException e)
      {
         e.printStackTrace();
         freeConnection();
         throw new JspTagException("Error: JDBC error generating Invitation deleter");
      }

      return (SKIP_BODY);
   }

   public int doEndTag() throws JspException
   {
      clearServiceState();
      return super.doEndTag();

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
