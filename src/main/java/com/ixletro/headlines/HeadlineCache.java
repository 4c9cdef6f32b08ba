package com.ixletro.headlines;

import com.ixletro.utils.LogUtils;
import com.smart.tools.ExpirationTimeStamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Process-wide singleton that caches one headline list and treats it as stale after an hour or
 * when it is empty.
 */
public class HeadlineCache {

	/***********************************************************************
	 *							 Class Implementation                      *  
	 ***********************************************************************/
	 
	// Define items in the class that will be used by this class only.
	private static	final String CLASS_LOG_TAG		= "HeadlineCache";
	/**
	 * Only the map's initial capacity; no entry is ever evicted, and with the single fixed key the
	 * map holds at most one list.
	 */
	private static	final int 	CACHE_CAPACITY		= 10;	
	/**
	 * 60 × 60 × 1000 ms.
	 */
	private	static	final long 	UPDATE_DELAY_MILLIS 	= 3600000L;	// 1 hr
	private static  final int 	DOWNLOAD_RETRY_MAX	= 10;	

	// Data members
	private static final Object mLock = new Object();					// used to synchronize singleton instance
	private	static HeadlineCache mInstance = null;					    // Singleton instance of this object
	private int					mDownloadRetryCounter 	= 0;			// used to limit number of retries
	private	boolean				mIsUpdating	= false;					// flag used to block multiple simultaneous updates
	String str_Category_id="";
	// Cache of headline lists keyed by hash tag.
	private final HashMap<String, HeadlineList> mHeadlineCache =
			new LinkedHashMap<String, HeadlineList>(CACHE_CAPACITY, 0.75f, true);

	// ---------------------------------------------------------------------
	//                              Singleton creation
	// ---------------------------------------------------------------------
	
	public static HeadlineCache getInstance() {
		synchronized(mLock) {
			if (mInstance == null) {
				mInstance = new HeadlineCache();
			}
			return mInstance;
		}
	}
	
	// ----------------------------------------------------------------------
	//						Constructor
	// ----------------------------------------------------------------------

	private HeadlineCache() {
		// nothing to do here, but make it private.
	}

	// ----------------------------------------------------------------------
	//						getHeadlines
	// ----------------------------------------------------------------------
	
	/**
	 * Get the cached headline list.
	 * @return The cached list of headlines, or
	 * an empty list if no headlines are cached.
	 */
	public ArrayList<Headline> getHeadlines() {
		// get the cached news list.
		HeadlineList newsList = getHeadlineList();
		// Returns the live cached list, not a copy; addToHeadlineList later appends to the same
		// object a caller already holds.
		return (newsList == null)
				? new ArrayList<Headline>()
				: newsList.list();
	}

	// ----------------------------------------------------------------------
	//						getHeadlineAtIndex
	// ----------------------------------------------------------------------

	public Headline getHeadlineAtIndex(int index) {
		Headline headline = null;
		// getHeadlineList takes this same lock again; Java monitors are reentrant, so this does
		// not deadlock.
		synchronized(mHeadlineCache) {
			// we need to return a (small memory) reference to the story list.
			HeadlineList headlineList = getHeadlineList();

			// if the index is legal, return story. We can use size on list because 
			// if the this value of the target index at a given time is null, we will return null.
			if (headlineList != null && headlineList.size() > index) {
				ArrayList<Headline> localArray =
						headlineList.list();
				if (localArray != null) {
					// index must be zero or more: only the upper bound is checked, so a negative
					// value makes get throw IndexOutOfBoundsException.
					headline = localArray.get(index);
				}
			}
		}
		return headline;
	}

	// ----------------------------------------------------------------------
	//						getHeadlineTotal
	// ----------------------------------------------------------------------

	public int getHeadlineTotal() {
		HeadlineList headlineList = getHeadlineList();
		return ((headlineList == null)
				? 0
				: headlineList.size());
	}
	// ----------------------------------------------------------------------
	//						updateHeadlines
	// ----------------------------------------------------------------------

	public void updateHeadlines() {
		mIsUpdating = true;
		HeadlineParser parser = new HeadlineParser();
		ArrayList<Headline> headlineList = null;
		
		// This local hides the field of the same name, which stays unchanged.
		String str_Category_id = "0";
		
		headlineList = parser.getHeadlines(str_Category_id);
			
		LogUtils.debug(CLASS_LOG_TAG, "Updating Headlines : " + ((headlineList == null) ? 0 : headlineList.size()));

		if ((headlineList != null) && (headlineList.size() > 0)) {
			mDownloadRetryCounter = 0;
			setHeadlineList(headlineList);
		} else if (mDownloadRetryCounter >= DOWNLOAD_RETRY_MAX) {
			setHeadlineList(new ArrayList<Headline>());
		} else {
			mDownloadRetryCounter++;
		}
		// The flag is cleared only when this method returns normally; shouldUpdateNews answers
		// false while it is set.
		mIsUpdating = false;
	}	
	// ----------------------------------------------------------------------
	//						getMoreHeadlines
	// ----------------------------------------------------------------------

	public ArrayList<Headline> getMoreHeadlines(int sportId, String conferenceId) {
		HeadlineParser parser = new HeadlineParser();
		String str_Category_id = "25";
		ArrayList<Headline> headlineList = parser.getHeadlines(str_Category_id);
		LogUtils.debug(CLASS_LOG_TAG, "Adding More Headlines : " + ((headlineList == null) ? 0 : headlineList.size()));
		// Does not touch the cache; storing the result is left to addToHeadlineList. Never returns
		// null.
		return (headlineList == null) ? new ArrayList<Headline>() : headlineList;
	}

	// ----------------------------------------------------------------------
	//						shouldUpdateNews
	// ----------------------------------------------------------------------

	public boolean shouldUpdateNews() {
		boolean should = false;
		
		if (mIsUpdating) {
			should = false;
		} else {

			// update when nothing is cached yet, or when the cached list
			// has expired or holds no headlines.
			HeadlineList headlineList = getHeadlineList();
			
			if (headlineList != null) {
				should = headlineList.needsUpdate();
			} else {
				should = true;
			}
		}
		return should;
	}

	// ----------------------------------------------------------------------
	//						setHeadlineList
	// ----------------------------------------------------------------------
	
	private void setHeadlineList(ArrayList<Headline> headlineList) {

		// get the cache key
		String hashKey =
				createHashTag();
		
		synchronized(mHeadlineCache) {
			HeadlineList list = mHeadlineCache.get(hashKey);
			if (list != null) {
				// Replaces the list reference and restarts the one-hour timer; lists handed out
				// earlier keep their old contents.
				list.updateHeadlines(headlineList);
			} else {
				mHeadlineCache.put(hashKey,
						new HeadlineList(headlineList));
			}
		}
	}

	// ----------------------------------------------------------------------
	//						addToHeadlineList
	// ----------------------------------------------------------------------

	public void addToHeadlineList(ArrayList<Headline> headlineList) {
		String hashKey =
			createHashTag();
		
		synchronized(mHeadlineCache) {
			HeadlineList list = mHeadlineCache.get(hashKey);
			// Appending does not restart the expiry timer. A null argument makes addAll throw
			// here, and in the else branch it is stored and read as size 0.
			if (list != null && list.list() != null) {
				list.list().addAll(headlineList);
			} else {
				mHeadlineCache.put(hashKey, new HeadlineList(headlineList));
			}
		}
	}

	// ----------------------------------------------------------------------
	//						getHeadlineList
	// ----------------------------------------------------------------------

	private HeadlineList getHeadlineList() {	
	
		// get the cache key
		String hashKey =
				createHashTag();
		
		HeadlineList list = null;
		synchronized(mHeadlineCache) {
			list = mHeadlineCache.get(hashKey);
		
			if (list != null) {
				// update the order of this entry in the cache
				mHeadlineCache.remove(hashKey);
				// With access order on, get already moved this entry to the end; putting it back
				// keeps it last.
				mHeadlineCache.put(hashKey, list);
			} else {
				// no headlines available
				list = null;
			}
		}
		return list;
	}

	// ----------------------------------------------------------------------
	//						createHashTag
	// ----------------------------------------------------------------------
	
	private String createHashTag() {
		String hashTag = "doomsday";
		return hashTag;
	}

	// ----------------------------------------------------------------------
	//							HeadlineList object
	// ----------------------------------------------------------------------
	
	private class HeadlineList {

		// Data members
		private ExpirationTimeStamp mTimeStamp = null;
		private ArrayList<Headline>	mHeadlines = null;
		
		HeadlineList(ArrayList<Headline> headlines) {
			mHeadlines = headlines;
			mTimeStamp= new ExpirationTimeStamp(UPDATE_DELAY_MILLIS);
			mTimeStamp.updateTime();
		}

		public ArrayList<Headline> list() {
			return mHeadlines;
		}

		public int size() {
			return (mHeadlines == null) ? 0 : mHeadlines.size();
		}

		public void updateHeadlines(ArrayList<Headline> headlines) {
			mHeadlines = headlines;
			mTimeStamp.updateTime();
		}

		public boolean needsUpdate() {
			boolean hasExpired = mTimeStamp.hasExpired();
			// Null or empty counts as stale even inside the hour, so an empty list stored after
			// repeated failures is fetched again at the next check.
			boolean isEmpty = ((mHeadlines == null) || (size() <= 0));
			return ((hasExpired) || (isEmpty));
		}
	}	
	
}
