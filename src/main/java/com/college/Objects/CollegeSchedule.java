/*
 * Holds one scheduled game: event and sport details, home and visiting team info, location, story
 * ids, date split into parts, and both scores. Nearly all fields are strings that default to "";
 * the two booleans, isFinal and timeTBA, start false. Without an equals or hashCode override, list
 * lookups and sets compare instances by reference.
 */
package com.college.Objects;

public class CollegeSchedule {

	public boolean isFinal = false;
	
	public String gameId = "";
	public String code = "";
	public String season = "";
	public String status = "";
	public String media = "";
	public String articleLink = "";
	public String conferenceGame = "";
	public String week = "";

	public String eventName = "";
	public String sportId = "";
	public String sportName = "";
	public String sportGender = "";

	// ===================
	// Home team info
	// ===================
	public String homeTeamId = "";
	public String homeTeamName = "";
	public String homeTeamAlias = "";
	public String homeTeamCollegeId = "";
	public String homeTeamAbbr = "";
	public String homeTeamRank = "";
	public String homeTeamRecord = "";
	public String homeNameRankHtml = "";

	// ===================
	// Visiting team info
	// ===================
	public String visitingTeamID = "";
	public String visitingTeamName = "";
	public String visitingTeamAlias = "";
	public String visitingTeamCollegeId = "";
	public String visitingTeamAbbr = "";
	public String visitingTeamRank = "";
	public String visitingTeamRecord = "";
	public String visitingNameRankHtml = "";

	public String locationCity = "";
	public String locationState = "";

	// ===================
	// Game ID's
	// ===================
	public String recapId = "";
	public String previewId = "";

	// ===================
	// Game date and time
	// ===================
	public String dateYear = "";
	public String dateMonth = "";
	public String dateDay = "";
	public String dateDow = "";
	public String time = "";

	// ===================
	// Score
	// ===================
	public String scoreHomeTeam = "";
	public String scoreVisitingTeam = "";
	
	public boolean timeTBA = false;
}
