package edu.cyroza.loki.invitation;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Prints, reads or sets the propId of the enclosing Invitation tag.
 */
public class InvitationPropId extends LokiTagLibTagSupport {

   public int doStartTag() throws JspException
   {
        try
        {
            Invitation a1 = (Invitation) findAncestorWithClass(this,
                                 Invitation.class);

            // Nothing is printed while the Invitation has an update pending. Without an enclosing
            // Invitation, a1 is null and the NullPointerException is rethrown as JspTagException.
            if (!a1.commitNeeded) pageContext.getOut().print(a1.getPropId());

        } catch (Exception e)
        {
               e.printStackTrace();
               throw new JspTagException("Error: Can't find enclosing Invitation for propId tag ");
        }

        return (SKIP_BODY);
   }

   public int getPropId() throws JspTagException
   {
      try {
         Invitation a1 = (Invitation) findAncestorWithClass(this,
                              Invitation.class);

                              return a1.getPropId();

        } catch (Exception e)
        {
               e.printStackTrace();
               throw new JspTagException("Error: Can't find enclosing Invitation for propId tag ");
        }

   }

   public void setPropId(int propId) throws JspTagException
   {
      try {
         Invitation a1 = (Invitation) findAncestorWithClass(this,
                              Invitation.class);

         // Writes through to the enclosing Invitation, changing the key it uses at its end tag.
         a1.setPropId(propId);


        } catch (Exception e)
        {
               e.printStackTrace();
               throw new JspTagException("Error: Can't find enclosing Invitation for propId tag ");
        }

   }


}
