/*
 * Caches headline lists per sport and conference in memory and refreshes them through
 * CollegeHeadlineParser, reached through a lazily created singleton. Each map entry holds a list
 * and a 60 minute expiration stamp. shouldUpdateNews reports an entry stale when its stamp has
 * expired or its list is empty. updateHeadlines downloads a new list and stores it with retry
 * counting, getMoreHeadlines only downloads, and addToHeadlineList appends extra headlines to an
 * entry.
 */
package com.college.CollegeCaches;

import com.EvnoRex.ExpirationTimeStamp;
import com.JalriZo.LogUtils;
import com.college.Objects.CollegeHeadline;
import com.college.Parsing.CollegeHeadlineParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Serves as an in memory cache and performs all downloading
 * of CollegePro Headline data. All operations should be Thread
 * Safe.
 * <p>
 * Cache keys have the form ConferenceId_Sport.
 * <p>
 * Example : 9999_1
 */

public class CollegeHeadlineCache {

    private static final String CLASS_LOG_TAG = "CollegeHeadlineCache";

    /**
     * Number of consecutive failed or empty downloads tolerated before an empty list is stored;
     * the single counter below is shared by every key.
     */
    private static final int DOWNLOAD_RETRY_MAX = 10;
    private static final int CACHE_CAPACITY = 10;
    /**
     * Lifetime given to each HeadlineList stamp; once it passes, needsUpdate reports the entry as
     * stale.
     */
    private static final long UPDATE_DELAY_MILLIS = 60 * 60 * 1000; // 60 Minutes

    private final HashMap<String, HeadlineList> mHeadlineCache;
    private int mDownloadRetryCounter = 0;

    private static final Object mLock = new Object();
    private static CollegeHeadlineCache mInstance = null;

    private CollegeHeadlineCache() {
        // Access-ordered map; CACHE_CAPACITY is used as its initial capacity.
        mHeadlineCache = new LinkedHashMap<String, HeadlineList>(CACHE_CAPACITY, 0.75f, true);
    }

    public static CollegeHeadlineCache getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new CollegeHeadlineCache();
            }
            return mInstance;
        }
    }

    // Accessors

    public ArrayList<CollegeHeadline> getHeadlines(int sportId, String conferenceId) {

        HeadlineList cachedHeadlineList = getHeadlineList(sportId, conferenceId);
        // Returns the cached list object itself, or a new empty list for an unknown key.
        return cachedHeadlineList == null ? new ArrayList<CollegeHeadline>() :
            cachedHeadlineList.list();
    }

    public CollegeHeadline getHeadlineAtIndex(int index, int sportId, String conferenceId) {

        CollegeHeadline headline = null;
        synchronized (mHeadlineCache) {
            HeadlineList cachedHeadlineList = getHeadlineList(sportId, conferenceId);
            // Only the upper bound is checked, so an index at or past the end yields null.
            if (cachedHeadlineList != null && cachedHeadlineList.size() > index) {
                ArrayList<CollegeHeadline> list = cachedHeadlineList.list();
                if (list != null) {
                    headline = list.get(index);
                }
            }
        }
        return headline;
    }

    public int getHeadlineTotal(int sportId, String conferenceId) {
        HeadlineList cachedHeadlineList = getHeadlineList(sportId, conferenceId);
        return cachedHeadlineList == null ? 0 : cachedHeadlineList.size();
    }

    public void updateHeadlines(int sportId, String confId) {

        // Download

        CollegeHeadlineParser parser = new CollegeHeadlineParser();
        // An empty result counts as a failure, just like null. On the eleventh consecutive failure
        // an empty list is stored with a fresh stamp; the counter is not reset, so later failures
        // store it again.
        ArrayList<CollegeHeadline> newHeadlineList = parser.getCollegeHeadlines(sportId, confId, "0");

        LogUtils.debug(CLASS_LOG_TAG, "Updating Headlines : " + (newHeadlineList == null ? 0 : newHeadlineList.size()));

        if (newHeadlineList != null && newHeadlineList.size() > 0) {
            mDownloadRetryCounter = 0;
            setHeadlineList(newHeadlineList, sportId, confId);
        } else {
            if (mDownloadRetryCounter >= DOWNLOAD_RETRY_MAX) {
                setHeadlineList(new ArrayList<CollegeHeadline>(), sportId, confId);
            } else {
                mDownloadRetryCounter++;
            }
        }
    }

    public ArrayList<CollegeHeadline> getMoreHeadlines(int sportId, String confId) {

        // Download

        CollegeHeadlineParser parser = new CollegeHeadlineParser();
        // Downloads only and stores nothing, turning null into an empty list; addToHeadlineList is
        // the method that puts extra headlines into the cache.
        ArrayList<CollegeHeadline> collegeHeadlines = parser.getCollegeHeadlines(sportId, confId, "25");

        LogUtils.debug(CLASS_LOG_TAG, "Adding More Headlines : " + (collegeHeadlines == null ? 0 : collegeHeadlines.size()));

        return collegeHeadlines == null ? new ArrayList<CollegeHeadline>() : collegeHeadlines;
    }

    public boolean shouldUpdateNews(int sportId, String confId) {

        HeadlineList cachedHeadlineList = getHeadlineList(sportId, confId);
        // An unknown key always asks for an update.
        return cachedHeadlineList != null ? cachedHeadlineList.needsUpdate() : true;
    }

    private void setHeadlineList(ArrayList<CollegeHeadline> newHeadlineList, int sportId, String confId) {
        String hashTag = createHashTag(sportId, confId);
        synchronized (mHeadlineCache) {
            HeadlineList headlineList = mHeadlineCache.get(hashTag);
            if (headlineList != null) {
                // An existing entry keeps its object and receives the new list plus a fresh 60
                // minute stamp.
                headlineList.updateHeadlines(newHeadlineList);
            } else {
                mHeadlineCache.put(hashTag, new HeadlineList(newHeadlineList));
            }
        }
    }

    public void addToHeadlineList(ArrayList<CollegeHeadline> additionalHeadlineList, int sportId, String confId) {

        String hashTag = createHashTag(sportId, confId);
        synchronized (mHeadlineCache) {

            HeadlineList originalHeadlines = mHeadlineCache.get(hashTag);

            if (originalHeadlines != null && originalHeadlines.list() != null) {
                // Builds a new list from a copy of the old one plus the additions, so a list
                // handed out earlier by getHeadlines is not modified. The stamp is left unchanged,
                // so appending does not delay the next refresh.
                ArrayList<CollegeHeadline> headlines = new ArrayList<CollegeHeadline>(originalHeadlines.list());
                headlines.addAll(additionalHeadlineList);
                originalHeadlines.mHeadlines = headlines;
            } else {
                // When there is no entry, or the entry's list is null, the additions become a new
                // entry with a fresh stamp.
                mHeadlineCache.put(hashTag, new HeadlineList(additionalHeadlineList));
            }
        }
    }

    private HeadlineList getHeadlineList(int sport, String conferenceId) {

        String hashTag = createHashTag(sport, conferenceId);
        HeadlineList headlineList = null;
        synchronized (mHeadlineCache) {
            headlineList = mHeadlineCache.get(hashTag);
            if (headlineList != null) {
                // Removing and reinserting moves the key to the end of the map order, marking it
                // as most recently used.
                mHeadlineCache.remove(hashTag);
                mHeadlineCache.put(hashTag, headlineList);
            }
        }
        return headlineList;
    }

    private String createHashTag(int sport, String conferenceId) {
        // Builds the key as conference, underscore, sport; a null conference becomes "null"
        // through String.valueOf.
        return (new StringBuilder(String.valueOf(conferenceId))).append("_")
                .append(sport).toString();
    }

    /**
     * Holds one headline list and its own stamp; addToHeadlineList also writes mHeadlines
     * directly.
     */
    private class HeadlineList {

        private ExpirationTimeStamp mTimeStamp = null;
        private ArrayList<CollegeHeadline> mHeadlines = null;

        HeadlineList(ArrayList<CollegeHeadline> newHeadlineList) {

            mHeadlines = newHeadlineList;
            mTimeStamp = new ExpirationTimeStamp(UPDATE_DELAY_MILLIS);
            mTimeStamp.updateTime();
        }

        public ArrayList<CollegeHeadline> list() {
            return mHeadlines;
        }

        public int size() {
            return mHeadlines == null ? 0 : mHeadlines.size();
        }

        public void updateHeadlines(ArrayList<CollegeHeadline> newHeadlineList) {
            mHeadlines = newHeadlineList;
            mTimeStamp.updateTime();
        }

        public boolean needsUpdate() {

            boolean shouldUpdate = false;

            boolean timeElapsed = mTimeStamp.hasExpired();
            // A null or empty list counts as stale regardless of the stamp, so an entry holding
            // the fallback empty list always reports that it needs an update.
            boolean cachedDataInvalid = (mHeadlines == null || size() <= 0);

            if (timeElapsed || cachedDataInvalid) {
                shouldUpdate = true;
            }

            return shouldUpdate;
        }
    }
}
