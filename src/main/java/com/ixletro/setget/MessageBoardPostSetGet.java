/*
 * Holds one message board post as strings received as-is, plus per-post view state a list can
 * keep. Each server field has a setter, but category, topic, the times, the offence count and the
 * author image have no getter, so outside this package they can be set but not read. The rest is
 * view state: an int, flags and typed strings.
 */
package com.ixletro.setget;

public class MessageBoardPostSetGet {
	String post_id;
	String category_id;
	String topic_id;
	String reply_on;
	String text;
	String create_time;
	String update_time;
	String offences_count;
	String like;
	String unlike;
	String author_id;
	String author_name;
	String author_image;
	/**
	 * This is the only int field, so it reads 0 until set.
	 */
	int fromRootNode;
	/**
	 * This is a primitive with a setter only: it starts false, and no accessor here returns it.
	 */
	boolean edittextVisible;
	String str_text_config_change;
	/**
	 * These boxed Booleans start as false rather than null, so their getters can be unboxed
	 * directly. Passing null to a setter would make the getter return null and unboxing it throw
	 * NullPointerException.
	 */
	Boolean isCommentButtonClicked = false;
	Boolean isEditPost_EditTextVisible = false;
	String str_for_edit_post_config_change;

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getReply_on() {
		return reply_on;
	}

	public void setReply_on(String reply_on) {
		this.reply_on = reply_on;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public void setOffences_count(String offences_count) {
		this.offences_count = offences_count;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getUnlike() {
		return unlike;
	}

	public void setUnlike(String unlike) {
		this.unlike = unlike;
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

	/**
	 * This returns the stored int unchanged; 0 means it was never set.
	 */
	public int getFromRootNode() {
		return fromRootNode;
	}

	public void setFromRootNode(int fromRootNode) {
		this.fromRootNode = fromRootNode;
	}

	public void setEdittextVisible(boolean edittextVisible) {
		this.edittextVisible = edittextVisible;
	}

	public String getStr_text_config_change() {
		return str_text_config_change;
	}

	public void setStr_text_config_change(String str_text_config_change) {
		this.str_text_config_change = str_text_config_change;
	}

	/**
	 * This returns the boxed value, which is the field's false default until
	 * setIsCommentButtonClicked is called.
	 */
	public Boolean getIsCommentButtonClicked() {
		return isCommentButtonClicked;
	}

	public void setIsCommentButtonClicked(Boolean isCommentButtonClicked) {
		this.isCommentButtonClicked = isCommentButtonClicked;
	}

	public Boolean getIsEditPost_EditTextVisible() {
		return isEditPost_EditTextVisible;
	}

	public void setIsEditPost_EditTextVisible(Boolean isEditPost_EditTextVisible) {
		this.isEditPost_EditTextVisible = isEditPost_EditTextVisible;
	}

	public String getStr_for_edit_post_config_change() {
		return str_for_edit_post_config_change;
	}

	public void setStr_for_edit_post_config_change(String str_for_edit_post_config_change) {
		this.str_for_edit_post_config_change = str_for_edit_post_config_change;
	}
}
