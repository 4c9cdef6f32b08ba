package com.ixletro.setget;

public class CommentSetGet {
	String comment_title;
	String comment_detail;
	
	String comment_other;
	String comment_username;

	public String getComment_title() {
		return comment_title;
	}

	public void setComment_title(String comment_title) {
		this.comment_title = comment_title;
	}

	public String getComment_detail() {
		return comment_detail;
	}

	public void setComment_detail(String comment_detail) {
		this.comment_detail = comment_detail;
	}

	public String getComment_other() {
		return comment_other;
	}

	public void setComment_other(String comment_other) {
		this.comment_other = comment_other;
	}

	public String getComment_username() {
		return comment_username;
	}

	public void setComment_username(String comment_username) {
		this.comment_username = comment_username;
	}
	
	
}
