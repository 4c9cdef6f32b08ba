/*
 * Holds application-wide values in static fields of one class with no methods: user-facing message
 * texts, preference key names, fixed calendar target times, and endpoint addresses for news feeds,
 * app data and a message board API. Most fields are final constants. Several preference and login
 * fields are plain public statics, so any code can reassign them and every later reader sees the
 * change.
 */
package com.ixletro.globals;

import java.util.GregorianCalendar;

public class Globals {
	
	
	/*******************************************************/
	/*  App register params section                        */
	/*******************************************************/
	public static final String REG_TO_POST = "Registration is required to post to Message Boards.";
	/**
	 * Each of these registration prompts is a separate field with its own copy of the text, so
	 * editing one leaves the others unchanged.
	 */
	public static final String REG_TO_POST_EDITED = "Registration is required to post to Message Boards.";
	public static final String REG_TO_POST_DELETED = "Registration is required to post to Message Boards.";
	public static final String REG_TO_LIKE_UNLIKE = "Registration is required to post to Message Boards.";
	public static final String REG_TO_LIKE_UNLIKE_TOPIC = "Registration is required to post to Message Boards.";
	public static final String INSERT_TEXT = "Please insert text";
	public static final String FILL_TITLE_DETAIL = "Please fill title and detail both";
	public static final String LIKE_SUCCESSFULLY = "Post is liked successfully";
	public static final String UNLIKE_SUCCESSFULLY = "Post is unliked successfully";
	public static final String LIKE_SUCCESSFULLY_TOPIC = "Topic is liked successfully";
	public static final String UNLIKE_SUCCESSFULLY_TOPIC = "Topic is unliked successfully";
	public static final String CHILD_POST_AVAILABLE = "Child post is available,so does not permission to delete post";
	public static final String POST_DELETED = "Post is deleted";
	public static final String POST_EDITED = "Post is edited";
	public static final String COMMENT_POSTED = "Your comment has been posted";
	public static final String FILL_DESC_REPORT = "Please fill description to report";
	public static final String REPORT_INSERTED = "Report is Inserted";
	public static final String TOPIC_INSERTED = "Topic is Inserted";
	public static final String TOPIC_UPDATE = "Topic is updated successfully";
	public static final String VERIFY_ALERT_TITLE = "Verification";
	public static final String VERIFY_MSG_FOR_ALERT_DIALOG = "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.";
	public static final String RECOVER_MSG_FOR_ALERT_DIALOG = "Please goto your Email address. Just tap the link in your Reset password Email in order to change your password.";
	public static final String RESEND_CONF_EMAIL_MSG = "Resend confirmation email successfully";
	
	/**
	 * From here on, each PREF_ string is used as the name of a key, not as the value stored under
	 * it.
	 */
	public static final String TAB_TOTAL = "tab_total_identifier";
	public static final String PREF_CURRENTTAB = "current_tab";
	public static final String PREF_CURRENTCONF = null;
	/**
	 * These four are not final: assigning any of them at run time changes the value for every
	 * class that reads it afterwards.
	 */
	public static String PREF_USERNAME = "username";
	public static String PREF_PASSWORD = "password";
	public static String PREF_ISLOGOUT = "islogout";
	/**
	 * Holds the text "true", not a boolean, so it can only be compared as a string.
	 */
	public static String PREF_KEEP_ME_LOGGED_IN = "true";
	public static final String ACTIVE = "active";
	
	public static final String REGISTERED = "registered";
	public static final String VERIFY = "you need to verify your email address";
	/**
	 * Login state is the string "false" here, not a boolean, and STATUS_VALUE starts as null; both
	 * are mutable and shared by every reader.
	 */
	public static String USER_LOGGED_IN_OR_NOT = "false";
	public static String STATUS_VALUE = null;
	
	/**
	 * A second, final set of key names, for the logged-in user's id, screen name, name, email and
	 * status.
	 */
	public static final String PREF_LOGIN_ID = "login_id";
	public static final String PREF_SCREEN_NAME = "login_screen_name";
	public static final String PREF_LOGIN_NAME = "login_name";
	public static final String PREF_LOGIN_EMAIL = "login_email";
	public static final String PREF_STATUS = "login_status";
	
	/**
	 * GregorianCalendar months count from zero, so the month argument in each of these four is one
	 * less than the calendar month, followed by hour, minute and second. The references are final
	 * but GregorianCalendar objects are mutable, so calling set or add on one changes it for all
	 * readers.
	 */
	public static final  GregorianCalendar GOAL_TIME   = new GregorianCalendar(2012, 10, 6, 1, 0, 0);
	public static final  GregorianCalendar nextElection1  = new GregorianCalendar(2014, 10, 4, 22, 0, 0);
	public static final  GregorianCalendar nextElection2 = new GregorianCalendar(2016, 10, 8, 22, 0, 0);
	public static final  GregorianCalendar nextElection3 = new GregorianCalendar(2018, 10, 6, 22, 0, 0);

	/**
	 * The category ids below match the numbers in the feed paths of NEWS_URL and BITCOIN_NEWS_URL;
	 * keep each id in step with its feed path.
	 */
	public final static String NEWS_URL = "http://feeds.forum.example/sports/categories/300/stories.xml";
	public final static String BITCOIN_NEWS_URL = "http://feeds.forum.example/sports/categories/318/stories.xml";
	public static final String BITCOIN_CATEID = "318";
	/**
	 * AppDataParser.getData fetches this address.
	 */
	public static final String APP_DATA_URL = "https://appdata.example/electionRepData.xml";
	public static final String BITCOIN_CONST = "Bitcoin";
	
	public final static String NEWS_CATEID = "300";
	
	public final static String ELECTION_CONST = "Election";		
	
	/**
	 * The category addresses share one path and differ only by a fixed parent_id query value.
	 */
	public final static String MESSAGEBOARD_CATEGORY_URL = "http://forum.example/api/dcboard.categories";
	public final static String MESSAGEBOARD_CATEGORY_URL_TEMP = "http://forum.example/api/dcboard.categories?parent_id=6";
	public final static String MESSAGEBOARD_CATEGORY_BITCOIN_URL = "http://forum.example/api/dcboard.categories?parent_id=7";
	public final static String MESSAGEBOARD_CATEGORY_ELECTION_URL = "http://forum.example/api/dcboard.categories?parent_id=8";
	/**
	 * Angle-bracket tokens such as <SPORT_ID> and <CONFERENCE_ID> are not real values; each must
	 * be replaced in the string before the address is requested.
	 */
	public final static String MESSAGEBOARD_CATEGORY_LIVE_CLOCK_URL = "http://feeds.forum.example/sports/<SPORT_ID>/conferences/<CONFERENCE_ID>/teams.xml";
	public final static String MESSAGEBOARD_TOPIC_PER_CATEGORY_URL = "http://forum.example/api/dcboard.topics?category_id=41&limit=10";
	/**
	 * Same path as the address above, but the category is a <CATEGORY_ID> token and no limit is
	 * set.
	 */
	public final static String MESSAGEBOARD_TOPIC_PER_CATEGORY_URL_2 = "http://forum.example/api/dcboard.topics?category_id=<CATEGORY_ID>";
	public final static String MESSAGEBOARD_POST_URL_GET = "http://forum.example/api/dcboard.posts?topic_id=<TOPIC_ID>";
	/**
	 * Ends with '?', so query parameters are appended by the caller; the _TEMP variant below shows
	 * one parameter set: text, topic_id and reply_on.
	 */
	public final static String MESSAGEBOARD_POST_URL_PUT = "http://forum.example/api/dcboard.posts.post?";
	public final static String MESSAGEBOARD_POST_URL_PUT_TEMP = "http://forum.example/api/dcboard.posts.post?text=<TEXTDETAIL>&topic_id=<TOPIC_ID>&reply_on=<AUTHOR_ID>";
	
	/**
	 * Both rate addresses also end with '?' and carry no parameters of their own.
	 */
	public final static String LIKE_POST_URL = "http://forum.example/api/dcboard.posts.rate?";
	public final static String LIKE_TOPIC_URL = "http://forum.example/api/dcboard.topics.rate?";
	/**
	 * The delete, edit and put addresses share one path: delete differs only by its <POST_ID>
	 * token, and edit has exactly the same text as MESSAGEBOARD_POST_URL_PUT.
	 */
	public final static String MESSAGEBOARD_POST_DELETE_URL = "http://forum.example/api/dcboard.posts.post?id=<POST_ID>";
	public final static String MESSAGEBOARD_POST_EDIT_URL = "http://forum.example/api/dcboard.posts.post?";
	public final static String MESSAGEBOARD_TOPIC_DETAIL_PER_CATEGORY_URL = "http://forum.example/api/dcboard.topics.topic?id=<TOPIC_ID>";
	public final static String MESSAGEBOARD_TOPIC_ADD_URL_TEMP = "http://forum.example/api/dcboard.topics.topic?";
	public final static String MESSAGEBOARD_TOPIC_ADD_URL = "http://forum.example/api/dcboard.topics.topic?text=new topic&category_id=1&title=new topic";
	/**
	 * Unlike most addresses here, login uses https and carries a fixed query parameter.
	 */
	public final static String LOGIN_URL = "https://forum.example/api/auth.login?_v=2.0";
	public final static String RESEND_CONF_EMAIL_URL = "http://forum.example/api/users.user.resend-email";
	public final static String REGISTER_URL = "http://forum.example/api/users.user?";
	
	public static final String RECOVER_PASS_URL = "http://forum.example/api/users.user.recover?";
	public static final String REPORT_THIS_URL = "http://forum.example/api/dcboard.offences.offence?";
	
}
