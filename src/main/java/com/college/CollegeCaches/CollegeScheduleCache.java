/*
 * Keeps downloaded college schedules in memory. It holds one team list per sport (football and
 * basketball) and league lists keyed by sport, week and league in an access-ordered map. Callers
 * ask a shouldUpdate method and, when it returns true, call the matching update method from a
 * background thread. The update downloads through CollegeScheduleParser and stores the result
 * through setTeamSchedule or setLeagueSchedule, and the getters and totals then read the stored
 * ScheduleList. Each ScheduleList pairs a list with a ten-minute expiration stamp that restarts on
 * every store. Null or empty downloads leave old data in place until a retry counter reaches its
 * limit. A single shared instance comes from getInstance.
 */
package com.college.CollegeCaches;

import com.EvnoRex.ExpirationTimeStamp;
import com.JalriZo.LogUtils;
import com.college.Objects.CollegeSchedule;
import com.college.Parsing.CollegeScheduleParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Cache that manages downloading and updating of the college schedules
 * for the primary team and for leagues.
 */
public class CollegeScheduleCache {
    private static final String CLASS_LOG_TAG = "CollegeScheduleCache";
    /**
     * 10 * 60 * 1000 = 600,000 ms; each ScheduleList gets a stamp of this length, and needsUpdate
     * reports true once it has lapsed.
     */
    private static final long UPDATE_DELAY_MILLIS = 10 * 60 * 1000; //10 min
    
    /**
     * Sport codes used by the team methods; any other sportId matches no switch case, so totals
     * give 0, team lookups give null and stores are skipped.
     */
    public static final int FOOTBALL = 1;
    public static final int BASKETBALL = 2;
    /**
     * Passed only as the initial capacity of the league map; nothing here removes entries, so it
     * does not cap the number of keys.
     */
    private static final int CACHE_CAPACITY = 20;
    /**
     * Limit on consecutive null or empty downloads, counted separately for team and league
     * updates.
     */
    private static final int DOWNLOAD_RETRY_MAX = 10;
    
    /**
     * Guards lazy creation in getInstance so concurrent first calls get the same instance.
     */
    private static final Object mInstanceLock = new Object();
    private static CollegeScheduleCache mInstance = null;
    
    //The Team Schedule data is cached for two sports because it represents the
    //data for the Team, not the League. The league data is in the mLeagueScheduleCache
    private ScheduleList mTeamScheduleFootball = null;
    private ScheduleList mTeamScheduleBasketball = null;
    /**
     * Counts consecutive null or empty team downloads; one counter serves both sports and only a
     * non-empty download resets it.
     */
    private int mTeamRetryCounter = 0;
    
    /**
     * Keys are strings from createHashTag; getLeagueSheduleList moves each hit to the end of the
     * map's order.
     */
    private final HashMap<String, ScheduleList> mLeagueScheduleCache; 
    /**
     * Works like mTeamRetryCounter but is shared by every league key, so failures for different
     * leagues or weeks add to the same count.
     */
    private int mWeeksRetryCounter = 0;
    
    private CollegeScheduleCache() {
        // Both team lists start with a null list, so size() is 0 and getTeamSheduleList returns
        // null. shouldUpdateTeamSchedule therefore reports true until a non-empty download is
        // stored.
        mTeamScheduleFootball = new ScheduleList(null);
        mTeamScheduleBasketball = new ScheduleList(null);
        
        // The true third argument selects access order rather than insertion order; 0.75 is the
        // load factor.
        mLeagueScheduleCache = new LinkedHashMap<String, ScheduleList>(
                CACHE_CAPACITY, .75F, true);
    }
    
    public static CollegeScheduleCache getInstance() {
        synchronized (mInstanceLock) {
            if (mInstance == null) {
                mInstance = new CollegeScheduleCache();    
            }
            return mInstance;   
        }
    }
    
    public ArrayList<CollegeSchedule> getLeagueShedules(int sportId, int week, 
            String leagueId) {
        ArrayList<CollegeSchedule> returnList = null;
        // A key never stored yields a fresh empty list instead of null, so callers can iterate
        // without checks.
        ScheduleList scheduleList = getLeagueSheduleList(sportId, week, leagueId);
        
        returnList = (scheduleList == null) ? 
                new ArrayList<CollegeSchedule>() : scheduleList.list();    
        
        return returnList;
    }
    
    public ArrayList<CollegeSchedule> getTeamShedules(int sportId) {
        ArrayList<CollegeSchedule> returnList = null;
        // getTeamSheduleList returns null both for an unknown sport and for an empty stored list,
        // and both cases give a new empty list here.
        ScheduleList scheduleList = getTeamSheduleList(sportId);
        
        returnList =  (scheduleList == null ) ? 
                new ArrayList<CollegeSchedule>() : scheduleList.list();
         
        return returnList;
    }
    
    public int getLeagueScheduleTotal(int sportId, int week, String leagueId) {
        int count = 0;
        ScheduleList scheduleList = getLeagueSheduleList(sportId, week, leagueId);
        
        if (scheduleList != null) {
            count = scheduleList.size();   
        }        
        
        return count;  
    }
    /**
     * Reads the fields directly rather than through getTeamSheduleList; an empty stored list
     * counts as 0, and an unknown sport also gives 0.
     */
    public int getTeamScheduleTotal(int sportId) {
        int count = 0;
        switch (sportId) {
        case FOOTBALL:
            count = (mTeamScheduleFootball != null) ? 
                    mTeamScheduleFootball.size() : 0;
            break;
        case BASKETBALL:
            count = (mTeamScheduleBasketball != null) ? 
                    mTeamScheduleBasketball.size() : 0;
            break;
        }
        return count;   
    }
    
    /**
     * Returns schedule item of a specific index in the list.  This method
     * queries the league schedule cache, not the team schedule cache.
     * @param index index in the list of schedules to fetch
     * @param sportId sport code
     */
    public CollegeSchedule getLeagueScheduleAtIndex(int index, int sportId, 
            int week, String leagueId) {
        CollegeSchedule schedule = null;
        // The lookup also moves this key to the end of the access order; an index at or past the
        // size gives null.
        ScheduleList scheduleList = getLeagueSheduleList(sportId, week, leagueId);
        
        if (scheduleList != null) {
            if (scheduleList.size() > index) {
                ArrayList<CollegeSchedule> list = scheduleList.list();
                if (list != null) {
                    schedule = list.get(index);    
                }
            }    
        }    
        
        return schedule;
    }
    
    /**
     * Should be called from a background thread as it will do work that
     * can take a few seconds.
     */
    public void updateTeamSchedule(int sportId, String primaryTeamId) {
        // Blocking parser call; its result picks one of the three branches below.
        ArrayList<CollegeSchedule> returnList = 
            downloadTeamSchedule(sportId, primaryTeamId);
        
        LogUtils.debug(CLASS_LOG_TAG, "Updating Team Schedule : " + 
                ((returnList == null) ? 0 : returnList.size()) + " Sport : " + 
                String.valueOf(sportId));
        
        // With DOWNLOAD_RETRY_MAX 10, failures one to ten raise the counter from 0 to 10 and keep
        // the old list. The eleventh stores an empty list, and because that branch does not reset
        // the counter, each later failure stores empty again until a non-empty download resets it
        // to 0.
        if (returnList != null && returnList.size() > 0) {
            mTeamRetryCounter = 0;
            setTeamSchedule(returnList, sportId);
        } else if (mTeamRetryCounter >= DOWNLOAD_RETRY_MAX){
            // Storing an empty list restarts the stamp, but size 0 still makes needsUpdate and
            // getTeamSheduleList treat the sport as having no schedule.
            setTeamSchedule(new ArrayList<CollegeSchedule>(), sportId);
        } else {
            mTeamRetryCounter++;
        }
    }
    
    /**
     * This should not be called on the UI thread to avoid blocking.
     */
    public void updateLeagueSchedule(int sportId, int week, String leagueId) {
        ArrayList<CollegeSchedule> returnList = 
            downloadLeagueSchedule(sportId, week, leagueId);
        
        LogUtils.debug(CLASS_LOG_TAG, "Updating League Schedule : " + 
                ((returnList == null) ? 0 : returnList.size()));
        
        // Same retry scheme as updateTeamSchedule, using mWeeksRetryCounter; storing a result for
        // a new key creates its map entry.
        if (returnList != null && returnList.size() > 0) {
            mWeeksRetryCounter = 0;
            setLeagueSchedule(returnList, sportId, week, leagueId);
        } else if (mWeeksRetryCounter >= DOWNLOAD_RETRY_MAX){
            setLeagueSchedule(new ArrayList<CollegeSchedule>(), 
                    sportId, week, leagueId);
        } else {
            mWeeksRetryCounter++;
        }
    }
    
    public boolean shouldUpdateLeagueSchedule(int sportId, int week, String leagueId) {
        // Defaults to true, so a key that was never stored is always fetched.
        boolean update = true;
        ScheduleList scheduleList = getLeagueSheduleList(sportId, week, leagueId);
        
        if (scheduleList != null) {
            update = scheduleList.needsUpdate();    
        }        
            
        return update;
    }
    public boolean shouldUpdateTeamSchedule(int sportId) {
        // getTeamSheduleList already returns null for an empty list, so the else branch covers no
        // data as well as an unknown sport.
        boolean update = true;
        ScheduleList scheduleList = getTeamSheduleList(sportId);
        
        if (scheduleList != null) {
            LogUtils.debug(CLASS_LOG_TAG, "shouldUpdateTeamSchedule = " + scheduleList.needsUpdate());
            update = scheduleList.needsUpdate();        
        } else {
            LogUtils.debug(CLASS_LOG_TAG, "shouldUpdateTeamSchedule = true");
        }
        
        return update; 
    }
    
    private ScheduleList getLeagueSheduleList(int sportId, int week, String leagueId) {
        String hash = createHashTag(sportId, week, leagueId);
        ScheduleList list = null;
        
        synchronized (mLeagueScheduleCache) {
            // Removing and re-putting a hit places the key at the end of iteration order, as the
            // access-ordered get also does.
            list = mLeagueScheduleCache.get(hash);
            if (list != null) {
                mLeagueScheduleCache.remove(hash);
                mLeagueScheduleCache.put(hash, list);    
            }
        }
        
        return list;
    }
    
    private ScheduleList getTeamSheduleList(int sportId) {
        ScheduleList sheduleList = null;
        
        switch(sportId) {
        case FOOTBALL:
            // Locks the sport's ScheduleList, the same object setTeamSchedule locks before
            // storing.
            synchronized(mTeamScheduleFootball) {
                sheduleList = (mTeamScheduleFootball != null && 
                    mTeamScheduleFootball.size() > 0) ?
                            mTeamScheduleFootball : null;
            }
            break;
        case BASKETBALL:
            synchronized(mTeamScheduleBasketball) {
                sheduleList = (mTeamScheduleBasketball != null &&
                    mTeamScheduleBasketball.size() > 0) ?
                            mTeamScheduleBasketball : null;
            }
            break;
        }
        
        return sheduleList;  
    }
    
    private void setTeamSchedule(ArrayList<CollegeSchedule> list, int sportId) {
        //Make sure it is non-null so that the ScheduleList represents no schedule yet
        if (list != null) { 
            switch (sportId) {
            case FOOTBALL:
                synchronized (mTeamScheduleFootball) {
                    if (mTeamScheduleFootball == null) {
                        mTeamScheduleFootball = new ScheduleList(list);    
                    } else {
                        // Replaces the list reference and restarts the stamp while keeping the
                        // same ScheduleList object, so holders of it see the new list.
                        mTeamScheduleFootball.updateSchedule(list);    
                    }   
                }
                break;
            case BASKETBALL:
                synchronized (mTeamScheduleBasketball) {
                    if (mTeamScheduleBasketball == null) {
                        mTeamScheduleBasketball = new ScheduleList(list);    
                    } else {
                        mTeamScheduleBasketball.updateSchedule(list);    
                    }   
                }
                break;
            } 
        }
    }
    
    private void setLeagueSchedule(ArrayList<CollegeSchedule> list, 
            int sportId, int week, String leagueId) {
        //Make sure it is non-null so that the ScheduleList represents no schedule yet
        if (list != null) { 
            String hash = createHashTag(sportId, week, leagueId);
            
            synchronized (mLeagueScheduleCache) {
                // For an existing key the list is replaced and its stamp restarted; for a new key
                // a fresh ScheduleList is created and stamped now.
                ScheduleList schedules = mLeagueScheduleCache.get(hash);
                if (schedules != null) {
                    mLeagueScheduleCache.get(hash).updateSchedule(list);    
                } else {
                    mLeagueScheduleCache.put(hash, new ScheduleList(list));
                }
            }
        }
    }
    
    /**
     * Builds the key as leagueId_week_sportId: league "12", week 3 and FOOTBALL give "12_3_1". A
     * null leagueId is appended as the text "null".
     */
    private String createHashTag(int sportId, int week, String leagueId) {
        StringBuilder builder = new StringBuilder();
        
        builder.append(leagueId);
        builder.append("_");
        builder.append(week);
        builder.append("_");
        builder.append(sportId);
        
        return builder.toString();
    }
    
    private ArrayList<CollegeSchedule> downloadTeamSchedule(
            int sportId, String primaryTeamId) {
        // A new parser is created for each call; a null or empty result is handled by
        // updateTeamSchedule as a failed download.
        CollegeScheduleParser parser = new CollegeScheduleParser();
        
        ArrayList<CollegeSchedule> list = 
            parser.getCollegeSchedules(sportId, primaryTeamId);
        
        return list;  
    }
    
    private ArrayList<CollegeSchedule> downloadLeagueSchedule(
            int sportId, int week, String leagueId) {
        // Same pattern as downloadTeamSchedule, but it asks the parser for one league's week.
        CollegeScheduleParser parser = new CollegeScheduleParser();
        
        ArrayList<CollegeSchedule> list = 
            parser.getLeagueSchedule(sportId, week, leagueId);
        
        return list;   
    }
    
    /**
     * Class that encapsulate the schedule list so that the data can
     * be returned in thread safe matter and expiration can be checked
     *
     */
    private class ScheduleList {
        
        /**
         * Created with UPDATE_DELAY_MILLIS; it restarts at construction and on every
         * updateSchedule.
         */
        private ExpirationTimeStamp mTimeStamp = null;
        /**
         * Null only for the initial team lists built in the outer constructor; later stores are
         * non-null because both setters skip null.
         */
        private ArrayList<CollegeSchedule> mSchedule = null;
        
        ScheduleList(ArrayList<CollegeSchedule> list) {
            mSchedule = list;
            mTimeStamp = new ExpirationTimeStamp(UPDATE_DELAY_MILLIS);
            mTimeStamp.updateTime();
        }
        
        /**
         * Returns the list object associated with this ScheduleList.  Since list
         * may be null is must be checked for null.
         */
        public ArrayList<CollegeSchedule> list() {
            return mSchedule;    
        }
        
        public int size() {
            return (mSchedule == null) ? 0 : mSchedule.size();    
        }
        
        public void updateSchedule(ArrayList<CollegeSchedule> list) {
            mSchedule = list;    
            mTimeStamp.updateTime();
        }
        
        /**
         * Returns true when the stamp has expired or the list is null or empty, so an empty list
         * is refetched whatever its age. A non-empty list gives false until its stamp expires.
         */
        public boolean needsUpdate() {
            boolean update = false;
            
            boolean timeElapse = mTimeStamp.hasExpired();
            boolean cachedDataInvalid = true;
            
            if (mSchedule != null && size() > 0) {
                cachedDataInvalid = false;    
            }
            
            if (timeElapse || cachedDataInvalid) {
                update = true;    
            }
            
            return update; 
        }
    } 
}
