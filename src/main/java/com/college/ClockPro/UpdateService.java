/*
 * Keeps a home-screen clock widget's RemoteViews current from a sticky started service. onCreate
 * loads settings, registers a runtime receiver for screen, time, timezone and package-prefixed
 * widget actions, and listens for preference changes. Each start stores the widget's component
 * name, refreshes the views and arms a one-minute repeating alarm that starts the service again.
 * updateWidget rebuilds the RemoteViews and posts two runnables to the Handler: one redraws the
 * clock, the other starts a worker thread that fills the score or news tray from shared caches.
 * Every path ends in commitWidgetChanges, and the offsets, selected game id, screen flag and
 * RemoteViews are read and written from both the Handler's thread and the worker threads.
 */
package com.college.ClockPro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.JalriZo.LogUtils;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.ClockProUtils.ViewManager;
import com.college.CollegeCaches.CollegeGameCache;
import com.college.CollegeCaches.CollegeHeadlineCache;
import com.college.CollegeCaches.CollegeScheduleCache;
import com.college.CollegeCaches.TimeRangeCache;
import com.college.Globals.Globals;
import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Implements the preference listener itself, so any settings change leads straight to
 * updateWidget.
 */
public class UpdateService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String WIDGET_TYPE_SCOREBOARD = "Scoreboard";
	private static final String WIDGET_TYPE_FLIP = "Flip Clock";
	private static final String WIDGET_ANALOG = "Analog";
	private static final String WIDGET_FORMAT_MULTIPLE = "Multiple";
	private static final String WIDGET_FORMAT_MY_TEAM = "MyTeam";
	private static final String WIDGET_FORMAT_SINGLE = "Single";

	/**
	 * Action suffixes only; onCreate prefixes each with the package name before the receiver and
	 * button intents use them.
	 */
	private static final String INTENT_SINGLE_GAME_LEFT = "_single_game_left";
	private static final String INTENT_SINGLE_GAME_RIGHT = "_single_game_right";
	public static final String INTENT_UPDATE = "_update";

	private static final String CLASS_LOG_TAG = "Update Service";

	private SharedPreferences mPreferences;

	private AlarmManager mAlarmManager = null;
	private PendingIntent mPendingIntent_time = null;

	/**
	 * These hold the bare suffixes until onCreate runs, so setupRemoteViews must not run before
	 * onCreate or the arrow buttons would broadcast actions the receiver does not match.
	 */
	private String mIntentSingleGameLeft = INTENT_SINGLE_GAME_LEFT;
	private String mIntentSingleGameRight = INTENT_SINGLE_GAME_RIGHT;
	private String mIntentUpdate = INTENT_UPDATE;

	private String mClockDisplayType = WIDGET_TYPE_FLIP;
	private String mScoreBoardDisplayType = WIDGET_FORMAT_MULTIPLE;

	private boolean mShowNews = true;
	private boolean mShowScores = true;
	private boolean mIsPrimaryColor = true;
	private boolean mIsMilitaryTime = false;

	/**
	 * Set by MyReceiver; while false, updateScoreTray skips both fetches, both counts stay 0 and
	 * the tray is removed.
	 */
	private boolean mScreenOn = true;

	private AppWidgetManager mAppWidgetManager = null;
	private ComponentName mThisWidgetComponentName = null;

	private MyReceiver mIntentReceiver = null;

	private Handler mHandler = new Handler();
	private RemoteViews mRemoteViews = null;

	/**
	 * Replaced in onCreate by the currentTeam resource.
	 */
	private String mMainTeamId = "1";
	/**
	 * When non-empty, updateTrayWithSingleGame looks the offset up by this id, so the same game
	 * stays shown even if the live list's order changes; the arrow actions clear it so the stepped
	 * offset wins.
	 */
	private String mSingleGameId = "";
	private int mSingleGameOffset = 0;
	private int mHeadlineOffset = 0;

	private TimeRangeCache mTimeRangeCache = null;
	private CollegeGameCache mGameCache = null;
	private CollegeHeadlineCache mHeadlineCache = null;

	private UpdateService mClassReference = this;

	private CollegeScheduleCache mScheduleCache = null;
	/**
	 * Replaced by a fresh handler on every parse in checkScoreAvailability.
	 */
	ScoreCheckerHandler objScoreCheckerHandler;

	private Runnable mUpdateScoresRunnable = new UpdateScoresRunnable();
	private Runnable mUpdateTimeRunnable = new UpdateTimeRunnable();

	/**
	 * Either 1 or 2, chosen from the game_type preference together with the matching conference
	 * id.
	 */
	private int mSportId = 1;
	private String mConferenceId = "1";

	/*******************************************************/
	/*********************** PUBLIC ************************/
	/*******************************************************/

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

		// Every key is re-read whatever key changed, which lets onCreate call this once to load
		// all settings.
		mClockDisplayType = sharedPreferences.getString("widget_style", WIDGET_TYPE_FLIP);

		mScoreBoardDisplayType = sharedPreferences.getString("widget_format", WIDGET_FORMAT_MULTIPLE);
		mIsPrimaryColor = sharedPreferences.getBoolean("color_selection", true);

		mShowNews = sharedPreferences.getBoolean("news_check", true);
		mShowScores = sharedPreferences.getBoolean("scores_check", true);
		mIsMilitaryTime = sharedPreferences.getBoolean("military_time", false);

		// Any stored value other than "1" selects sport 2 and the basketball conference.
		String select_game_type = sharedPreferences.getString("game_type", "1");
		if (select_game_type.equals("1")) {
			mSportId = 1;
			mConferenceId = getResources().getString(R.string.confId_football);
		} else {
			mSportId = 2;
			mConferenceId = getResources().getString(R.string.confId_basketball);
		}

		// Rebuilds the views so a new layout, color or format takes effect.
		updateWidget();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Fills the cache fields before the receiver is registered, since an arrow press reaches
		// changeSingleGameShowing, which reads mGameCache.
		connectAllCaches();
		mMainTeamId = getResources().getString(R.string.currentTeam);

		// Prefixing with the package name keeps these action strings specific to this package.
		mIntentSingleGameLeft = getPackageName() + INTENT_SINGLE_GAME_LEFT;
		mIntentSingleGameRight = getPackageName() + INTENT_SINGLE_GAME_RIGHT;
		mIntentUpdate = getPackageName() + INTENT_UPDATE;

		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(mIntentUpdate);
		filter.addAction(mIntentSingleGameLeft);
		filter.addAction(mIntentSingleGameRight);

		mIntentReceiver = new MyReceiver();
		// Screen on and off broadcasts are only delivered to receivers registered at runtime,
		// which is why this is not declared statically.
		mClassReference.registerReceiver(mIntentReceiver, filter);

		// downloadScoreCheckerXML commits fileStoreDate to this same file, so its first download
		// each day fires this listener and causes one more full refresh.
		mPreferences = mClassReference.getSharedPreferences(getPackageName(), MODE_PRIVATE);
		mPreferences.registerOnSharedPreferenceChangeListener(mClassReference);
		// The key argument is ignored; this call only loads the stored settings and triggers the
		// first updateWidget.
		onSharedPreferenceChanged(mPreferences, mClockDisplayType);
	}

	@Override
	public void onDestroy() {
		mPreferences.unregisterOnSharedPreferenceChangeListener(mClassReference);

		// Guarded so a receiver that is not registered only logs instead of aborting the shutdown.
		try {
			unregisterReceiver(mIntentReceiver);
		} catch (Exception e) {
			LogUtils.debug(CLASS_LOG_TAG, "Service: failed to unregister Service Receiver.");
		}

		// mAlarmManager is still null if startAlarm never ran; the exception that results is
		// caught and logged.
		try {
			mAlarmManager.cancel(mPendingIntent_time);
			mAlarmManager = null;
		} catch (Exception e) {
			LogUtils.debug(CLASS_LOG_TAG, "Service: failed to cancel Alarm.");
		}

		// Drops queued runnables; worker threads already started by UpdateScoresRunnable keep
		// running to completion.
		mHandler.removeCallbacks(mUpdateTimeRunnable);
		mHandler.removeCallbacks(mUpdateScoresRunnable);

		LogUtils.debug(CLASS_LOG_TAG, "Service: onDestroy()");
		super.onDestroy();
	}

	/**
	 * Older platform entry point; both start callbacks route into handleStartCommand.
	 */
	@Override
	public void onStart(final Intent intent, final int startId) {
		handleStartCommand();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		handleStartCommand();
		// Asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public void handleStartCommand() {
		// Set on every start; commitWidgetChanges needs it before updateAppWidget can target this
		// widget.
		mThisWidgetComponentName = new ComponentName(mClassReference, ClockWidgetProvider.class);

		updateWidget();
		startAlarm();
	}

	/**
	 * Keeps a single repeating alarm: the PendingIntent is created once and reused, and any
	 * earlier alarm on it is cancelled before the new one is set.
	 */
	public void startAlarm() {
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		}

		if (mPendingIntent_time == null) {
			LogUtils.debug(CLASS_LOG_TAG, "startAlarm: Creating Alarm Intent");
			final Intent intent = new Intent(mClassReference, UpdateService.class);
			// Targets this service, so each firing reaches onStartCommand and handleStartCommand,
			// which refreshes and re-arms.
			mPendingIntent_time = PendingIntent.getService(mClassReference, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		} else {
			LogUtils.debug(CLASS_LOG_TAG, "startAlarm: Canceling Previous Alarm");
			mAlarmManager.cancel(mPendingIntent_time);
		}

		final long prev = System.currentTimeMillis();
		// Rounds down to the start of the current minute. For example, at 125,300 ms the remainder
		// is 5,300, so next is 120,000; that is below prev, so next becomes 180,000, the following
		// minute boundary.
		long next = System.currentTimeMillis() - (System.currentTimeMillis() % 60000L);

		if (next < prev) {
			next += 60000L;
		}

		LogUtils.debug(CLASS_LOG_TAG, "startAlarm: Starting Repeating Alarm");
		// RTC does not wake the device; a tick missed while asleep is delivered when the device
		// wakes.
		mAlarmManager.setRepeating(AlarmManager.RTC, next, 60000L, mPendingIntent_time);
	}

	/*******************************************************/
	/*********************** PRIVATE ***********************/
	/*******************************************************/

	private void connectAllCaches() {
		// Fetches the shared instances through getInstance; updateScoreTray calls this again
		// before each tray refresh.
		mTimeRangeCache = TimeRangeCache.getInstance();
		mGameCache = CollegeGameCache.getInstance();
		mHeadlineCache = CollegeHeadlineCache.getInstance();
		mScheduleCache = CollegeScheduleCache.getInstance();
	}

	private void updateWidget() {
		LogUtils.debug(CLASS_LOG_TAG, "## Widget Update Views");

		// Always forces a new RemoteViews, so anything set on the previous one must be set again
		// by the runnables posted below.
		setupRemoteViews(true);

		// Removing before posting keeps rapid triggers from queuing duplicate runs.
		mHandler.removeCallbacks(mUpdateTimeRunnable);
		mHandler.removeCallbacks(mUpdateScoresRunnable);

		// The clock runnable is posted first, but the scores work runs on its own thread, so the
		// two commits can arrive in either order.
		mHandler.post(mUpdateTimeRunnable);
		mHandler.post(mUpdateScoresRunnable);
	}

	/**
	 * Runs on a worker thread. Tray priority is games first, then headlines, and the tray is
	 * removed when both counts are 0.
	 */
	private void updateScoreTray() {
		final boolean isPrimaryTeamOnly = mScoreBoardDisplayType.equals(WIDGET_FORMAT_MY_TEAM);

		connectAllCaches();

		// Runs before the checks below because checkScoreAvailability reads the file this writes;
		// it downloads at most once per calendar day.
		downloadScoreCheckerXML(Globals.urlScoreCheckRange);

		int game_count = 0;
		// Game data is only gathered when scores are enabled and the screen is on.
		if (mShowScores && mScreenOn) {
			if (mTimeRangeCache.shouldUpdateGameTimeRanges()) {
				mTimeRangeCache.updateGameTimeRanges(mSportId, mMainTeamId);
			}

			// In MyTeam format, the count comes from the primary team's game and only while the
			// current time falls in its date range.
			if (isPrimaryTeamOnly) {
				if (mTimeRangeCache.isCurrentTimeInPrimaryTeamDateRange()) {
					if (mGameCache.shouldUpdatePrimaryTeamGame()) {
						mGameCache.updatePrimaryTeamGame(mSportId, mMainTeamId, mConferenceId);
					}
					game_count = mGameCache.getPrimaryTeamTotal();
				}
			} else {
				// In the other formats, live games are only fetched while checkScoreAvailability
				// finds the current hour inside today's window.
				if(checkScoreAvailability()){	
					if (mGameCache.shouldUpdateLiveGames()) {
						mGameCache.updateLiveGames(mSportId, mConferenceId, mMainTeamId);
					}
	
					game_count = mGameCache.getLiveGameTotal();
				}
			}
		}

		int headline_count = 0;
		if (mShowNews && mScreenOn) {
			if (mHeadlineCache.shouldUpdateNews(mSportId, mConferenceId)) {
				mHeadlineCache.updateHeadlines(mSportId, mConferenceId);
			}

			headline_count = mHeadlineCache.getHeadlineTotal(mSportId, mConferenceId);
		}

		// For example, 3 games with Multiple format gives the eight-game view, while Single format
		// or a count of exactly 1 gives the single-game view.
		if (game_count > 0) {
			if (mScoreBoardDisplayType.equals(WIDGET_FORMAT_SINGLE) || game_count == 1) {
				LogUtils.debug(CLASS_LOG_TAG, "Refresh Single Games Tray : " + game_count);
				updateTrayWithSingleGame(game_count);
		    } else {
		    	LogUtils.debug(CLASS_LOG_TAG, "Refresh 8 Games Tray : " + game_count);
				ViewManager.setEightGameView(mRemoteViews, mGameCache.getLiveGameList());
			}
		} else if (headline_count > 0) {
			LogUtils.debug(CLASS_LOG_TAG, "Refresh Headline Tray : " + headline_count);
			updateTrayWithNews(headline_count);
		} else {
			LogUtils.debug(CLASS_LOG_TAG, "Removing Score Tray");
			ViewManager.removeTickerTray(mRemoteViews);
		}
	}

	private void downloadScoreCheckerXML(String strURL) {
		SharedPreferences mFilePrefernces = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// "NULL" is the fallback when no download has been recorded, which never equals a real
		// date string.
		String dateofLastSave = mFilePrefernces.getString("fileStoreDate", "NULL");

		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(new Date().getTime());
		int day = cl.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, hence the +1; the saved value is year-month-day without
		// zero padding.
		int month = cl.get(Calendar.MONTH) + 1;
		int year = cl.get(Calendar.YEAR);
		String strCurrentDate = year + "-" + month + "-" + day;

		// Check whether score checker xml is already downloaded
		if (!strCurrentDate.equals(dateofLastSave)) {
			try {
				// The file lives in a ClockWidget folder on external storage, the same path
				// checkScoreAvailability reads.
				File xmlFile = new File(Environment.getExternalStorageDirectory() + "/ClockWidget/" + Globals.deviceScoreCheckerXML);

				createDir();

				URL url = new URL(strURL);
				/* Open a connection to that URL. */
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				/* This will be used to write the downloaded data into the file we created. */
				FileOutputStream fileOutput = new FileOutputStream(xmlFile);

				/* Define InputStreams to read from the URLConnection. */
				InputStream inputStream = urlConnection.getInputStream();

				/* this is the total size of the file which we are downloading */
				int totalSize = urlConnection.getContentLength();
				int downloadedSize = 0;

				/* create a buffer... */
				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				// read returns -1 at end of stream, which ends the copy loop.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
				}
				/* close the output stream when complete */
				fileOutput.close();
				inputStream.close();

				// The date is saved only after the whole copy succeeds, so a failed download is
				// tried again on the next refresh.
				SharedPreferences.Editor editor = mFilePrefernces.edit();
				editor.putString("fileStoreDate", strCurrentDate);
				editor.commit();
			} catch (Exception e) {
				// Failures are only printed; any file from an earlier download stays in place.
				e.printStackTrace();
			}
		}
	}

	private void createDir() {
		// mkdir creates just this one folder level inside the external storage root.
		File f = new File(Environment.getExternalStorageDirectory() + "/ClockWidget");
		if (!f.isDirectory()) {
			f.mkdir();
		}

	}

	/**
	 * Parses the downloaded file and returns true only when an entry dated today lists a time
	 * range containing the current hour. A missing file, a parse error or a malformed range all
	 * end in false.
	 */
	private boolean checkScoreAvailability() {
		boolean ScoreCheckAvailable = false;
		try {
	         File xmlFile = new File(Environment.getExternalStorageDirectory() + "/ClockWidget/"+ Globals.deviceScoreCheckerXML);
	         if(xmlFile.exists()){
	        	 FileInputStream is = new FileInputStream(xmlFile);
    	         

	             // get a SAXParser from the SAXPArserFactory
	             SAXParserFactory spf = SAXParserFactory.newInstance();
	             spf.setNamespaceAware(true);
	             SAXParser sp = spf.newSAXParser();

	             // get the XMLReader of the SAXParser we created
	             XMLReader xr = sp.getXMLReader();
	             // do not resolve external entities from the downloaded file
	             try {
	                 xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                 xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	             } catch (Exception e) {
	                 // parser does not support these features
	             }
	             // create a ScoreCheckerHandler...
	             objScoreCheckerHandler = new ScoreCheckerHandler();
	             // Hands the sport id to the handler as a string before parsing starts.
	             objScoreCheckerHandler.sportId = ""+mSportId;
	
	             // register the handler with the reader
	             xr.setContentHandler(objScoreCheckerHandler);
	             // parse the given input
	             xr.parse(new InputSource(is));	    
	             is.close();
	             ArrayList<ScoreCheckerDataSet> arrChecker = objScoreCheckerHandler.getParsedApplicatonData();
	             
	             // Builds today's date as MM/dd/yyyy with zero padding to compare against each
	             // entry's strDate; month 3 becomes "03".
	             Calendar ci = Calendar.getInstance();
	             int mon = ci.get(Calendar.MONTH) + 1;
	            String month =  mon + "";
	             if(month.length() ==1){
						month = "0" + month;
					}
				String strDay = "" + ci.get(Calendar.DAY_OF_MONTH);
				if(strDay.length() ==1){
						strDay = "0" + strDay;
					}
				String CiDate = month + "/" + strDay + "/" + ci.get(Calendar.YEAR);
				int hours = ci.get(Calendar.HOUR_OF_DAY);
				int minute = ci.get(Calendar.MINUTE);
				
				// Each entry may carry two ranges, strTime1 and strTime2, and either one matching
				// is enough.
				for(int i=0 ; i< arrChecker.size(); i++){
					ScoreCheckerDataSet obj = arrChecker.get(i);
					if(CiDate.equals(obj.strDate)){
					
						if(obj.strTime1.toString().length() > 0){
							String[] arrTime1 = obj.strTime1.split("-");
							// Reads the first two characters on each side of the dash as hours.
							// For a range written "09:00-17:30", startHour is 9 and endHour is 17,
							// so at 17:45 the check still passes because the end hour is
							// inclusive.
							int startHour = Integer.parseInt(arrTime1[0].substring(0, 2));
							int endHour = Integer.parseInt(arrTime1[1].substring(0, 2));
							
							if(hours >= startHour && hours <= endHour ){
								return true;
							}
						}else{
							 ScoreCheckAvailable = false;
						}
						
						if(obj.strTime2.toString().length() > 0){
							String[] arrTime2 = obj.strTime2.split("-");
							int startHour = Integer.parseInt(arrTime2[0].substring(0, 2));
							int endHour = Integer.parseInt(arrTime2[1].substring(0, 2));
							
							if(hours >= startHour && hours <= endHour ){
								return true;
							}
						}else{
							 ScoreCheckAvailable = false;
						}
					}else{
						ScoreCheckAvailable = false;
					}
				
				}
				
	        	 
	         }else{
	        	ScoreCheckAvailable =  false;
	         }
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The flag is only ever set to false; a true result leaves through the early returns
		// above.
		return ScoreCheckAvailable;
	}
	
	private void updateTrayWithSingleGame(final int game_count) {
		if (mSingleGameId.length() > 0) {
			// Re-finds the previously shown game by id so the view follows that game rather than a
			// position.
			mSingleGameOffset = CollegeDataManager.getIndexOfGameWithId(mGameCache.getLiveGameList(), mSingleGameId);
		}

		// Wraps the offset into range: with 4 games, an offset of 4 becomes 0 and an offset of -1
		// becomes 3.
		if (mSingleGameOffset >= game_count) {
			mSingleGameOffset = 0;
		}

		if (mSingleGameOffset < 0) {
			mSingleGameOffset = game_count - 1;
		}

		final CollegeGame singleGame;
		final boolean myTeamOnly = mScoreBoardDisplayType.equals(WIDGET_FORMAT_MY_TEAM);

		// MyTeam format shows the primary team's game whatever the offset is.
		if (myTeamOnly) {
			singleGame = mGameCache.getPrimaryTeamGame();
		} else {
			singleGame = mGameCache.getLiveGameAtIndex(mSingleGameOffset);
		}

		if (singleGame != null) {
			// Remembered so the next refresh finds the same game again.
			mSingleGameId = singleGame.gameId;
		}

		boolean show_dots = true;

		// Paging dots are hidden when there is nothing to page to.
		if (game_count <= 1) {
			show_dots = false;
		}

		ViewManager.setSingleGameView(mClassReference, mRemoteViews, mSportId, singleGame, show_dots);
	}

	/**
	 * Rotates through headlines, one per refresh: with 3 headlines, successive calls show 0, 1, 2,
	 * 0, and so on.
	 */
	private void updateTrayWithNews(final int headline_count) {
		if (mHeadlineOffset >= headline_count) {
			mHeadlineOffset = 0;
		}

		final CollegeHeadline headline = mHeadlineCache.getHeadlineAtIndex(mHeadlineOffset, mSportId, mConferenceId);

		// Advanced after the fetch so the next refresh shows the following headline.
		mHeadlineOffset++;

		PendingIntent pendingIntent;
		Intent intent;

		intent = new Intent(mClassReference, MainActivity.class);
		// PendingIntent matching compares action, data and component but not extras, so a distinct
		// data URI keeps this apart from the other MainActivity intents, and FLAG_CANCEL_CURRENT
		// replaces the earlier story id extra.
		intent.setData(Uri.parse("http://tab.headline"));
		intent.putExtra("click", true);
		intent.putExtra("tab", "headline");
		intent.putExtra("id", headline.storyId);
		pendingIntent = PendingIntent.getActivity(mClassReference, 0 /*
																		 * no requestCode
																		 */, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.newsContainer, pendingIntent);

		ViewManager.setNewsView(mRemoteViews, headline);
	}

	/**
	 * Called from MyReceiver after an arrow press; it wraps the offset the same way, always reads
	 * the live list and commits at once instead of waiting for the next refresh.
	 */
	private void changeSingleGameShowing() {
		final int game_count = mGameCache.getLiveGameTotal();

		if (mSingleGameOffset >= game_count) {
			mSingleGameOffset = 0;
		}

		if (mSingleGameOffset < 0) {
			mSingleGameOffset = game_count - 1;
		}

		LogUtils.debug(CLASS_LOG_TAG, "Change Single Game - Total:" + game_count + " Shown:" + mSingleGameOffset);

		// Nothing is redrawn or committed when there are no live games.
		if (game_count > 0) {
			final CollegeGame singleGame = mGameCache.getLiveGameAtIndex(mSingleGameOffset);

			if (singleGame != null) {
				mSingleGameId = singleGame.gameId;
			}

			boolean show_dots = true;

			if (game_count <= 1) {
				show_dots = false;
			}

			ViewManager.setSingleGameView(mClassReference, mRemoteViews, mSportId, singleGame, show_dots);

			commitWidgetChanges();
		}
	}

	/**
	 * Posts to the Handler so worker-thread callers funnel updateAppWidget onto one thread. It
	 * needs mAppWidgetManager from setupRemoteViews and mThisWidgetComponentName from
	 * handleStartCommand.
	 */
	public void commitWidgetChanges() {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					mAppWidgetManager.updateAppWidget(mThisWidgetComponentName, mRemoteViews);
				} catch (final Exception e) {
					// A failed update is logged and the next commit tries again with the current
					// views.
					LogUtils.warning(CLASS_LOG_TAG, "Error Updating Widget :", e);
				}
			}
		});
	}

	public void setupRemoteViews(final boolean forceRefresh) {
		// Rebuilds when forced or when either the views or the manager has not been created yet.
		if (forceRefresh || (mRemoteViews == null) || (mAppWidgetManager == null)) {
			LogUtils.debug(CLASS_LOG_TAG, "setupRemoteViews(" + forceRefresh + ") activated");

			// If the style matches none of the three values, mRemoteViews keeps its previous
			// object.
			if (mClockDisplayType.equals(WIDGET_TYPE_SCOREBOARD)) {
				mRemoteViews = new RemoteViews(mClassReference.getPackageName(), R.layout.widget_scoreboard);
			} else if (mClockDisplayType.equals(WIDGET_TYPE_FLIP)) {
				mRemoteViews = new RemoteViews(mClassReference.getPackageName(), R.layout.widget_flip);
			} else if (mClockDisplayType.equals(WIDGET_ANALOG)) {
				if (mIsPrimaryColor) {
					mRemoteViews = new RemoteViews(mClassReference.getPackageName(), R.layout.widget_analog_a);
				} else {
					mRemoteViews = new RemoteViews(mClassReference.getPackageName(), R.layout.widget_analog_b);
				}
			}

			mAppWidgetManager = AppWidgetManager.getInstance(mClassReference);

			PendingIntent pendingIntent;
			Intent intent;

			// In the analog layout the whole click area opens the news tab; the other layouts get
			// separate score, news and arrow targets.
			if (mClockDisplayType.equals(WIDGET_ANALOG)) {
				intent = new Intent(mClassReference, MainActivity.class);
				intent.setData(Uri.parse("http://tab.news"));
				intent.putExtra("click", true);
				intent.putExtra("tab", "news");

				// Uses the same component and news data as the news intent below, so both resolve
				// to one matching PendingIntent; this one passes flags 0 instead of
				// FLAG_CANCEL_CURRENT.
				pendingIntent = PendingIntent.getActivity(mClassReference, 0 /*
																				 * no requestCode
																				 */, intent, 0 /*
																													 * no flags
																													 */);
				mRemoteViews.setOnClickPendingIntent(R.id.click_area, pendingIntent);
			} else {
				intent = new Intent(mClassReference, MainActivity.class);
				intent.setData(Uri.parse("http://tab.scores"));
				intent.putExtra("click", true);
				intent.putExtra("tab", "scores");
				pendingIntent = PendingIntent.getActivity(mClassReference, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				mRemoteViews.setOnClickPendingIntent(R.id.scoresContainer, pendingIntent);
				// The scores container and the single-game area share one PendingIntent that opens
				// the scores tab.
				mRemoteViews.setOnClickPendingIntent(R.id.single_game_click_area, pendingIntent);

				final Intent newsIntent = new Intent(mClassReference, MainActivity.class);
				newsIntent.setData(Uri.parse("http://tab.news"));
				newsIntent.putExtra("click", true);
				newsIntent.putExtra("tab", "news");

				pendingIntent = PendingIntent.getActivity(mClassReference, 0 /*
																				 * no requestCode
																				 */, newsIntent, PendingIntent.FLAG_CANCEL_CURRENT);

				mRemoteViews.setOnClickPendingIntent(R.id.newsContainer, pendingIntent);
				mRemoteViews.setOnClickPendingIntent(R.id.click_area, pendingIntent);

				// The arrow buttons broadcast the package-prefixed actions that MyReceiver
				// matches; different actions keep the two PendingIntents apart despite sharing
				// request code 0.
				final Intent button_intent = new Intent(mIntentSingleGameLeft);
				PendingIntent pending_intent = PendingIntent.getBroadcast(mClassReference, 0 /*
																									 * no requestCode
																									 */, button_intent, PendingIntent.FLAG_CANCEL_CURRENT);
				mRemoteViews.setOnClickPendingIntent(R.id.singlescore_button_left, pending_intent);

				final Intent right_button_intent = new Intent(mIntentSingleGameRight);
				pending_intent = PendingIntent.getBroadcast(mClassReference, 0 /*
																							 * no requestCode
																							 */, right_button_intent, PendingIntent.FLAG_CANCEL_CURRENT);
				mRemoteViews.setOnClickPendingIntent(R.id.singlescore_button_right, pending_intent);
			}
		}
	}

	/*******************************************************/
	/*********************** SUBCLASSES ********************/
	/*******************************************************/

	class UpdateTimeRunnable implements Runnable {

		/**
		 * Runs on the Handler's thread and redraws only the clock part of mRemoteViews before
		 * committing.
		 */
		public void run() {
			LogUtils.debug(CLASS_LOG_TAG, "## Update Clock Time");
			if (mClockDisplayType.equals(WIDGET_TYPE_SCOREBOARD)) {
				ViewManager.setBackgroundDrawables(mClassReference, mRemoteViews, mIsPrimaryColor);
				ViewManager.updateDigitalTime(mRemoteViews, mIsMilitaryTime);
			} else if (mClockDisplayType.equals(WIDGET_TYPE_FLIP)) {
				ViewManager.setBackgroundDrawables(mClassReference, mRemoteViews, mIsPrimaryColor);
				ViewManager.updateFlipTime(mRemoteViews, mIsMilitaryTime);
			} else if (mClockDisplayType.equals(WIDGET_ANALOG)) {
				// Analog Clock is done as part of XML
			}

			commitWidgetChanges();
		}
	}

	class UpdateScoresRunnable implements Runnable {

		/**
		 * Each run starts a new thread because updateScoreTray does network and file work, which
		 * Android does not allow on the main thread.
		 */
		public void run() {
			new Thread(new Runnable() {
				public void run() {
					// The analog layout gets no tray, yet the views are still committed.
					if (!mClockDisplayType.equals(WIDGET_ANALOG)) {
						updateScoreTray();
					}

					commitWidgetChanges();
				}
			}).start();
		}
	}

	class MyReceiver extends BroadcastReceiver {
		MyReceiver() {
			LogUtils.debug(CLASS_LOG_TAG, "MyReceiver : BroadcastReceiver created!");
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if (action.equals(mIntentUpdate)) {
				LogUtils.debug(CLASS_LOG_TAG, "Forced update of the widget.");

				updateWidget();
				startAlarm();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				LogUtils.debug(CLASS_LOG_TAG, "Screen off.");
				mScreenOn = false;
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				LogUtils.debug(CLASS_LOG_TAG, "Screen on.");
				mScreenOn = true;

				updateWidget();
				startAlarm();
			} else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				LogUtils.debug(CLASS_LOG_TAG, "TimeZone Changed.");
				try {
					if (mTimeRangeCache != null) {
						mTimeRangeCache.updateGameTimeRanges(mSportId, mMainTeamId);
					}

				} catch (final Exception e) {
					LogUtils.warning(CLASS_LOG_TAG, CLASS_LOG_TAG, e);
				}

				updateWidget();
				startAlarm();
			} else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
				LogUtils.debug(CLASS_LOG_TAG, "User changed time.");
				try {
					if (mTimeRangeCache != null) {
						mTimeRangeCache.updateGameTimeRanges(mSportId, mMainTeamId);
					}

				} catch (final Exception e) {
					LogUtils.warning(CLASS_LOG_TAG, CLASS_LOG_TAG, e);
				}

				updateWidget();
				startAlarm();
			} else if (action.equals(mIntentSingleGameLeft)) {
				LogUtils.debug(CLASS_LOG_TAG, "Single Game Left");

				// Clearing the id makes the stepped offset decide which game is shown;
				// changeSingleGameShowing wraps it into range.
				mSingleGameId = "";
				mSingleGameOffset--;

				changeSingleGameShowing();
			} else if (action.equals(mIntentSingleGameRight)) {
				LogUtils.debug(CLASS_LOG_TAG, "Single Game Right");

				mSingleGameId = "";
				mSingleGameOffset++;

				changeSingleGameShowing();
			}
		}
	}

}
