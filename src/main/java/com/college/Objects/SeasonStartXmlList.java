/*
 * Holds one sport's season record as plain strings: names and gender, plus the start and end of
 * the regular season and of the post-season. Every field has a matching getter and setter. Nothing
 * parses or checks the values, and each stays null until set.
 */
package com.college.Objects;

public class SeasonStartXmlList {
	/**
	 * The fields are package-private, so code in com.college.Objects can also read and write them
	 * without the accessors.
	 */
	String sportId;
	String sportName;
	String sportGender;
	String seasonName;
	String seasonStart;
	String seasonEnd;
	String postSeasonStart;
	String postSeasonEnd;

	public String getSportId() {
		return sportId;
	}

	public void setSportId(String sportId) {
		this.sportId = sportId;
	}

	public String getSportName() {
		return sportName;
	}

	public void setSportName(String sportName) {
		this.sportName = sportName;
	}

	public String getSportGender() {
		return sportGender;
	}

	public void setSportGender(String sportGender) {
		this.sportGender = sportGender;
	}

	public String getSeasonName() {
		return seasonName;
	}

	public void setSeasonName(String seasonName) {
		this.seasonName = seasonName;
	}

	public String getSeasonStart() {
		return seasonStart;
	}

	public void setSeasonStart(String seasonStart) {
		this.seasonStart = seasonStart;
	}

	public String getSeasonEnd() {
		return seasonEnd;
	}

	public void setSeasonEnd(String seasonEnd) {
		this.seasonEnd = seasonEnd;
	}

	public String getPostSeasonStart() {
		return postSeasonStart;
	}

	public void setPostSeasonStart(String postSeasonStart) {
		this.postSeasonStart = postSeasonStart;
	}

	public String getPostSeasonEnd() {
		return postSeasonEnd;
	}

	public void setPostSeasonEnd(String postSeasonEnd) {
		this.postSeasonEnd = postSeasonEnd;
	}
}
