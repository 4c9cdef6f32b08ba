/*
 * Adds one more string, with a getter and setter, to everything inherited from CommentSetGet.
 */
package com.ixletro.setget;

public class ReplaySetGet extends CommentSetGet {
	String comment_content;

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}
}
