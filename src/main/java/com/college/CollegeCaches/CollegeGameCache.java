/*
 * Keeps three kinds of college game data in memory and refreshes each by downloading through
 * CollegeGameParser: a live game list, a single primary team game, and current-week game lists
 * keyed by conference and sport. The shouldUpdate methods report data as stale when its expiration
 * stamp has expired or the data is missing. The update methods download, apply per-kind retry
 * counting, and store the result with a fresh stamp. Week lists sit in an access-ordered map
 * guarded by locking on the map itself. The singleton and the live list share the static mLock.
 */
package com.college.CollegeCaches;

import com.EvnoRex.ExpirationTimeStamp;
import com.JalriZo.LogUtils;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.Objects.CollegeGame;
import com.college.Parsing.CollegeGameParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Serves as an in memory cache and performs all downloading
 * of CollegePro Game data. All operations should be Thread
 * Safe. Should be accessed as a Singleton.
 */

public class CollegeGameCache {

    private static final String CLASS_LOG_TAG = "CollegeProGameCache";
    /**
     * Number of consecutive failed downloads each kind of data absorbs before the cache is
     * overwritten with an empty list, or with null for the team game.
     */
    private static final int DOWNLOAD_RETRY_MAX = 10;
    /**
     * Passed to the week-games map as its initial capacity.
     */
    private static final int CACHE_CAPACITY = 15;

    // Singleton Members

    private static final Object mLock = new Object();
    /**
     * Created lazily by getInstance while holding mLock.
     */
    private static CollegeGameCache mInstance = null;

    // College Members

    private ArrayList<CollegeGame> mLiveGameList;
    /**
     * Null until a team download result is stored; resetLiveGameData sets it back to null, and so
     * does running out of retries.
     */
    private CollegeGame mPrimaryTeamGame;
    /**
     * Refreshed whenever a live list is stored; shouldUpdateLiveGames checks it with a 30 second
     * lifetime.
     */
    private ExpirationTimeStamp mLiveGameStamp;
    private ExpirationTimeStamp mTeamGameStamp;

    /**
     * Each counter tracks consecutive failed downloads for one kind of data and returns to zero on
     * success.
     */
    private int mLiveGameRetryCounter = 0;
    private int mWeeksGameRetryCounter = 0;
    private int mTeamRetryCounter = 0;

    // Cache Members

    private final HashMap<String, WeekGamesList> mWeekGamesCache;

    /**
     * Pairs one downloaded week list with its own 30 second stamp; instances are map values and
     * are refreshed in place rather than replaced.
     */
    private class WeekGamesList {

        private ExpirationTimeStamp expirationTime = new ExpirationTimeStamp(30 * 1000); // 30 Seconds
        public ArrayList<CollegeGame> CollegeGames = null;

        WeekGamesList(ArrayList<CollegeGame> CollegeGamesList) {
            CollegeGames = CollegeGamesList;
            // Stamping at creation means a newly stored list counts as fresh until 30 seconds
            // pass.
            expirationTime.updateTime();
        }

        public int size() {
            // A null list counts as zero games.
            return CollegeGames == null ? 0 : CollegeGames.size();
        }

        public boolean needsUpdate() {
            return expirationTime.hasExpired();
        }

        public void updateWeekGamesList(ArrayList<CollegeGame> newDownload) {
            CollegeGames = newDownload;
            expirationTime.updateTime();
        }
    }

    // Singleton Access Methods

    private CollegeGameCache() {

        // The final argument true makes the map keep access order, so recently used keys move
        // toward the end of its iteration order.
        mWeekGamesCache = new LinkedHashMap<String, WeekGamesList>(CACHE_CAPACITY, 0.75f, true);

        mLiveGameStamp = new ExpirationTimeStamp(30 * 1000); // 30 Seconds
        mTeamGameStamp = new ExpirationTimeStamp(30 * 1000); // 30 Seconds

        // Starts with an empty list rather than null, so live totals are 0 and only the stamp
        // decides whether live games need updating.
        resetLiveGameData();
    }

    public static CollegeGameCache getInstance() {
        // Synchronizing on mLock means only one instance is created, even when several threads
        // call this at the same time.
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new CollegeGameCache();
            }
            return mInstance;
        }
    }

    // Accessors

    public void resetLiveGameData() {
        // Installs a new empty list instead of null, so getLiveGameList does not return null after
        // a reset; the stamps are left untouched.
        mLiveGameList = new ArrayList<CollegeGame>();
        mPrimaryTeamGame = null;
    }

    public ArrayList<CollegeGame> getLiveGameList() {
        synchronized (mLock) {
            // Returns the cached list object itself; the caller keeps that instance even after
            // setLiveGameList swaps in a new one.
            return mLiveGameList;
        }
    }

    public CollegeGame getPrimaryTeamGame() {
        return mPrimaryTeamGame;
    }

    public CollegeGame getLiveGameAtIndex(int index) {

        CollegeGame Game = null;
        synchronized (mLock) {
            // Only the upper bound is checked, so an index at or past the end yields null instead
            // of throwing.
            if (mLiveGameList != null && mLiveGameList.size() > index) {
                Game = mLiveGameList.get(index);
            }
        }
        return Game;
    }

    public ArrayList<CollegeGame> getWeekGames(int sport, String conferenceId) {

        String hashTag = createHashTag(sport, conferenceId);
        ArrayList<CollegeGame> returnList = null;

        synchronized (mWeekGamesCache) {
            WeekGamesList weekGames = mWeekGamesCache.get(hashTag);
            if (weekGames != null) {

                // Rearranges the mWeekGamesCache by moving the entry
                // to the end of the list.

                mWeekGamesCache.remove(hashTag);
                // Removing and reinserting puts the key at the end of the map order, marking it as
                // most recently used.
                mWeekGamesCache.put(hashTag, weekGames);
                returnList = weekGames.CollegeGames;
            } else {
                // An unknown key gets a new empty list that is not stored, so the map is left
                // unchanged.
                returnList = new ArrayList<CollegeGame>();
            }
        }

        return returnList;
    }

    // Query Methods

    public int getWeekGameTotal(int sport, String conferenceId) {

        String hashTag = createHashTag(sport, conferenceId);
        synchronized (mWeekGamesCache) {
            WeekGamesList weekGames = mWeekGamesCache.get(hashTag);
            // Unknown keys report zero games.
            return weekGames != null ? weekGames.size() : 0;
        }
    }

    public int getLiveGameTotal() {
        return mLiveGameList == null ? 0 : mLiveGameList.size();
    }

    public int getPrimaryTeamTotal() {
        return mPrimaryTeamGame == null ? 0 : 1;
    }

    public boolean shouldUpdateLiveGames() {

        boolean shouldUpdate = false;

        boolean timeElapsed = mLiveGameStamp.hasExpired();
        boolean cachedDataInvalid = (mLiveGameList == null);

        if (timeElapsed || cachedDataInvalid) {
            shouldUpdate = true;
        }

        LogUtils.debug(CLASS_LOG_TAG, "ShouldUpdateLiveGames? " + shouldUpdate);

        return shouldUpdate;
    }

    public boolean shouldUpdateWeeksGames(int sport, String conferenceId) {

        synchronized (mWeekGamesCache) {

            // getWeekGamesList locks the same monitor again, which Java permits because monitors
            // are reentrant; it also moves the entry to the end of the map order.
            WeekGamesList weekGames = getWeekGamesList(sport, conferenceId);
            // No entry means nothing was ever stored for this key, so an update is requested;
            // otherwise the entry's 30 second stamp decides.
            return weekGames != null ? weekGames.needsUpdate() : true;
        }
    }

    public boolean shouldUpdatePrimaryTeamGame() {

        boolean shouldUpdate = false;

        boolean timeElapsed = mTeamGameStamp.hasExpired();
        // A null team game always triggers an update, whatever the stamp says.
        boolean cachedDataInvalid = (mPrimaryTeamGame == null);

        if (timeElapsed || cachedDataInvalid) {
            shouldUpdate = true;
        }

        LogUtils.debug(CLASS_LOG_TAG, "shouldUpdatePrimaryTeamGame? " + shouldUpdate);

        return shouldUpdate;
    }

    // Update Methods

    public void updateLiveGames(int sportId, String confId,
                                String primaryTeamId) {

        // Download

        ArrayList<CollegeGame> newList = downloadAllGamesInProgressSortedByConference(sportId, confId);

        // A null download result counts as a failed attempt; any non-null list counts as success,
        // even an empty one.
        LogUtils.debug(CLASS_LOG_TAG, "Updating Live Games : "
                + (newList == null ? "null" : newList.size()));

        if (newList == null) {

            // After ten consecutive failures the cache stores an empty list with a fresh stamp.
            // The counter is not reset here, so every later failure stores an empty list again.
            // Example: failures one to ten only raise the counter from 0 to 10, and the eleventh
            // stores the empty list.
            if (mLiveGameRetryCounter >= DOWNLOAD_RETRY_MAX) {
                setLiveGameList(new ArrayList<CollegeGame>());
            } else {
                mLiveGameRetryCounter++;
            }

        } else {

            // On success the failure count is cleared; the list is then possibly extended, sorted
            // by CollegeDataManager against primaryTeamId, and stored with a fresh stamp.
            mLiveGameRetryCounter = 0;

            // Add Final Games to the List if the list size is between 2 and 7 Games

            if (newList.size() > 1 && newList.size() < 8) {
                // Final games are appended only when the list has 2 to 7 games, so a list of 1 or
                // 8 games skips this step; passing true keeps only finals accepted by
                // isFinalGameWithinTimeRange.
                newList = addFinalGamesToList(newList, true, sportId, confId);
            }

            // Sort the List

            newList = CollegeDataManager.sortGameList(newList, primaryTeamId);

            // Save to Cache

            setLiveGameList(newList);
        }
    }

    public void updateWeekGames(int sportId, String confId) {

        // Sports other than football and basketball use week 1; the week number is read again from
        // CollegeDataManager on every call.
        int week = 1;

        if (sportId==CollegeScheduleCache.FOOTBALL)
        {
            week = CollegeDataManager.getFootballWeekNumber();
        }
        else if (sportId==CollegeScheduleCache.BASKETBALL)
        {
            week = CollegeDataManager.getBasketballWeekNumber();
        }



        // Download

        ArrayList<CollegeGame> CollegeGames = downloadGamesForWeek(sportId, confId, week);

        LogUtils.debug(CLASS_LOG_TAG, "Updating Week " + week + " Games : "
                + (CollegeGames == null ? 0 : CollegeGames.size()));

        // Uses the same retry rule as the live list. The single counter is shared by every sport
        // and conference key, so failures for different keys add up together.
        if (CollegeGames == null) {

            if (mWeeksGameRetryCounter >= DOWNLOAD_RETRY_MAX) {
                setWeeksGameList(new ArrayList<CollegeGame>(), sportId, confId);
            } else {
                mWeeksGameRetryCounter++;
            }

        } else {

            mWeeksGameRetryCounter = 0;
            setWeeksGameList(CollegeGames, sportId, confId);
        }
    }

    public void updatePrimaryTeamGame(int sportId, String primaryTeamId, String confId) {

        int week = 1;

        if (sportId==CollegeScheduleCache.FOOTBALL)
        {
            week = CollegeDataManager.getFootballWeekNumber();
        }
        else if (sportId==CollegeScheduleCache.BASKETBALL)
        {
            week = CollegeDataManager.getBasketballWeekNumber();
        }

        // Download

        CollegeGame Game = downloadPrimaryTeamGame(sportId, week, confId, primaryTeamId);

        LogUtils.debug(CLASS_LOG_TAG, "Updating Primary Team Game " + primaryTeamId + " : isNull? : "
                + (Game == null));

        // Unlike the other updates, running out of retries resets the counter and stores null.
        // After the eleventh consecutive failure the team game is cleared and counting starts
        // again from 0. A successful download also takes this branch.
        if (Game == null && mTeamRetryCounter < DOWNLOAD_RETRY_MAX) {
            mTeamRetryCounter++;
        } else {
            mTeamRetryCounter = 0;
            setPrimaryTeamGame(Game);
        }
    }

    // Data Processing Methods

    private WeekGamesList getWeekGamesList(int sport, String conferenceId) {

        // Returns null for an unknown key without creating an entry; a found entry is moved to the
        // end of the map order.
        String hashTag = createHashTag(sport, conferenceId);
        WeekGamesList returnList = null;

        synchronized (mWeekGamesCache) {
            returnList = mWeekGamesCache.get(hashTag);
            if (returnList != null) {

                // Rearranges the mWeekGamesCache by moving the entry
                // to the end of the list.

                mWeekGamesCache.remove(hashTag);
                mWeekGamesCache.put(hashTag, returnList);
            }
        }

        return returnList;
    }

    private String createHashTag(int sport, String conferenceId) {
        // Key is conference, underscore, sport: sport 1 with conference "12" gives "12_1", and a
        // null conference becomes "null_1" through String.valueOf.
        return (new StringBuilder(String.valueOf(conferenceId))).append("_")
                .append(sport).toString();
    }

    private void setWeeksGameList(ArrayList<CollegeGame> newList, int sportId, String confId) {

        // A null list is ignored, so the existing entry and its stamp stay as they were.
        if (newList != null) {

            String hashTag = createHashTag(sportId, confId);

            synchronized (mWeekGamesCache) {

                WeekGamesList gamesList = mWeekGamesCache.get(hashTag);
                // An existing entry is refreshed in place, so the same WeekGamesList object gets
                // the new list and a new stamp.
                if (gamesList != null) {
                    mWeekGamesCache.get(hashTag).updateWeekGamesList(newList);
                } else {
                    mWeekGamesCache.put(hashTag, new WeekGamesList(newList));
                }
            }
        }
    }



    private void setLiveGameList(ArrayList<CollegeGame> newList) {

        // Null is ignored so the current list is never replaced by null; the swap and the stamp
        // update happen together under mLock.
        if (newList != null) {
            synchronized (mLock) {
                mLiveGameList = newList;
                mLiveGameStamp.updateTime();
            }
        }
    }

    private void setPrimaryTeamGame(CollegeGame Game) {
        // Stores the game even when it is null and still refreshes the stamp; because the game is
        // null, shouldUpdatePrimaryTeamGame still reports that an update is needed.
        mPrimaryTeamGame = Game;
        mTeamGameStamp.updateTime();
    }

    // Download Methods

    private ArrayList<CollegeGame> downloadGamesInProgress(int sportId, String confId) {

        ArrayList<CollegeGame> newList = null;

        // Each download method builds a new CollegeGameParser and passes its result through
        // unchanged, null included; the update methods treat null as a failed download.
        CollegeGameParser gameParser = new CollegeGameParser();
        newList = gameParser.getGamesInProgress(sportId, confId);

        return newList;
    }

    private ArrayList<CollegeGame> downloadAllGamesInProgressSortedByConference(int sportId, String confId) {

        ArrayList<CollegeGame> newList = null;

        CollegeGameParser gameParser = new CollegeGameParser();
        newList = gameParser.getAllGamesInProgressSortedByConference(sportId, 20, confId);

        return newList;
    }

    private ArrayList<CollegeGame> downloadGamesForWeek(int sportId, String confId, int week) {

        ArrayList<CollegeGame> weekList = null;
        CollegeGameParser gameParser = new CollegeGameParser();
        weekList = gameParser.getCollegeGamesForWeek(sportId, week, confId);

        return weekList;
    }

    private ArrayList<CollegeGame> downloadFinalGames(int sportId, String confId) {

        ArrayList<CollegeGame> newList = null;

        CollegeGameParser gameParser = new CollegeGameParser();
        newList = gameParser.getFinalGames(sportId, confId);

        return newList;
    }

    private CollegeGame downloadPrimaryTeamGame(int sportId, int week, String confId, String primaryTeamId) {

        CollegeGame Game = null;

        CollegeGameParser gameParser = new CollegeGameParser();
        Game = gameParser.getPrimaryTeamGame(sportId, week, confId, primaryTeamId);

        return Game;
    }

    // Helper Methods

    private ArrayList<CollegeGame> addTop25GamesToList(ArrayList<CollegeGame> gameList, int sportId) {

        ArrayList<CollegeGame> top25List = null;
        top25List = downloadGamesInProgress(sportId, "9999");

        LogUtils.debug(CLASS_LOG_TAG, "addTop25GamesToList : "
                + (top25List == null ? "null" : top25List.size()));

        // Add Unique entries only

        if (gameList != null && top25List != null) {
            for (CollegeGame Game : top25List) {
                if (!gameList.contains(Game)) {
                    gameList.add(Game);
                }
            }
            return gameList;
        } else {
            return gameList;
        }
    }

    private ArrayList<CollegeGame> addAllLiveGamesToList(
        ArrayList<CollegeGame> gameList, int sportId, String primaryConfId) {

        ArrayList<CollegeGame> liveList = null;
        liveList = downloadAllGamesInProgressSortedByConference(sportId, primaryConfId);

        LogUtils.debug(CLASS_LOG_TAG, "addAllLiveGamesToList : "
                + (liveList == null ? "null" : liveList.size()));

        // Add Unique entries only

        if (gameList != null && liveList != null) {
            for (CollegeGame Game : liveList) {
                if (!gameList.contains(Game)) {
                    gameList.add(Game);
                }
            }
            return gameList;
        } else {
            return gameList;
        }
    }

    private ArrayList<CollegeGame> addFinalGamesToList(
        ArrayList<CollegeGame> gameList, boolean check, int sportId, String confId) {

        ArrayList<CollegeGame> finalGames = null;
        finalGames = downloadFinalGames(sportId, confId);

        LogUtils.debug(CLASS_LOG_TAG, "addFinalGamesToList : "
                + (finalGames == null ? "null" : finalGames.size()));

        // Add Final Games to the List

        if (gameList != null && finalGames != null) {
            // With check true only finals that pass the time-range test are appended; with false
            // all of them are. The same list object is appended to and returned, and a null list
            // or null download leaves it unchanged.
            if (check) {

                // Add Only Valid Final Games

                for (CollegeGame Game : finalGames) {
                    if (CollegeDataManager.isFinalGameWithinTimeRange(Game)) {
                        gameList.add(Game);
                    }
                }
                return gameList;
            } else {
                gameList.addAll(finalGames);
                return gameList;
            }
        } else {
            return gameList;
        }
    }
}
