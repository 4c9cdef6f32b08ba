/*
 * Holds one game as read from the live scores feed, with every value kept as a raw string that
 * defaults to "". A field whose element or attribute is absent from the feed therefore reads as
 * empty rather than null. Identity rests on gameId alone: equals and hashCode ignore all other
 * fields, which is what lets CollegeGameParser keep only one entry per game in its list.
 */
package com.college.Objects;

public class CollegeGame {

	public String gameId = "";
	public String status = "";
	public String gameDateTime = "";
	
	// ==========================
	// SCORE ATTS
	// ==========================
	public String scoreTime = "";
	public String scoreQuarter = "";
	public String scoreYardsFromGoal = "";
	public String scoreDown = "";
	public String scoreDistance = "";
	public String scoreSegmentNumber = "";
	public String scorePossesionTeamId = "";
	public String scoreActiveState = "";

	// ==========================
	// HOME TEAM
	// ==========================
	public String homeTeamId = "";
	public String homeTeamNick = "";
	public String homeTeamName = "";
	public String homeTeamCollegeId = "";
	public String homeTeamAbbr = "";
	public String homeTeamRank = "";
	// HOME TEAM SCORE
	public String homePointTotal = "";
	public String homePointQ1 = "";
	public String homePointQ2 = "";
	public String homePointQ3 = "";
	public String homePointQ4 = "";
	public String homePointOt = "";

	// ==========================
	// Visiting TEAM
	// ==========================
	public String visitingTeamId = "";
	public String visitingTeamNick = "";
	public String visitingTeamName = "";
	public String visitingTeamCollegeId = "";
	public String visitingTeamAbbr = "";
	public String visitingTeamRank = "";
	// visitor TEAM SCORE
	public String visitorPointTotal = "";
	public String visitorPointQ1 = "";
	public String visitorPointQ2 = "";
	public String visitorPointQ3 = "";
	public String visitorPointQ4 = "";
	public String visitorPointOt = "";

	/**
	 * Stays "" unless the feed supplies a last-play element with a textual description.
	 */
	public String lastPlay = "";
	public String yardLineAlign = "";
	public String yardLineValue = "";

	/**
	 * Two games with the same gameId are equal even when their scores or status differ; if this
	 * object's gameId is null the call throws NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CollegeGame other = (CollegeGame) obj;
		if (!gameId.equals(other.gameId))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return gameId.hashCode();
	}

}
