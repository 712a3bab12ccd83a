/*
 * Gives a nested tag access to the middle name of the closest enclosing Delegate, found again with
 * findAncestorWithClass on each call. doStartTag writes the HTML-escaped name to the page unless
 * that Delegate's commitNeeded flag is set, while getMiddleName and setMiddleName forward to the
 * same Delegate.
 */
package edu.cyroza.loki.delegate;

import edu.cyroza.loki.LokiTagLibTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class DelegateMiddleName
extends LokiTagLibTagSupport{
	
	public int doStartTag() throws JspException{
		try{
			// A missing Delegate ancestor comes back as null; dereferencing it on the next line
			// throws, and the catch reports that, like an output error, as a JspTagException.
			Delegate entity = (Delegate)findAncestorWithClass(this, Delegate.class);
			if(!entity.commitNeeded){
				pageContext.getOut().print(encodeHtml(entity.getMiddleName()));
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegate" +
					" for middleName tag ");
		}
		return SKIP_BODY;
	}
	
	/**
	 * Escapes the five HTML-special characters, so a&b becomes a&amp;b. A null input gives null
	 * back, not an empty string.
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
	
	public String getMiddleName() throws JspTagException{
		try{
			return ((Delegate)findAncestorWithClass(this, Delegate.class)).getMiddleName();
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegate" +
					" for middleName tag ");
		}
	}
	
	/**
	 * Writes through to the enclosing Delegate; this tag keeps no name of its own.
	 */
	public void setMiddleName(String middleName) throws JspTagException{
		try{
			((Delegate)findAncestorWithClass(this, Delegate.class)).
			setMiddleName(middleName);
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JspTagException("Error: Can't find enclosing Delegate" +
					" for middleName tag ");
		}
	}
	
}
