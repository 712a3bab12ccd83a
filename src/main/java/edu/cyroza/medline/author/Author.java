package edu.cyroza.medline.author;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Enclosing MEDLINE author tag: holds an author's last name and fore name for the tags in its body.
 */
public class Author extends TagSupport {
	String lastName = null;
	String foreName = null;

	public int doStartTag() {
		return EVAL_BODY_INCLUDE;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getForeName() {
		return foreName;
	}

	public void setForeName(String foreName) {
		this.foreName = foreName;
	}
}
