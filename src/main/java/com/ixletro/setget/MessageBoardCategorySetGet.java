/*
 * Holds a message board category's values in public fields, which callers read directly, since the
 * class has setters but no getters. Every value is a string that starts as null, and nothing
 * converts the times or checks the status.
 */
package com.ixletro.setget;

public class MessageBoardCategorySetGet {
	public String id;
	public String title;
	public String create_time;
	public String update_time;
	public String parent_category_id;
	public String status;

	public void setId(String id) {
		this.id = id;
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

	public void setParent_category_id(String parent_category_id) {
		this.parent_category_id = parent_category_id;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
