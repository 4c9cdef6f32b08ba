/*
 * Holds four string values for a message board category. Each has a getter and a setter, starts as
 * null and is package-private.
 */
package com.ixletro.setget;

public class MessageBoardCategoryLiveClockSetGet {
	String id;
	String dcboardId;
	String name;
	String clg_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDcboardId() {
		return dcboardId;
	}

	public void setDcboardId(String dcboardId) {
		this.dcboardId = dcboardId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClg_id() {
		return clg_id;
	}

	public void setClg_id(String clg_id) {
		this.clg_id = clg_id;
	}
}
