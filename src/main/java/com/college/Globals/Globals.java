/*
 * Holds app-wide constants and shared static state: preference keys, feed and score-API URL
 * templates, and device and purchase fields. The templates carry angle-bracket placeholders such
 * as <SPORT_ID>, <CONF_ID>, <DATE_QUERY>, <DIV_ID> and <LIMIT>. Callers such as CollegeGameParser
 * fill these in with String.replace before opening the URL, and any placeholder left unreplaced is
 * sent literally. Fields that are not final are process-wide mutable values with no
 * synchronization here.
 */
package com.college.Globals;

public class Globals {

	public static String PREF_CURRENT_CAT_MB = "current_cat_MB";
	public static String PREF_CURRENT_CONF = "current_conf";
	public final static String PREF_GAME_TODAY_SELECTED = "gameTodayIsSelected";

	public static final String SEASON = "2011";
	public static final String SEASON_START_URL = "http://feeds.scores-api.example/sports/seasons.xml";
	/**
	 * All three placeholders, including <OFF_SET>, must be replaced by the caller before this URL
	 * is usable.
	 */
	public static final String NEWS_URL = "http://feeds.scores-api.example/sports/<SPORT_ID>/conferences/<CONF_ID>/offset/<OFF_SET>/stories.xml";
	public final static String SCHEDULES_URL = "http://feeds.scores-api.example/sports/<SPORT_ID>/conferences/<CONF_ID>/weeks/<WEEK>/schedule.xml";
	public final static String SCHEDULES_URL_TEAM = "http://feeds.scores-api.example/sports/<SPORT_ID>/schools/<COLLEGE_ID>/schedule.xml";

	public final static String PREVIEW_RECAP_URL = "http://feeds.scores-api.example/sports/<SPORT_ID>/game-stories/<PREVIEW_ID>.xml";

	public final static String ANDROID_URL = "http://market.android.com/search?q=pname:<packagename>";
	public final static String ANDROID_URL_DEV = "http://market.android.com/search?q=pub:\"Example Publisher Ltd.\"";

	// ---------------------------------------
	// Get these codes inprogress, finals,
	// status=In-Progress&sortBy=date&sortDirection=asc
	// sportid, & conf, sortBy=date&sortDirection=asc games
	// ---------------------------------------
	public final static String GAMES_INPROGRESS_URL = "http://scores-api.example/api/csf.scores.live?sportId=<SPORT_ID>&conferenceId=<CONF_ID>&status=In-Progress&sortBy=date&sortDirection=asc";
	/**
	 * <DATE_QUERY> follows the conference id with no separator, so the text put in its place must
	 * begin with its own '&' to form a separate query parameter.
	 */
	public final static String GAMES_FOR_DATES_URL = "http://scores-api.example/api/csf.scores.live?sportId=<SPORT_ID>&conferenceId=<CONF_ID><DATE_QUERY>&sortBy=date&sortDirection=asc";
	/**
	 * <DIV_ID> may take a comma-separated list; CollegeGameParser puts "1,2" here for football and
	 * "1" for every other sport.
	 */
	public final static String GAMES_TODAY_ALL_CONF_URL = "http://scores-api.example/api/csf.scores.live?sportId=<SPORT_ID><DATE_QUERY>&divisionIds=<DIV_ID>&sortBy=date&sortDirection=asc";
	public final static String GAMES_FOR_DATES_ALL_CONF_URL = "http://scores-api.example/api/csf.scores.live?sportId=<SPORT_ID><DATE_QUERY>&sortBy=date&sortDirection=asc";
	/**
	 * Unlike GAMES_INPROGRESS_URL, this filters on primaryConference instead of conferenceId and
	 * caps the result count with <LIMIT>.
	 */
	public final static String GAMES_INPROGRESS_ALL_CONF_URL = "http://scores-api.example/api/csf.scores.live?sportId=<SPORT_ID>&primaryConference=<CONF_ID>&status=In-Progress&sortBy=date&sortDirection=asc&limit=<LIMIT>";

	public final static String GAMES_FINAL_URL = "http://scores-api.example/api/csf.scores.live?sportId=<SPORT_ID>&conferenceId=<CONF_ID>&status=Final&sortBy=date&sortDirection=asc";

	// ---------------------------------------
	// Info.
	// ---------------------------------------
	public static String expireDate = "";
	public static String appId = "1";
	public static String platformId = "5";

	/**
	 * These start as 0 or empty strings, so code reading them must handle the unset values.
	 */
	public static int appInstanceId = 0;
	public static String device_id = "";
	public static String versionName = "";
	public static String primaryGooglePlayAccount = "";

	public static String deviceXMLPath = "/data/data/";

	public static String purchaseListXML = "purchasedate.xml";

	/**
	 * The purchase state starts as "free".
	 */
	public static String globalPurchaseState = "free";

	public final static String AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>";
	public final static String AMAZON_URL_DEV = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>&showAll=1";

	public static String urlScoreCheckRange = "http://files.scores-api.example/sports-schedules.xml";
	/**
	 * This device-side name is the same file name that ends urlScoreCheckRange.
	 */
	public static String deviceScoreCheckerXML = "sports-schedules.xml";

}
