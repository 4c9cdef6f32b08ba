/*
 * Turns college football and basketball feed data into display values and query parameters. Status
 * and quarter codes from games and schedules become integer phase constants, and those become
 * labels. Week numbers and afterDate/beforeDate query ranges are counted from season dates. Games,
 * schedules and headlines are found or reordered in lists. getSeasonStart fills the static date
 * fields that every other method shares, and the week and range methods call it whenever either
 * season start calendar is still null, so the parser runs again on later calls if one sport never
 * loads.
 */
package com.college.ClockProUtils;

import com.JalriZo.LogUtils;
import com.college.CollegeCaches.CollegeScheduleCache;
import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;
import com.college.Objects.CollegeSchedule;
import com.college.Objects.SeasonStartXmlList;
import com.college.Parsing.CollegeSeasonStartParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CollegeDataManager {
	private static final String CLASS_LOG_TAG = "DataManager";
	/**
	 * Football (sport id "1") postseason window, parsed by strindToDate to midnight in the default
	 * zone; the range builders switch to this window once curr_date is later than F_postSeasonEnd.
	 */
	public static Date F_postSeasonStart;
	public static Date F_postSeasonEnd;

	/**
	 * Basketball counterpart of the postseason window, taken from the sport id "2" row.
	 */
	public static Date B_postSeasonStart;
	public static Date B_postSeasonEnd;

	/**
	 * Today at midnight, set only when getSeasonStart runs, so it keeps the load day until the
	 * next load; being a midnight value, it compares with the postseason dates by calendar day.
	 */
	public static  Date curr_date;
	
	/**
	 * Season start year as a string, written by both sport branches, so whichever matching row
	 * comes later in the list decides it.
	 */
	public static String curr_year;
	// Game Phase Types
	public static final int PHASE_ERROR 			= -1;
	/**
	 * Quarters use 1 to 4, halftime 10 and overtimes 11 to 17 in order, followed by the final and
	 * delayed states; the label methods switch on these values.
	 */
	public static final int PHASE_PREGAME 			=  0;
	public static final int PHASE_QUARTER_1 		=  1;
	public static final int PHASE_QUARTER_2 		=  2;
	public static final int PHASE_QUARTER_3 		=  3;
	public static final int PHASE_QUARTER_4 		=  4;
	public static final int PHASE_HALFTIME 			= 10;
	public static final int PHASE_OVERTIME_1 		= 11;
	public static final int PHASE_OVERTIME_2 		= 12;
	public static final int PHASE_OVERTIME_3 		= 13;
	public static final int PHASE_OVERTIME_4 		= 14;
	public static final int PHASE_OVERTIME_5 		= 15;
	public static final int PHASE_OVERTIME_6 		= 16;
	public static final int PHASE_OVERTIME_7 		= 17;
	public static final int PHASE_FINAL 			= 18;
	public static final int PHASE_FINAL_OVERTIME 	= 19;
	public static final int PHASE_DELAYED 			= 20;
	
	// Season start dates, loaded by getSeasonStart()
	private static GregorianCalendar footballSeasonStart;
	/**
	 * Both are built at 01:01:01 on the start day in the default time zone; null means the season
	 * data has not been loaded yet.
	 */
	private static GregorianCalendar basketballSeasonStart;

	/**
	 * Fetches the season list from the parser, resets curr_date, then for each row with sport id
	 * "1" or "2" fills that sport's postseason dates and season start calendar.
	 */
	public static  void getSeasonStart() {
		
		CollegeSeasonStartParser college_season_start= new CollegeSeasonStartParser();
		 ArrayList<SeasonStartXmlList> list_season_start= new ArrayList<SeasonStartXmlList>(); 
		 
		 
		 list_season_start= college_season_start.getCollegeSeasonStart();
		 
		 
		 // Formatting the current time as yyyy-MM-dd and parsing it back drops the time of day,
		 // leaving midnight today.
		 Calendar c = Calendar.getInstance();
		 
		 String com_date= dateToString(c.getTime());
		 
		 Date com_date_date=strindToDate(com_date);
		 
		 curr_date=com_date_date;
		 
		 
		 // With a null list only curr_date changes and both calendars stay null, so the next week
		 // or range call tries the whole load again.
		 if(list_season_start!= null)
		 {
			 for(int i=0;i<list_season_start.size();i++)
				{
			 // Sport ids are compared as strings, ignoring case; "1" fills the football fields and
			 // "2" the basketball ones.
			 if(list_season_start.get(i).getSportId().equalsIgnoreCase("1"))
				{
			 list_season_start.get(i).getSportId();
			 list_season_start.get(i).getSportName();
			 list_season_start.get(i).getSportGender();
			 list_season_start.get(i).getSeasonName();
			 
			 String fb_seasonStart= list_season_start.get(i).getSeasonStart();
			 list_season_start.get(i).getSeasonEnd();
			 
			 String fb_postseasonstart=list_season_start.get(i).getPostSeasonStart();
			 String fb_postseasonend=list_season_start.get(i).getPostSeasonEnd();
			 
			 F_postSeasonStart=strindToDate(fb_postseasonstart);
			 
			 F_postSeasonEnd=strindToDate(fb_postseasonend);
			 
			 Date dependent_date=strindToDate(fb_postseasonend);		 
		 
			 	// The season start is expected as yyyy-MM-dd; the three parts become year, month
			 	// and day, and a month part of 9 is passed as 8 because GregorianCalendar months
			 	// run from 0.
			 	String fb_SeasonStart_parts[]=fb_seasonStart.split("-");
			
				int fb_year=Integer.parseInt(fb_SeasonStart_parts[0]);
				
				
				curr_year= String.valueOf(fb_year);  // year of the season start
				
				int fb_month=Integer.parseInt(fb_SeasonStart_parts[1]);
			
				int fb_day=Integer.parseInt(fb_SeasonStart_parts[2]);
			
			
				// Fixed at 01:01:01, so the week arithmetic elsewhere measures from one hour and a
				// bit after midnight on the start day.
				footballSeasonStart = new GregorianCalendar(fb_year, fb_month-1, fb_day, 1, 1, 1);
				}
			// Same parsing for the basketball row; a missing or malformed date part throws out of
			// the method to the caller.
			if(list_season_start.get(i).getSportId().equalsIgnoreCase("2"))
			{
	 list_season_start.get(i).getSportId();
	 list_season_start.get(i).getSportName();
	 list_season_start.get(i).getSportGender();
	 list_season_start.get(i).getSeasonName();
	 String bb_seasonStart= list_season_start.get(i).getSeasonStart();
	 list_season_start.get(i).getSeasonEnd();	
	 String bb_postseasonstart=list_season_start.get(i).getPostSeasonStart();
	 String bb_postseasonend=list_season_start.get(i).getPostSeasonEnd();
	 
	 B_postSeasonStart= strindToDate(bb_postseasonstart);
	 B_postSeasonEnd=strindToDate(bb_postseasonend);
	 
	 Date dependent_date=strindToDate(bb_postseasonend);
	 
		 String bb_SeasonStart_parts[]=bb_seasonStart.split("-");
			
			int bb_year=Integer.parseInt(bb_SeasonStart_parts[0]);
			
			 curr_year= String.valueOf(bb_year);  // year of the season start
			
			int bb_month=Integer.parseInt(bb_SeasonStart_parts[1]);
		
			int bb_day=Integer.parseInt(bb_SeasonStart_parts[2]);
		
			basketballSeasonStart = new GregorianCalendar(bb_year, bb_month-1, bb_day, 1, 1, 1);
			}
	 
			}
		 }
		 
			
		 	}
	
	
	
	// Get the game phase given a College game
	public static int calculateGamePhaseType(CollegeGame game) {
		// A null game leaves both strings empty, which matches no status and yields PHASE_ERROR;
		// all comparisons ignore case.
		String gameStatus = "";
		String gameQuarter = "";
		
		if(game != null) {
			gameStatus = game.status;
			gameQuarter = game.scoreQuarter;
		}
		
		// While in progress, the quarter value picks the phase: "1" to "4" are quarters, "5" to
		// "11" are overtimes one to seven, and "halftime" or "ot" are also accepted; any other
		// value drops out of the chain to PHASE_ERROR.
		if(gameStatus.equalsIgnoreCase("In-Progress")) {
			if(gameQuarter.equalsIgnoreCase("1")) { // 1st Quarter
				return PHASE_QUARTER_1;
			}else if(gameQuarter.equalsIgnoreCase("2")) { // 2nd Quarter
				
				// A stopped clock in the 2nd quarter is treated as halftime
				if(game.scoreActiveState.equalsIgnoreCase("false"))
					return PHASE_HALFTIME;
				else
					return PHASE_QUARTER_2;
			}else if(gameQuarter.equalsIgnoreCase("3")) { // 3rd Quarter
				return PHASE_QUARTER_3;
			}else if(gameQuarter.equalsIgnoreCase("4")) { // 4th Quarter
				return PHASE_QUARTER_4;
			}else if(gameQuarter.equalsIgnoreCase("5")) { // 1st Overtime
				return PHASE_OVERTIME_1;
			}else if(gameQuarter.equalsIgnoreCase("6")) { // 2nd Overtime
				return PHASE_OVERTIME_2;
			}else if(gameQuarter.equalsIgnoreCase("7")) { // 3rd Overtime
				return PHASE_OVERTIME_3;
			}else if(gameQuarter.equalsIgnoreCase("8")) { // 4th Overtime
				return PHASE_OVERTIME_4;
				
				
			}else if(gameQuarter.equalsIgnoreCase("9")) { // 5th Overtime
				return PHASE_OVERTIME_5;
			
				
			}else if(gameQuarter.equalsIgnoreCase("10")) { // 6th Overtime
			return PHASE_OVERTIME_6;
			
			
		}else if(gameQuarter.equalsIgnoreCase("11")) { // 7th Overtime
			return PHASE_OVERTIME_7;
						
		}else if(gameQuarter.equalsIgnoreCase("halftime")) { // Halftime
				return PHASE_HALFTIME;
			}else if(gameQuarter.equalsIgnoreCase("ot")) {	// Overtime
				return PHASE_OVERTIME_1;
			}
			
		} else if(gameStatus.equalsIgnoreCase("Pre-Game")) {
			return PHASE_PREGAME;
		} else if(gameStatus.equalsIgnoreCase("Final")) {
			return PHASE_FINAL;
		} else  if(gameStatus.equalsIgnoreCase("final overtime")) {
			return PHASE_FINAL_OVERTIME;
		} else if(gameStatus.equalsIgnoreCase("delayed")) {
			return PHASE_DELAYED;
		}
		
		// Reached for an unknown status or an unmatched in-progress quarter.
		return PHASE_ERROR;
	}
	
	
	/**
	 * A schedule carries only a status, so any in-progress schedule maps to PHASE_QUARTER_1 as a
	 * generic live value; "delayed" is not mapped here and gives PHASE_ERROR.
	 */
	public static int calculateSchedulePhaseType(CollegeSchedule schedule) {
		String gameStatus = "";
		if(schedule != null)
			gameStatus = schedule.status;
		
		if(gameStatus.equalsIgnoreCase("In-Progress")) {
			return PHASE_QUARTER_1;
		} else if(gameStatus.equalsIgnoreCase("Pre-Game")) {
			return PHASE_PREGAME;
		} else if(gameStatus.equalsIgnoreCase("Final")) {
			return PHASE_FINAL;
		} else  if(gameStatus.equalsIgnoreCase("final overtime")) {
			return PHASE_FINAL_OVERTIME;
		}
		
		return PHASE_ERROR;
	}
	
	
	/**
	 * True for both the Final and final overtime statuses.
	 */
	public static boolean isScheduleFinal(CollegeSchedule schedule) {
		int phase = calculateSchedulePhaseType(schedule);
		return (phase == PHASE_FINAL || phase == PHASE_FINAL_OVERTIME);
	}
	
	/**
	 * Writes a 1-based week number string into each schedule's week field. Each schedule has its
	 * own try, so a bad date on one is logged and the rest still get their weeks.
	 */
	public static void setScheduleWeeks(ArrayList<CollegeSchedule> scheduleList, int sportId) {

			for(CollegeSchedule sched : scheduleList) {
				// Calc week number
				try {
					if(footballSeasonStart == null || basketballSeasonStart == null) {
						getSeasonStart();
					}
					
					// Get the season start date
					GregorianCalendar seasonStart = basketballSeasonStart;
					// Any sport id other than FOOTBALL uses the basketball start. The game date
					// below is midnight while the start is 01:01:01, and the gap is divided by one
					// week with integer division before adding 1. A game 8 days after the start
					// gives (8 days − 3661 s) / 7 days = 1, so week 2, while games from the start
					// day through day 7 all give week 1. Truncation toward zero also puts games up
					// to six days before the start in week 1.
					if(sportId == CollegeScheduleCache.FOOTBALL)
						seasonStart = footballSeasonStart;
					
							
					// Get the current game date
					GregorianCalendar gameDate = new GregorianCalendar(
							Integer.parseInt(sched.dateYear),
							Integer.parseInt(sched.dateMonth) -1, // Month is 0-11
							Integer.parseInt(sched.dateDay)
							);
					
					// Get the week number of the scheduled date
					sched.week = "" + ((gameDate.getTimeInMillis() - seasonStart.getTimeInMillis()) / (1000L*60*60*24*7) + 1);
				} catch (Exception exScheduleWeeks) {
					// A null season calendar or a missing or non-numeric date part lands here.
					LogUtils.warning(CLASS_LOG_TAG, "Error setting the schedule weeks", exScheduleWeeks);
				}	
			}	
	}

	
	/**
	 * Builds "&afterDate=...&beforeDate=..." for a 1-based week. Week n starts (n−1)·7 days after
	 * the season start and ends 7 days later, so week 3 runs from start+14 to start+21 days. Week
	 * 0 or below is clamped to the first week.
	 */
	public static String getScheduleWeekString(int weekNumber, int sportId) {
		String queryDateString = "";
		
		try {
			int modWeekNumber = (weekNumber-1)*7;
			if(modWeekNumber < 0)
				modWeekNumber = 0;

			if(footballSeasonStart == null || basketballSeasonStart == null) {
				getSeasonStart();
			}
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			
			GregorianCalendar seasonStart = sportId == CollegeScheduleCache.FOOTBALL ? footballSeasonStart : basketballSeasonStart;
			
			// Set the start date
			GregorianCalendar weekStart = (GregorianCalendar)seasonStart.clone();
			// Works on a clone of the shared season calendar, so these adds never move the stored
			// start for later calls.
			weekStart.add(Calendar.DAY_OF_YEAR, modWeekNumber);
			
			String afterDateStr = dateFormat.format(weekStart.getTime());
			
			// Add 7 days for the end of the week
			weekStart.add(Calendar.DAY_OF_YEAR, 7);
			
			
			String beforeDateStr = dateFormat.format(weekStart.getTime());
			// Once today is strictly after the sport's postseason end, the whole postseason window
			// replaces the week range, whatever week was asked for.
			if(sportId==CollegeScheduleCache.FOOTBALL)
		 {
	      if(curr_date.compareTo(F_postSeasonEnd)>0)
	 {
		 afterDateStr= dateToString(F_postSeasonStart);
		 
		 beforeDateStr=dateToString(F_postSeasonEnd);
	 
	 }
		 }
		 if(sportId==CollegeScheduleCache.BASKETBALL)
		 {
		 if(curr_date.compareTo(B_postSeasonEnd)>0)
		 {
			 afterDateStr=dateToString(B_postSeasonStart);
			 beforeDateStr=dateToString(B_postSeasonEnd);
		 }
		 }
			
			queryDateString = "&afterDate=" + afterDateStr + "&beforeDate=" + beforeDateStr;
		}catch(Exception exQueryWeek) {
			// Any throw above, such as a null season calendar or postseason date, switches to
			// fixed ranges. The postseason pair is chosen only when that end date is loaded and
			// today is past it, and sport ids other than the two known ones keep the first pair.
			String afterDate = "2014-08-27";
			String beforeDate = "2014-12-08";
			
			if(sportId == CollegeScheduleCache.FOOTBALL) { // Football
				
				if(F_postSeasonEnd != null && curr_date.compareTo(F_postSeasonEnd)>0)
				{
					afterDate="2014-12-09";
					
					beforeDate="2015-01-06";
					
				}
				else
				{
				afterDate = "2014-08-27";
				beforeDate = "2014-12-08";
				}
			}else if(sportId == CollegeScheduleCache.BASKETBALL) { // Basketball
				
				if((B_postSeasonEnd != null && curr_date.compareTo(B_postSeasonEnd)>0))
				{
					afterDate="2014-03-10"; //Hardcoded
					beforeDate="2014-04-10"; //Hardcoded

				}
				else
				{
				afterDate = "2013-11-08";
				beforeDate = "2014-03-17";
				
				}
			}
			// Same parameter layout as the normal path, so callers need not know which path ran.
			queryDateString = "&afterDate=" + afterDate + "&beforeDate=" + beforeDate;
		}
		
		return queryDateString;
	}
	
	
	/**
	 * Range covering today's games, normally from 04:xx today to the same time tomorrow.
	 */
	public static String getTodayString(int sportId) {
		String queryDateString = "";
		
		try {
			if(footballSeasonStart == null || basketballSeasonStart == null) {
				getSeasonStart();
			}
			
			// Date format expected by the API
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd%20kk:mm:ss");
			
			// Today at 4 AM
			GregorianCalendar gcAfter = new GregorianCalendar();
			// Only the hour is set, so minutes and seconds keep their current values: at 10:15:30
			// this gives today 04:15:30 through tomorrow 04:15:30.
			gcAfter.set(Calendar.HOUR_OF_DAY, 4);
			// In the pattern, '%', '2' and '0' are not pattern letters, so SimpleDateFormat copies
			// them literally and the space reaches the query already URL-encoded; kk prints hours
			// 1 to 24, so 4 prints as "04".
			String afterDateStr = dateFormat.format(gcAfter.getTime());
			
			// Add 1 day
			gcAfter.add(Calendar.DAY_OF_YEAR, 1);
			
			
			String beforeDateStr = dateFormat.format(gcAfter.getTime());
			// The postseason override gives plain yyyy-MM-dd values with no time part, unlike the
			// normal range.
			if(sportId==CollegeScheduleCache.FOOTBALL)
		 {
	      if(curr_date.compareTo(F_postSeasonEnd)>0)
	 {
		 afterDateStr= dateToString(F_postSeasonStart);
		 
		 beforeDateStr=dateToString(F_postSeasonEnd);
	 
	 }
		 }
		 if(sportId==CollegeScheduleCache.BASKETBALL)
		 {
		 if(curr_date.compareTo(B_postSeasonEnd)>0)
		 {
			 afterDateStr=dateToString(B_postSeasonStart);
			 beforeDateStr=dateToString(B_postSeasonEnd);
		 }
		 }
			
			queryDateString = "&afterDate=" + afterDateStr + "&beforeDate=" + beforeDateStr;
		}catch(Exception exQueryWeek) {
			
			
			// Fallback used when any step above throws; the football and basketball branches
			// overwrite these starting values, while other sport ids keep them.
			String afterDate = "2014-08-29";
			String beforeDate = "2014-12-08";
			
			if(sportId == CollegeScheduleCache.FOOTBALL) { // Football
				
				if(F_postSeasonEnd != null && curr_date.compareTo(F_postSeasonEnd)>0)
				{
					afterDate="2014-12-09";
					
					beforeDate="2015-01-06";
					
				}
				else
				{
				afterDate = "2014-08-27";
				beforeDate = "2014-12-08";
				}
			}else if(sportId == CollegeScheduleCache.BASKETBALL) { // Basketball
				
				
			
				if((B_postSeasonEnd != null && curr_date.compareTo(B_postSeasonEnd)>0))
				{
					afterDate="2014-03-10";    //Hardcoded
					beforeDate="2014-04-10"; //Hardcoded

				}
				else
				{
				afterDate = "2013-11-08";
				beforeDate = "2014-03-17";
				
				}
			}
			queryDateString = "&afterDate=" + afterDate + "&beforeDate=" + beforeDate;
		}
		
		return queryDateString;
	}
	
	/**
	 * Today-to-tomorrow range with the time written literally as %2005:00:00, an encoded space and
	 * 05:00:00. The dates are taken in EST, a fixed-offset zone, so at 23:30 EST afterDate is that
	 * day and beforeDate the next. Unlike the other range builders, failure returns null rather
	 * than a fallback range.
	 */
	public static String getTodayStringScore(int sportId) {
		String queryDateString = null;
		
		try {
			// Date format expected by the API, fixed at 05:00:00
			SimpleDateFormat dateFormatStart = new SimpleDateFormat("yyyy-MM-dd%2005:00:00");
			SimpleDateFormat dateFormatEnd = new SimpleDateFormat("yyyy-MM-dd%2005:00:00");
			GregorianCalendar todaysDate = new GregorianCalendar();
			
			// Set in EST time zone
			dateFormatStart.setTimeZone(TimeZone.getTimeZone("EST"));
			dateFormatEnd.setTimeZone(TimeZone.getTimeZone("EST"));
			
			String afterDateStr = dateFormatStart.format(todaysDate.getTime());
			todaysDate.add(Calendar.DATE, 1);
			String beforeDateStr = dateFormatEnd.format(todaysDate.getTime());
			queryDateString = "&afterDate=" + afterDateStr + "&beforeDate=" + beforeDateStr;
		}catch(Exception e) {
			LogUtils.warning(CLASS_LOG_TAG, "Error getting today's query string", e);
		}
		
		return queryDateString;
	}
	
	/**
	 * Weeks since the football start, rounded up: 10 days after gives 10/7 ≈ 1.43, so week 2, and
	 * anything at or before the start clamps to 1. The divisor 604,800,000 fits in an int, and
	 * dividing a double by it keeps the fraction.
	 */
	public static int getFootballWeekNumber() {
		
		if(footballSeasonStart == null || basketballSeasonStart == null) {
			getSeasonStart();
		}
		
		int weekNumber = 1;

		GregorianCalendar currentDate = new GregorianCalendar();
		
		double millisSince = currentDate.getTimeInMillis() - footballSeasonStart.getTimeInMillis();
		double rawWeek = (millisSince / (1000*60*60*24*7));
		weekNumber = (int)Math.ceil(rawWeek);
		
		if(weekNumber < 1) {
			weekNumber = 1;
		}
		
		// Past week 16, today at midnight is compared with a fixed cutoff date: later than it
		// returns week 1, otherwise the last week, 16.
		if(weekNumber > 16) {
			
			 Calendar c = Calendar.getInstance();
			 String com_date= dateToString(c.getTime());
			 
			 Date com_date_date=strindToDate(com_date);
			
			 String str_tempDate="2014-07-01"; 
			 
		     Date tempDate =strindToDate(str_tempDate);
		     
		     if(com_date_date.compareTo(tempDate)>0)
		     {
		    	 weekNumber=1;
		     }
		     else
		     {
			weekNumber = 16;
		     }
		}
		
		return weekNumber;
	}
	
	/**
	 * Same rounding-up scheme as football, measured from the basketball start and capped at 19
	 * with the same cutoff rule.
	 */
	public static int getBasketballWeekNumber() {
		
		if(footballSeasonStart == null || basketballSeasonStart == null) {
			getSeasonStart();
		}
		
		int weekNumber = 1;

		GregorianCalendar currentDate = new GregorianCalendar();
		
		double millisSince = currentDate.getTimeInMillis() - basketballSeasonStart.getTimeInMillis();
		double rawWeek = (millisSince / (1000*60*60*24*7));
		weekNumber = (int)Math.ceil(rawWeek);
		
		if(weekNumber < 1) {
			weekNumber = 1;
		}
		
		if(weekNumber > 19) {
			
			
			 Calendar c = Calendar.getInstance();
			 String com_date= dateToString(c.getTime());
			 
			 Date com_date_date=strindToDate(com_date);
			 
			 
			 String str_tempDate="2014-07-01"; 
			 
		     Date tempDate =strindToDate(str_tempDate);
		     
		     if(com_date_date.compareTo(tempDate)>0)
		     {
		    	 
		    	 weekNumber=1;
		     }
		     else
		     {
			weekNumber = 19;
		     }
		}
		
		return weekNumber;
	}
	
	
	/**
	 * Football weeks up to 15 read "Week n" and 16 or more "Bowl Games", so the capped week 16
	 * from getFootballWeekNumber shows as bowls; basketball turns to "Post Season" after 18, and
	 * other sport ids get "Schedule".
	 */
	public static String getWeekName(int selectedWeek, int sportId) {
		String selectedWeekName = "Schedule";
		if(sportId == CollegeScheduleCache.FOOTBALL) {
			if(selectedWeek <= 15)
				selectedWeekName = "Week " + selectedWeek;
			else
				selectedWeekName = "Bowl Games";
		} else if(sportId == CollegeScheduleCache.BASKETBALL) {
			if(selectedWeek <= 18)
				selectedWeekName = "Week " + selectedWeek;
			else
				selectedWeekName = "Post Season";
		}
		
		return selectedWeekName;
	}
	
	/**
	 * A null game maps to PHASE_ERROR and so gives false.
	 */
	public static boolean isGameFinal(CollegeGame game) {
		int phase = calculateGamePhaseType(game);
		return (phase == PHASE_FINAL || phase == PHASE_FINAL_OVERTIME);
	}
	
	/**
	 * Live means any quarter, halftime or overtime phase; pregame, final, final overtime, delayed
	 * and error all give false.
	 */
	public static boolean isGameInProgress(CollegeGame game) {
		int phase = calculateGamePhaseType(game);
		return (
				phase == PHASE_QUARTER_1
				||
				phase == PHASE_QUARTER_2 
				||
				phase == PHASE_QUARTER_3 
				||
				phase == PHASE_QUARTER_4 
				||
				phase == PHASE_HALFTIME 
				||
				phase == PHASE_OVERTIME_1 
				||
				phase == PHASE_OVERTIME_2 
				||
				phase == PHASE_OVERTIME_3 
				||
				phase == PHASE_OVERTIME_4 
				||
				phase == PHASE_OVERTIME_5 
				||
				phase == PHASE_OVERTIME_6 
				||
				phase == PHASE_OVERTIME_7 
		);
	}
	
	/**
	 * Same set minus PHASE_HALFTIME, so a stopped second-quarter clock, which
	 * calculateGamePhaseType reports as halftime, counts as not in progress here.
	 */
	public static boolean isGameInProgressNoHalftime(CollegeGame game) {
		int phase = calculateGamePhaseType(game);
		return (
				phase == PHASE_QUARTER_1
				||
				phase == PHASE_QUARTER_2 
				||
				phase == PHASE_QUARTER_3 
				||
				phase == PHASE_QUARTER_4 
				||
				phase == PHASE_OVERTIME_1 
				||
				phase == PHASE_OVERTIME_2 
				||
				phase == PHASE_OVERTIME_3 
				||
				phase == PHASE_OVERTIME_4 
				||
				phase == PHASE_OVERTIME_5 
				||
				phase == PHASE_OVERTIME_6 
				||
				phase == PHASE_OVERTIME_7 
				
				
				
		);
	}
	
	
	/**
	 * Ids are compared as integers, so "07" and "7" match; a null game or a null or non-numeric id
	 * throws inside the try and leaves false.
	 */
	public static boolean isHomeTeamPossesion(CollegeGame game) {
		boolean possesion = false;
		
		try {
			int homeTeamCollegeId = Integer.parseInt(game.homeTeamId);
			int possesionTeamCollegeId = Integer.parseInt(game.scorePossesionTeamId);
			
			possesion = homeTeamCollegeId == possesionTeamCollegeId;
		} catch(Exception ePossesion) {
			
		}
		
		return possesion;
	}
	
	/**
	 * Visiting-side counterpart; both methods give false when the possession id matches neither
	 * team or is missing.
	 */
	public static boolean isVisitingTeamPossesion(CollegeGame game) {
		boolean possesion = false;
		
		try {
			int visitingTeamCollegeId = Integer.parseInt(game.visitingTeamId);
			int possesionTeamCollegeId = Integer.parseInt(game.scorePossesionTeamId);
			
			possesion = visitingTeamCollegeId == possesionTeamCollegeId;
		} catch(Exception ePossesion) {
			
		}
		
		return possesion;
	}
	
	/**
	 * 
	 * @param scheduledGame the game to check
	 * @return true if the game started less than 4 hours ago
	 */
	public static boolean isFinalGameWithinTimeRange(CollegeGame scheduledGame) {
		boolean withinAllowedTimeRange = false;
		
		if(scheduledGame != null) {
			try {
				// getGameDate throws for a missing or malformed date; the trace is printed and the
				// result stays false.
				long gameStartTime = CollegeDataManager.getGameDate(scheduledGame).getTime();
				long currentTime = new Date().getTime();
				long millisDiffFromStart = currentTime - gameStartTime;
				
				// 60 · 60 · 1000 = 3,600,000 ms per hour; times 4 gives 14,400,000, well inside
				// int range.
				int MILLIS_PER_HOUR = 
						60 // One minute
						* 60 // One Hour
						* 1000; // One Second
				
				// Both bounds are strict: a game starting at 13:00 passes at 16:59 but not at
				// exactly 17:00, nor before 13:00.
				int MAX_HOURS_TO_LISTEN = 4;
				int MAX_MILLIS_TO_LISTEN = MILLIS_PER_HOUR * MAX_HOURS_TO_LISTEN; // 4 hours after the game starts
				
				// The game must have started, and not more than the allowed time ago
				if(
						millisDiffFromStart > 0
						&&
						millisDiffFromStart < MAX_MILLIS_TO_LISTEN
				) {
					withinAllowedTimeRange = true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		return withinAllowedTimeRange;
	}
	
	
	/**
	 * Reads gameDateTime as "yyyy-MM-dd kk:mm:ss" in New York time, so the result is the same
	 * instant on any device; a null game parses an empty string, which throws ParseException to
	 * the caller.
	 */
	public static Date getGameDate(CollegeGame game) throws ParseException {
		// Basic SimpleDateFormat
		SimpleDateFormat mInputDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		
		mInputDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		String gameDateText = "";
		if(game != null)
			gameDateText = game.gameDateTime;
		
		// Input date
		Date gameDate = mInputDateFormat.parse(gameDateText);
		
		return gameDate;
	}
	
	/**
	 * Moves the first game involving primaryTeamId to index 0 and returns the same list, changed
	 * in place; the other games keep their order and null entries are skipped.
	 */
	public static ArrayList<CollegeGame> sortGameList(ArrayList<CollegeGame> gameList, String primaryTeamId) {
		
		if(gameList != null) {
			
			for(CollegeGame game : gameList) {
				// for the primary team
				if(game != null) {
					
					if(
							game.homeTeamCollegeId.equals(primaryTeamId)
							||
							game.visitingTeamCollegeId.equals(primaryTeamId)
					) {
						// Changing the list inside a for-each only works because the loop breaks
						// right after; one more iteration would throw
						// ConcurrentModificationException. remove(Object) deletes the first
						// element equal to this game.
						gameList.remove(game);
						
						// add the primary team's game as the first item when viewing the list
						gameList.add(0, game);
						break;
					}
				}
				
			}
			
		}
		
		return gameList;
	}
	
	
	/**
	 * Linear search returning the first headline whose storyId equals searchId, or null; a null
	 * element or an exception ends the search with null.
	 */
	public static CollegeHeadline findHeadlineById(ArrayList<CollegeHeadline> headlineList, String searchId) {
		
		CollegeHeadline headline = null;
		if(headlineList != null && searchId != null) {
			
			int size = headlineList.size();
			for(int i=0; i<size; i++) {
				try{
				
					headline = headlineList.get(i);
					if(headline == null)
						break;
					
					// Calling equals on searchId, which is known non-null, lets a null storyId
					// just fail to match.
					if(searchId.equals(headline.storyId)){
						break;
					}else {
						headline = null;
					}
				}catch(Exception e){
					headline = null;
					LogUtils.warning(CLASS_LOG_TAG, "Error getting index of todays first schedule", e);
					break;
				}
			}
		}
		
		return headline;
	}
	
	/**
	 * The 'T' in publishTime is replaced by a space so it fits "yyyy-MM-dd HH:mm:ss", read as EST,
	 * and the age is then put into the largest whole unit.
	 */
	public static String getHeadlineTime(CollegeHeadline headline) {
		String time = "";
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("EST"));
		
		long currentTime = System.currentTimeMillis();
		
		try {
			  
			
			long newsReportedTime = dateFormat.parse(headline.publishTime.replace('T', ' ')).getTime();
			
			// Whole minutes, truncated, with future times clamped to 0 so they read "Breaking
			// News". For example, 150 minutes gives 150/60 = 2, "2 hours ago", and 3000 minutes
			// gives 50 hours, then 2, "2 days ago".
			long minsElapsed = (currentTime - newsReportedTime) / 60000;
			minsElapsed = Math.max(minsElapsed, 0);
			
			if(minsElapsed < 60) { // Less than an hour
				if(minsElapsed < 1) {
					time = "Breaking News";
				}else if(minsElapsed == 1) {
					time = "1 minute ago";
				}else {
					time = minsElapsed + " minutes ago";
				}
				
			}else { // More than or equal to an hour
				long hoursElapsed = minsElapsed / 60;
				if(hoursElapsed < 24) { // Less than one day ago
					if(hoursElapsed == 1) {
						time = "1 hour ago";
					}else {
						time = hoursElapsed + " hours ago";
					}
				}else {
					long daysElapsed = hoursElapsed / 24;
					if(daysElapsed == 1) {
						time = "1 day ago";
					}else {
						time = daysElapsed + " days ago";
					}
				}
			}
			
		}catch(Exception e) {
			// A null headline or unparseable time is logged and the empty string returned.
			LogUtils.warning(CLASS_LOG_TAG, "Error parsing the headline report time.", e);
		}
		
		return time;
	}
	
	
	/**
	 * Index of the first schedule dated today, comparing year and day of year in the device's
	 * default zone. It returns 0 when none matches and stops at the first null entry or date that
	 * fails to parse. Both calendars are reused across iterations.
	 */
	public static int getIndexOfTodaysFirstSchedule(ArrayList<CollegeSchedule> allList) {

		int selectedIndex = 0;
		if(allList != null) {

			int size = allList.size();
			Date today = new Date();

			boolean isSameYear = false;
			boolean isSameDay = false;

			Calendar todayCal = Calendar.getInstance();
			Calendar schedCal = Calendar.getInstance();
			todayCal.setTime(today);

			for(int i=0; i<size; i++) {
				try{
					CollegeSchedule schedule = allList.get(i);
					if(schedule == null)
						break;

					Date schedDate = getScheduleDate(schedule);
					schedCal.setTime(schedDate);

					isSameYear = todayCal.get(Calendar.YEAR) == schedCal.get(Calendar.YEAR);
					isSameDay = todayCal.get(Calendar.DAY_OF_YEAR) == schedCal.get(Calendar.DAY_OF_YEAR);
					if(isSameYear && isSameDay){
						selectedIndex = i;
						break;
					}
				}catch(Exception e){
					LogUtils.warning(CLASS_LOG_TAG, "Error getting index of todays first schedule", e);
					break;
				}
			}
		}
		
		return selectedIndex;
	}
	
	/**
	 * Joins the date parts with "-" and appends the time, or 12:01:00 for TBA games, then parses
	 * in New York time; schedule.time is expected as kk:mm:ss. A null schedule parses an empty
	 * string and throws ParseException.
	 */
	public static Date getScheduleDate(CollegeSchedule schedule) throws ParseException {
		
		SimpleDateFormat mInputDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		
		mInputDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		String gameDateText = "";
		if(schedule != null) {
			gameDateText = schedule.dateYear
							+ "-"
							+ schedule.dateMonth
							+ "-"
							+ schedule.dateDay;
			
			if(schedule.timeTBA) {
				gameDateText += " 12:01:00";
			}else {
				gameDateText += " " + schedule.time;
			}
			
			// Input date
		}
		
		Date schedDate = mInputDateFormat.parse(gameDateText);
		
		return schedDate;
		
	}
	
	/**
	 * Formats the schedule's instant with the caller's pattern in the default zone; null input, an
	 * empty pattern or any failure, including an invalid pattern, gives "".
	 */
	public static String getScheduleDateString(CollegeSchedule schedule, String outputPattern) {
		
		String gameDateStr = "";
		if(schedule != null && outputPattern != null && outputPattern.length() != 0) {
	
			try{
				SimpleDateFormat mOutputDateFormat = new SimpleDateFormat(outputPattern);
				Date schedDate = getScheduleDate(schedule);
				gameDateStr = mOutputDateFormat.format(schedDate);
				
			}catch(Exception e) {
				LogUtils.warning(CLASS_LOG_TAG, "Error getting game date : ", e);
			}
			
		}
		
		
		return gameDateStr;
	}
	
	/**
	 * Index of the first game whose gameId equals searchId. It returns 0 when nothing matches,
	 * when inputs are null or at a null entry, so callers cannot tell those cases from a match at
	 * index 0.
	 */
	public static int getIndexOfGameWithId(ArrayList<CollegeGame> allList, String searchId) {
		int size = 0;
		int selectedIndex = 0;
		if(allList != null && searchId != null) {
			
			size = allList.size();
			for(int i=0; i<size; i++) {
				try{
				
					CollegeGame game = allList.get(i);
					if(game == null)
						break;
					
					if(searchId.equals(game.gameId)){
						selectedIndex = i;
						break;
					}
				}catch(Exception e){
					LogUtils.warning(CLASS_LOG_TAG, "Error getting index of todays first schedule", e);
					break;
				}
			}
		}
		
		return selectedIndex;
	}

	
	
	/**
	 * Compact label for score lists; a null game gives "".
	 */
	public static String getGamePhaseTextShort(CollegeGame game) {
		String gamephase = "";
		
		if(game == null) {
			
		}else {
			int phaseType = calculateGamePhaseType(game);
			
			String timeRemaining = game.scoreTime;
			// An empty clock shows "0:00", and one leading zero is dropped, so "05:12" becomes
			// "5:12".
			if(timeRemaining != null) {
				if(timeRemaining.length() == 0) {
					timeRemaining = "0:00";
				}else if(timeRemaining.startsWith("0")) {
					timeRemaining = timeRemaining.substring(1);
				}
			}
			
			// Quarters pair the clock with Q1 to Q4 using two spaces, as in "5:12  Q1"; overtime,
			// halftime, final and delayed labels leave the clock out.
			switch(phaseType) {
			
			case PHASE_PREGAME: // PreGame
				gamephase = "Pre-Game";
				break;
			case PHASE_QUARTER_1: // 1st Quarter
				gamephase = timeRemaining + "  Q1";
				break;
			case PHASE_QUARTER_2: // 2nd Quarter
				gamephase = timeRemaining + "  Q2";
				break;
			case PHASE_QUARTER_3: // 3rd Quarter
				gamephase = timeRemaining + "  Q3";
				break;
			case PHASE_QUARTER_4: // 4th Quarter
				gamephase = timeRemaining + "  Q4";
				break;
			case PHASE_OVERTIME_1:
				gamephase = "OT";
				break;
			case PHASE_OVERTIME_2:
				gamephase = "2nd OT";
				break;
			case PHASE_OVERTIME_3:
				gamephase = "3rd OT";
				break;
			case PHASE_OVERTIME_4:
				gamephase = "4th OT";
				break;
				
			
case PHASE_OVERTIME_5:
				
				gamephase = "5th OT";
				break;
				
				
case PHASE_OVERTIME_6:
				
				gamephase = "6th OT";
				break;
				
case PHASE_OVERTIME_7:
				
				gamephase = "7th OT";
				break;
			case PHASE_HALFTIME:
				gamephase = "Halftime";
				break;
			case PHASE_FINAL:
				gamephase = "Final";
				break;
			case PHASE_FINAL_OVERTIME:
				gamephase = "Final OT";
				break;
			case PHASE_DELAYED:
				gamephase = "Delayed";
				break;
			case PHASE_ERROR:
				gamephase = "";
				break;
			}
		}
		
		return gamephase;
	}
	
	/**
	 * Full-word labels with no clock; a null game becomes PHASE_ERROR and returns "".
	 */
	public static String getGamePhaseTextSingleView(CollegeGame game) {
		String gamephase = "";
		
		int phaseType = calculateGamePhaseType(game);
		
		switch(phaseType) {
		case PHASE_PREGAME: // PreGame
			gamephase = "Pre-Game";
			break;
		case PHASE_QUARTER_1: // 1st Quarter
			gamephase = "1st Quarter";
			break;
		case PHASE_QUARTER_2: // 2nd Quarter
			gamephase = "2nd Quarter";
			break;
		case PHASE_QUARTER_3: // 3rd Quarter
			gamephase = "3rd Quarter";
			break;
		case PHASE_QUARTER_4: // 4th Quarter
			gamephase = "4th Quarter";
			break;
		case PHASE_OVERTIME_1:
			gamephase = "Overtime";
			break;
		case PHASE_OVERTIME_2:
			gamephase = "2nd Overtime";
			break;
		case PHASE_OVERTIME_3:
			gamephase = "3rd Overtime";
			break;
		case PHASE_OVERTIME_4:
			gamephase = "4th Overtime";
			break;
	case PHASE_OVERTIME_5:
				
				gamephase = "5th Overtime";
				break;
	case PHASE_OVERTIME_6:
				
				gamephase = "6th Overtime";
				break;
	case PHASE_OVERTIME_7:
				
				gamephase = "7th Overtime";
				break;
			
		case PHASE_HALFTIME:
			gamephase = "Halftime";
			break;
		case PHASE_FINAL:
			gamephase = "Final";
			break;
		case PHASE_FINAL_OVERTIME:
			gamephase = "Final OT";
			break;
		case PHASE_DELAYED:
			gamephase = "Delayed";
			break;
		case PHASE_ERROR:
			gamephase = "";
			break;
		}
		
		return gamephase;
	}
	
	/**
	 * First game where collegeId is the home or visiting college id; null when none matches or the
	 * list is null or empty.
	 */
	public static CollegeGame findPrimaryTeamGame(ArrayList<CollegeGame> allList, String collegeId) {

		CollegeGame game = null;
		if(allList != null && allList.size() > 0 && collegeId != null) {
			
			// Check if we can find the primary team's game
			for(CollegeGame currentGame : allList){
				boolean isPrimaryHomeGame = currentGame.homeTeamCollegeId.equals(collegeId);
				boolean isPrimaryAwayGame = currentGame.visitingTeamCollegeId.equals(collegeId);
				if(isPrimaryHomeGame || isPrimaryAwayGame) {
					game = currentGame;
					break;
				}
					
			}
		}
		
		return game;		
	}
	
	/**
	 * Ordinal text for downs "1" to "4"; other values pass through unchanged and null gives "".
	 */
	public static String getDownString(String down) {
		String downString = "";
		if(down == null) {
			
		}else if(down.equals("1")) {
			downString = "1st";
		}else if(down.equals("2")) {
			downString = "2nd";
		}else if(down.equals("3")) {
			downString = "3rd";
		}else if(down.equals("4")) {
			downString = "4th";
		}else {
			downString = down;
		}
		
		return downString;	
	}
	
	/**
	 * Quarters read like "5:12 left in Q2". Pregame and error have no case and fall to default,
	 * which shows the start time, such as "Sat, 3:30 PM", or "" if the date cannot be parsed.
	 */
	public static String getGamePhaseTextMedium(CollegeGame game) {
		String gamephase = "";
		
		if(game == null) {
			
		}else {
			int phaseType = calculateGamePhaseType(game);
			
			String timeRemaining = game.scoreTime;
			if(timeRemaining != null) {
				if(timeRemaining.length() == 0) {
					timeRemaining = "0:00";
				}else if(timeRemaining.startsWith("0")) {
					timeRemaining = timeRemaining.substring(1);
				}
			}
			
			switch(phaseType) {
			
			case PHASE_QUARTER_1: // 1st Quarter
				gamephase = timeRemaining + " left in Q1";
				break;
			case PHASE_QUARTER_2: // 2nd Quarter
				gamephase = timeRemaining + " left in Q2";
				break;
			case PHASE_QUARTER_3: // 3rd Quarter
				gamephase = timeRemaining + " left in Q3";
				break;
			case PHASE_QUARTER_4: // 4th Quarter
				gamephase = timeRemaining + " left in Q4";
				break;
			case PHASE_OVERTIME_1:
				gamephase = "Overtime";
				break;
			case PHASE_OVERTIME_2:
				gamephase = "2nd Overtime";
				break;
			case PHASE_OVERTIME_3:
				gamephase = "3rd Overtime";
				break;
			case PHASE_OVERTIME_4:
				gamephase = "4th Overtime";
				break;
				
		case PHASE_OVERTIME_5:
					
					gamephase = "5th Overtime";
					break;
		case PHASE_OVERTIME_6:
					
					gamephase = "6th Overtime";
					break;
		case PHASE_OVERTIME_7:
					
					gamephase = "7th Overtime";
					break;
				
			case PHASE_HALFTIME:
				gamephase = "Halftime";
				break;
			case PHASE_FINAL:
				gamephase = "Final";
				break;
			case PHASE_FINAL_OVERTIME:
				gamephase = "Final OT";
				break;
			case PHASE_DELAYED:
				gamephase = "Delayed";
				break;
			default:
				gamephase = CollegeDataManager.getGameDateString(game, "EEE, h:mm a");
				break;
			}
		}
		
		return gamephase;
	}
	
	/**
	 * Same clock trimming as the phase labels, without a phase; a null game gives "" and a null
	 * scoreTime is returned as null.
	 */
	public static String getSingleGameTimeText(CollegeGame game) {
		String gameTime = "";
		
		// for just a time like "1:34" we want to strip of the leading "0"
		if(game == null) {
			gameTime = "";
		}else {
			gameTime = game.scoreTime;
			if(gameTime != null) {
				if(gameTime.length() == 0) {
					gameTime = "0:00";
				}else if(gameTime.startsWith("0")) {
					gameTime = gameTime.substring(1);
				}
			}
		}
		
		return gameTime;
	}
	
	/**
	 * The instant parsed in New York time is shown in the device's default zone, since this output
	 * formatter has no zone set; null input, an empty pattern or any failure gives "".
	 */
	public static String getGameDateString(CollegeGame game, String outputPattern) {
		
		String gameDateStr = "";
		if(game != null && outputPattern != null && outputPattern.length() != 0) {
	
			try{
				SimpleDateFormat mOutputDateFormat = new SimpleDateFormat(outputPattern);
				Date gameDate = getGameDate(game);
				gameDateStr = mOutputDateFormat.format(gameDate);
				
			}catch(Exception e) {
				LogUtils.warning(CLASS_LOG_TAG, "Error getting game date : ", e);
			}
			
		}
		
		
		return gameDateStr;
	}
	
	/**
	 * Index of the first game isGameInProgress accepts, halftime included; 0 when none is live,
	 * and the scan stops at a null entry.
	 */
	public static int getIndexOfFirstLiveGame(ArrayList<CollegeGame> liveList) {
		int size = 0;
		int selectedIndex = 0;
		if(liveList != null) {
			
			size = liveList.size();
			for(int i=0; i<size; i++) {
				
				CollegeGame game = liveList.get(i);
				if(game == null)
					break;
				
				if(CollegeDataManager.isGameInProgress(game)){
					selectedIndex = i;
					break;
				}
					
			}
		}
		
		return selectedIndex;
	}
	/**
	 * yyyy-MM-dd in the default zone; it supplies the midnight-today round trip and the postseason
	 * query values.
	 */
	public static String dateToString(Date datee) {
		  
		  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 

		  String formattedDate = df.format( datee); 
		
		  return formattedDate;
		  
		  }	
	
   
   /**
    * Parses yyyy-MM-dd to midnight in the default zone and prints the result to standard output; a
    * ParseException is printed and null returned, which then flows into the postseason fields.
    */
   public static Date strindToDate(String dat){
	
    // @STRING TO @DATE
	  
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    
   Date date = null;
   
   try {
        date = format.parse(dat);
        System.out.println(date);
	  }
   	catch (ParseException e)
		{
	        e.printStackTrace();
		}
	return date;
    }
	

}
