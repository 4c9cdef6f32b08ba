/*
 * Tracks when college games are under way today so callers can test whether now falls inside any
 * game window or inside the primary team's window. updateGameTimeRanges downloads today's games
 * for a sport and builds a window for the primary team's game. It then merges every game start
 * into mTotalDateRangeList through addDateToTotalRange. The two isCurrentTime methods scan these
 * windows against the clock. shouldUpdateGameTimeRanges gates refreshes on a two-hour stamp that
 * only a successful download restarts. One shared instance comes from getInstance.
 */
package com.college.CollegeCaches;

import com.EvnoRex.DateRange;
import com.EvnoRex.ExpirationTimeStamp;
import com.JalriZo.LogUtils;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.Objects.CollegeGame;
import com.college.Parsing.CollegeGameParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Class that handles downloading and determining when games are 
 * occurring today.
 *
 */
public class TimeRangeCache {
    private static final String CLASS_LOG_TAG = "TimeRangeCache";

    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms; this is the length given to each game window and the
     * amount added when a merged window is extended.
     */
    private static final long GAME_DURATION_MILLIS = 4 * 60 * 60 * 1000;
    /**
     * After two consecutive failed downloads, the next failure clears the game windows.
     */
    private static final int DOWNLOAD_RETRY_MAX = 2;

    private static final Object mLock = new Object();
    private static TimeRangeCache mInstance = null;

    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms; only a successful download in updateGameTimeRanges
     * restarts it.
     */
    private ExpirationTimeStamp mTimeRangeStamp = new ExpirationTimeStamp(2 * 60 * 60 *  1000);
    private int mDownloadRetyCounter = 0;

    /**
     * Created here and never reassigned, so the null check in shouldUpdateGameTimeRanges always
     * finds it set and the result follows the stamp.
     */
    private ArrayList<DateRange> mTotalDateRangeList =
    	new ArrayList<DateRange>();
    /**
     * Stays null when no game for the team is found or its date cannot be used, and
     * isCurrentTimeInPrimaryTeamDateRange then reports false.
     */
    private DateRange mPrimaryTeamDateRange = null;

    private TimeRangeCache() {
        
    }

    public static TimeRangeCache getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new TimeRangeCache();
            }   
            return mInstance;   
        }
    }

    public boolean shouldUpdateGameTimeRanges() {
        boolean shouldUpdate = false;

        boolean timeElapse = mTimeRangeStamp.hasExpired();
        boolean totalCachedDataInvalid = true;

        if (mTotalDateRangeList != null) {
            totalCachedDataInvalid = false;
        }

        if (timeElapse || totalCachedDataInvalid) {
            shouldUpdate = true;
        }        

        LogUtils.debug(CLASS_LOG_TAG, "shouldUpdateGameTimeRanges? " + shouldUpdate);
        return shouldUpdate;
    }

    /**
     * @param teamId The id used to find the primary team's game.
     */
    public void updateGameTimeRanges(int sportId, String teamId) {
    	ArrayList<CollegeGame> gameList = null;    	
    	try {
    		// Any exception from the download is logged and treated like a null result, which
    		// takes the retry branch.
    		gameList = downloadShortGamesForDate(sportId);
    	} catch (Exception e) {
            LogUtils.warning(CLASS_LOG_TAG, "Error downloading today's games :", e);
		}

        if (gameList != null) {
            // A non-null list, even an empty one, counts as success: the stamp and counter reset,
            // and both previous window sets are discarded before rebuilding.
            mTimeRangeStamp.updateTime();
            mDownloadRetyCounter = 0;
            mTotalDateRangeList.clear();
            mPrimaryTeamDateRange = null;
            
            //Get the primary team first
            try {
            	CollegeGame primaryGame = 
            		CollegeDataManager.findPrimaryTeamGame(gameList, teamId);
            	if (primaryGame != null) {
            		// The primary window gets a 5-minute lead-in, shorter than the 10 minutes
            		// given to windows in the total list.
            		Date gameDate = CollegeDataManager.getGameDate(primaryGame);
                
            		//Create Primary Team DateRange
            		mPrimaryTeamDateRange = new DateRange(gameDate, GAME_DURATION_MILLIS);
            		//Allow for a 5 min lead in for the primary team range
            		mPrimaryTeamDateRange.addLeadInTime(5 * 60 * 1000);
            	}
            } catch (ParseException e){
            	LogUtils.warning(CLASS_LOG_TAG, "Error parsing Primary Game Date :", e);
            } catch (DateRange.DateRangeException e) {
            	LogUtils.warning(CLASS_LOG_TAG, "Error creating primary team DateRange :", e);
            }
            
            //Process the Games and get DateRanges and save them to Total List
            for (CollegeGame game : gameList) {
            	// Each game is handled separately, so one bad date is logged and skipped without
            	// losing the rest.
            	if (game != null) {
            		try {
            			Date gameDate = CollegeDataManager.getGameDate(game);
            			addDateToTotalRange(gameDate);
            		} catch (ParseException e) {
            			LogUtils.warning(CLASS_LOG_TAG, "Error parsing Game Date :", e);
            		} catch (DateRange.DateRangeException e) {
            			LogUtils.warning(CLASS_LOG_TAG, "Error adding Game DateRange to list :", e);
            		}
            	}
            }    
        } else if (mDownloadRetyCounter >= DOWNLOAD_RETRY_MAX) {
            // Reached once the counter is at 2, on the third consecutive failure. Only the total
            // list is cleared, so an earlier primary window stays, and the counter is not reset,
            // so later failures clear again.
            mTotalDateRangeList.clear();
        } else {
            mDownloadRetyCounter++;
        }
    }
    
    /**
     * Builds a list of game DateRanges based on the Game Date passed in.
     * Each game is assumed to be 4 hours, plus a 10 minute lead in.
     */
    private void addDateToTotalRange(Date gameDate)
    	throws DateRange.DateRangeException {
    	// A null date adds nothing.
    	if (gameDate != null) {
    		DateRange dateRange;
    		Iterator<DateRange> iterator = mTotalDateRangeList.iterator();
    		
    		// Scans windows in insertion order and stops at the first that contains the start. For
    		// example, a 13:00 game creates a window starting at 13:00 with a 4-hour length and a
    		// 10-minute lead-in. A following 15:00 game inside it sets that window's end to 19:00
    		// instead of adding a second window.
    		while (iterator.hasNext()) {
    			dateRange = iterator.next();
    			if (dateRange.contains(gameDate)) {
    				//End of range needs to be extended
    				Date end = 
    					new Date(gameDate.getTime() + GAME_DURATION_MILLIS); 
    				dateRange.setEnd(end);       		
    				LogUtils.debug(CLASS_LOG_TAG, 
    						"Game date added to existing range : " + dateRange);
    				return;
    			}  			
    		}
    		
    		// No window contains this start, so the game gets its own.
    		DateRange newRange = new DateRange(gameDate, GAME_DURATION_MILLIS);
    		newRange.addLeadInTime(10 * 60 * 1000);
    		mTotalDateRangeList.add(newRange);
    		LogUtils.debug(CLASS_LOG_TAG, 
    				"Game date added to new range : " + newRange);
    	}
    }

    public boolean isCurrentTimeInGameDateRange() {
        boolean active = false;
        Date now = new Date();
        // Checks every window against the current time; an empty list, as after a cleared failure
        // run, gives false.
        Iterator<DateRange> iterator = mTotalDateRangeList.iterator();
        
        while (iterator.hasNext()) {
        	DateRange dateRange = iterator.next();       	
        	if (dateRange.contains(now)) {
        		active = true;
        		break;
        	}	
    	}
        
        LogUtils.debug(CLASS_LOG_TAG, "isCurrentTimeInGameDateRange = " + active);

        return active;
    }
    
    public boolean isCurrentTimeInPrimaryTeamDateRange() {
        boolean active = false;
        Date now = new Date();

        if (mPrimaryTeamDateRange != null) {
            active = mPrimaryTeamDateRange.contains(now);
        }

        LogUtils.debug(CLASS_LOG_TAG, "isCurrentTimeInPrimaryTeamDateRange = " + active);
        return active;
    }

    /**
     * Blocking Call.  Do not call on UI Thread.
     */
    private ArrayList<CollegeGame> downloadShortGamesForDate(int sportId) {
    	// Runs on the calling thread; updateGameTimeRanges catches whatever it throws.
    	CollegeGameParser parser = new CollegeGameParser();
    	return parser.getGamesForTodayAllConference(sportId);
    }
}
