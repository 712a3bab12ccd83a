/*
 * Tag that prints, reads or sets the prop_id of the nearest enclosing Invitation, sending every
 * access to that ancestor instead of keeping any state of its own.
 */
package edu.cyroza.loki.invitation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class InvitationPropId extends LokiTagLibTagSupport {

   public int doStartTag() throws JspException
   {
        try
        {
            Invitation invitation = (Invitation) findAncestorWithClass(this,
                                 Invitation.class);

            // Nothing is printed while the Invitation has an update pending. Without an enclosing
            // Invitation, invitation is null and the NullPointerException is rethrown as JspTagException.
            if (!invitation.commitNeeded) pageContext.getOut().print(invitation.getPropId());

        } catch (Exception e)
        {
               e.printStackTrace();
               throw new JspTagException("Error: Can't find enclosing Invitation for propId tag ");
        }

        return (SKIP_BODY);
   }

   /**
    * Returns the enclosing Invitation's propId. With no such ancestor, the NullPointerException is
    * rethrown as a JspTagException.
    */
   public int getPropId() throws JspTagException
   {
      try {
         Invitation invitation = (Invitation) findAncestorWithClass(this,
                              Invitation.class);

                              return invitation.getPropId();

        } catch (Exception e)
        {
               e.printStackTrace();
               throw new JspTagException("Error: Can't find enclosing Invitation for propId tag ");
        }

   }

   /**
    * Writes through to the enclosing Invitation. This changes the prop_id that its other nested
    * tags read and that its doEndTag binds. A missing ancestor fails in the same way as in
    * getPropId.
    */
   public void setPropId(int propId) throws JspTagException
   {
      try {
         Invitation invitation = (Invitation) findAncestorWithClass(this,
                              Invitation.class);

         invitation.setPropId(propId);


        } catch (Exception e)
        {
               e.printStackTrace();
               throw new JspTagException("Error: Can't find enclosing Invitation for propId tag ");
        }

   }


}
