package com.college.Parsing;

import com.CynoNix.HttpManager;
import com.JalriZo.LogUtils;
import com.JalriZo.SmartDomParser;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.CollegeCaches.CollegeScheduleCache;
import com.college.Objects.CollegeSchedule;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches schedule feeds and turns each <game> element into a CollegeSchedule. Like the headline
 * parser, it fills a shared field that each public call resets first.
 */
public class CollegeScheduleParser extends SmartDomParser {
	private final static String CLASS_TAG = "CollegeScheduleParser";
	private ArrayList<CollegeSchedule> mCollegeScheduleList = new ArrayList<CollegeSchedule>();

	//Used to get the schedules for a single college
	public ArrayList<CollegeSchedule> getCollegeSchedules(int sportId, String collegeId) {
		// Reset so games from an earlier request on this instance are not mixed in.
		mCollegeScheduleList = new ArrayList<CollegeSchedule>();
		String xmlUrl = "http://feeds.scores-data.example/sports/<SPORT_ID>/schools/<COLLEGE_ID>/schedule.xml";
		xmlUrl = xmlUrl.replace("<SPORT_ID>", String.valueOf(sportId));
		xmlUrl = xmlUrl.replace("<COLLEGE_ID>", collegeId);
		
		//get the data
		HttpManager sc = new HttpManager();
		try{
			parseInputStream(sc.getInputStream(xmlUrl));
		}catch(Exception exc){
			// Returns null on failure so callers can tell it apart from an empty schedule.
			mCollegeScheduleList = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the College Schedules.", exc);
		}finally{
			//make sure the connection is closed
			sc.close();
		}
		return mCollegeScheduleList;
	}

	//Used to get the schedules from all teams in the League
	public ArrayList<CollegeSchedule> getLeagueSchedule(int sport, int week, String conferenceId) {
		mCollegeScheduleList = new ArrayList<CollegeSchedule>();
		String weekStr;
		//these weeks are requested as the post season schedule
		if(week == 16 && sport == CollegeScheduleCache.FOOTBALL){
			weekStr = "post";
		}else if(week == 19 && sport == CollegeScheduleCache.BASKETBALL){
			weekStr = "post"; 
		}else{
			weekStr = String.valueOf(week);
		}
		
		String xmlUrl = "http://feeds.scores-data.example/sports/<SPORT_ID>/conferences/<CONF_ID>/weeks/<WEEK>/schedule.xml";
		xmlUrl = xmlUrl.replace("<SPORT_ID>", String.valueOf(sport));
		xmlUrl = xmlUrl.replace("<CONF_ID>", conferenceId);
		xmlUrl = xmlUrl.replace("<WEEK>", weekStr);
		LogUtils.debug(CLASS_TAG, "Requesting xml from " + xmlUrl);
		//get the data
		HttpManager sc = new HttpManager();
		try{
			parseInputStream(sc.getInputStream(xmlUrl));
		}catch(Exception exc){
			mCollegeScheduleList = null;
			LogUtils.warning(CLASS_TAG, "Error parsing schedule", exc);
		}finally{
			//make sure the connection is closed
			sc.close();
		}
		return mCollegeScheduleList;
	}


	@Override
	protected void parseDocument(Document xmlDoc) {
		
		//now grab all the games
		NodeList gameList = xmlDoc.getElementsByTagName("game");
		// Every game is added, and nothing is filtered out at this stage.
		for(int s = 0; s < gameList.getLength(); s++){
			Node node_game = gameList.item(s);
			CollegeSchedule college_schedule =  new CollegeSchedule();
			//now grab the child nodes that we need
			college_schedule.gameId = getNodeInnerValue(getChildByTagName(node_game, "id"));
			college_schedule.code = getNodeInnerValue(getChildByTagName(node_game, "code"));
			college_schedule.season  = getNodeInnerValue(getChildByTagName(node_game, "season"));
			college_schedule.status  = getNodeInnerValue(getChildByTagName(node_game, "status"));
			college_schedule.media   = getNodeInnerValue(getChildByTagName(node_game, "media"));
			college_schedule.articleLink  = getNodeInnerValue(getChildByTagName(node_game, "articleLink"));
			college_schedule.conferenceGame  = getNodeInnerValue(getChildByTagName(node_game, "conferenceGame"));
			college_schedule.week  = getNodeInnerValue(getChildByTagName(node_game, "week"));
		
			//now grab the tag for sport info
			Node sport_node = getChildByTagName(node_game, "sport");
			if(sport_node != null){
				college_schedule.sportId = getAttribute(sport_node, "id");
				college_schedule.sportName = getAttribute(sport_node, "name");
				college_schedule.sportGender = getAttribute(sport_node, "gender");
			}
			
			//now grab the tag for home team info
			Node home_node = getChildByTagName(node_game, "homeTeam");
			if(home_node != null){
				college_schedule.homeTeamId = getAttribute(home_node, "id");
				college_schedule.homeTeamName = getAttribute(home_node, "name");
				college_schedule.homeTeamAlias = getAttribute(home_node, "alias");
				college_schedule.homeTeamCollegeId = getAttribute(home_node, "collegeId");
				college_schedule.homeTeamAbbr = getAttribute(home_node, "collegeAbbr");

				//now grab the record, wrap in try catch so it does not break if the stats are missing
				try{
					//Need to remove invalid rankings
					college_schedule.homeTeamRank = checkRanking(getAttribute(home_node, "rank"));
					String wins   = getAttribute(home_node, "wins");
					String losses = getAttribute(home_node, "losses");
					String ties   = getAttribute(home_node, "ties");
					college_schedule.homeTeamRecord = setRecord(wins, losses, ties);
				}catch(Exception exc){
					LogUtils.warning(CLASS_TAG, "Error Parsing w/l or rank", exc);
				}
			}
			//now grab the tag for visiting team info
			Node visiting_node = getChildByTagName(node_game, "visitingTeam");
			if(visiting_node != null){
				college_schedule.visitingTeamID = getAttribute(visiting_node, "id");
				college_schedule.visitingTeamName = getAttribute(visiting_node, "name");
				college_schedule.visitingTeamAlias = getAttribute(visiting_node, "alias");
				college_schedule.visitingTeamCollegeId = getAttribute(visiting_node, "collegeId");
				college_schedule.visitingTeamAbbr = getAttribute(visiting_node, "collegeAbbr");
				
				//now grab the record, wrap in try catch so it does not break if the stats are missing
				try{	
					//Need to remove invalid rankings
					college_schedule.visitingTeamRank = checkRanking(getAttribute(visiting_node, "rank"));

					String wins   = getAttribute(visiting_node, "wins");
					String losses = getAttribute(visiting_node, "losses");
					String ties   = getAttribute(visiting_node, "ties");
					college_schedule.visitingTeamRecord = setRecord(wins, losses, ties);
				}catch(Exception exc){
					LogUtils.warning(CLASS_TAG, "Error Parsing w/l or rank", exc);
				}
			
			}
			//now grab the tag for location info
			Node location_node = getChildByTagName(node_game, "location");
			if(location_node != null){
				college_schedule.locationCity = getAttribute(location_node, "city");
				college_schedule.locationState = getAttribute(location_node, "state");
			}
			//now grab the tag for date info
			Node date_node = getChildByTagName(node_game, "date");
			if(date_node != null){
				college_schedule.dateYear = getAttribute(date_node, "year");
				college_schedule.dateMonth = getAttribute(date_node, "month");
				college_schedule.dateDay = getAttribute(date_node, "day");
				college_schedule.dateDow = getAttribute(date_node, "dow");
			}
			//now grab the tag for time info
			college_schedule.time = getNodeInnerValue(getChildByTagName(node_game, "time"));
			//check if our time is blank, if so set timeTBA flag
			if(college_schedule.time.equals("")) college_schedule.timeTBA = true;
			
			//now grab the tag for score info
			Node score_node = getChildByTagName(node_game, "score");
			if(score_node != null){
				college_schedule.scoreHomeTeam = getAttribute(score_node, "homeTeam");
				college_schedule.scoreVisitingTeam = getAttribute(score_node, "visitingTeam");
			}
			
			try{
				//Now grab the event
				Node eventNode = getChildByTagName(node_game, "event");
				if(eventNode != null){
					college_schedule.eventName = getAttribute(eventNode, "name");
				}
			}catch(Exception exc){
				LogUtils.warning(CLASS_TAG, "Error Parsing event name", exc);
			}
			
			try{
				//now grab the preview
				Node previewNode = getChildByTagName(node_game, "preview");
				if(previewNode != null){
					college_schedule.previewId = getNodeInnerValue(previewNode);
				}
			}catch(Exception exc){
				LogUtils.warning(CLASS_TAG, "Error Parsing preview", exc);
			}
			
			try{
				//now grab the recap
				Node recapNode = getChildByTagName(node_game, "recap");
				if(recapNode != null){
					college_schedule.recapId = getNodeInnerValue(recapNode);
				}
			}catch(Exception exc){
				LogUtils.warning(CLASS_TAG, "Error Parsing recap", exc);
			}
			
			//check if we are Final, save for later for filtering and sorting
			college_schedule.isFinal = CollegeDataManager.isScheduleFinal(college_schedule);
			//Set up the Name/Rank html
			college_schedule.homeNameRankHtml = setNameRankHtml(college_schedule.homeTeamName, college_schedule.homeTeamRank);
			college_schedule.visitingNameRankHtml = setNameRankHtml(college_schedule.visitingTeamName, college_schedule.visitingTeamRank);
			
			//now add the game to the list
			mCollegeScheduleList.add(college_schedule);
		}
	}
	/** 
	 * check rankings string for value between 1-25
	 * @param rank: college rank
	 */
	private String checkRanking(String rank) {

		// Check if ranking comes back as null
		if (rank == null || rank.length() == 0) {
			return "";
		}

		// check that it is a number and in the correct range
		int srank = 0;
		try {
			srank = Integer.parseInt(rank);
		} catch (Exception e) {
		}
		
		if( srank > 0 && srank < 26)
			return rank;
		else
			return "";
	}

	/**
	 * Builds a display record only when both wins and losses are present. For example, wins "8",
	 * losses "3", ties "0" gives "(8-3)", and ties "1" gives "(8-3-1)". A missing win or loss
	 * value gives "".
	 */
	private String setRecord(String wins, String losses, String ties) {

		StringBuilder sbRecord = new StringBuilder();
		boolean win_exist = false;
		boolean loss_exist = false;
		boolean ties_exist = false;

		if (wins != null && wins.length() > 0)
			win_exist = true;
		else
			win_exist = false;

		if (losses != null && losses.length() > 0)
			loss_exist = true;
		else
			loss_exist = false;

		// A tie count of "0" is treated as absent, so it does not appear in the record.
		if (ties != null && ties.length() > 0 && !ties.equals("0")) 
			ties_exist = true;
		else 
			ties_exist = false;

		if (win_exist && loss_exist) {
			sbRecord.append("(");
			sbRecord.append(wins);
			sbRecord.append("-");
			sbRecord.append(losses);
			if (ties_exist) {
				sbRecord.append("-");
				sbRecord.append(ties);
			}
			sbRecord.append(")");
		}

		return sbRecord.toString();
	}
	
	/**
	 * Wraps the name in bold and prefixes a small rank when one exists. For example, "Ohio" with
	 * rank "5" gives "<small>5</small> <b>Ohio</b>". An empty name shows as "<b>TBD</b>". The name
	 * is inserted without HTML escaping.
	 */
	private String setNameRankHtml(String teamName, String teamRank){
		String teamName_html = teamName;

		if(teamName.length() == 0)	
			teamName_html = "TBD";

		teamName_html = "<b>" + teamName_html + "</b>";
		if(teamRank.length() > 0)
			teamName_html = "<small>" + teamRank + "</small> " + teamName_html;
	
		return teamName_html;
	}
}
