/*
 * Prints, reads and writes the last name of the nearest enclosing Delegate tag, looking that
 * ancestor up afresh on every call instead of keeping a reference. doStartTag escapes the name
 * before printing it and prints nothing while the ancestor's commitNeeded flag is true, while
 * getLastName and setLastName pass straight through to the same ancestor.
 */
package edu.cyroza.loki.delegate;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class DelegateLastName
extends LokiTagLibTagSupport{
	
	public int doStartTag() throws JspException{
		try{
			// With no enclosing Delegate this yields null, so reading commitNeeded on the next
			// line throws and the catch turns it into the JspTagException below; a failed write to
			// the page ends up there too.
			Delegate entity = (Delegate)findAncestorWithClass(this, Delegate.class);
			if(!entity.commitNeeded){
				pageContext.getOut().print(encodeHtml(entity.getLastName()));
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegate" +
					" for lastName tag ");
		}
		return SKIP_BODY;
	}
	
	/**
	 * Escapes the five HTML-special characters, so O'Brien becomes O&#39;Brien. A null input gives
	 * null back, not an empty string.
	 */
	private static String encodeHtml(String text){
		if(text == null){return null;}
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public String getLastName() throws JspTagException{
		try{
			return ((Delegate)findAncestorWithClass(this, Delegate.class)).getLastName();
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegate" +
					" for lastName tag ");
		}
	}
	
	/**
	 * The value is stored on the enclosing Delegate, not on this tag.
	 */
	public void setLastName(String lastName) throws JspTagException{
		try{
			((Delegate)findAncestorWithClass(this, Delegate.class)).
			setLastName(lastName);
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegate" +
					" for lastName tag ");
		}
	}
	
}
