/*
 * Holds one message board topic as strings. Several fields are public and read directly, which is
 * how the times, category id and offence count are reached, since they have setters but no
 * getters. author_image can only be set.
 */
package com.ixletro.setget;

public class MessageBoardSetGet {
	public String topic_id;
	public String title;
	public String create_time;
	public String update_time;
	public String category_id;
	public String posts_count;
	String text;
	public String offences_count;
	/**
	 * author_id alone starts as an empty string instead of null, so getAuthor_id() returns a
	 * non-null value until a null is set.
	 */
	String author_id = "";
	String author_name;
	String author_image;

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getPosts_count() {
		return posts_count;
	}

	public void setPosts_count(String posts_count) {
		this.posts_count = posts_count;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setOffences_count(String offences_count) {
		this.offences_count = offences_count;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}

	public void setAuthor_image(String author_image) {
		this.author_image = author_image;
	}
}
