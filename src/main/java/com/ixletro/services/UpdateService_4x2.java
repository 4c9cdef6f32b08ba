/*
 * Keeps a 4x2 home-screen widget showing a live countdown and a rotating news headline. Each start
 * command, whether from the widget provider or from the service's own one-second repeating alarm,
 * rebuilds the RemoteViews and posts UpdateRunnable. That runnable moves to a worker thread, fills
 * the countdown and headline views, and pushes them to AppWidgetManager through the handler. A
 * receiver registered in onCreate stops the alarm while the screen is off, and restarts it with an
 * immediate refresh on screen-on or clock changes. The "next1".."next3" preference flags, shared
 * by the runnable and setCountdownTime, record which of three election dates have passed.
 */
package com.ixletro.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.ixletro.globals.Globals;
import com.ixletro.headlines.Headline;
import com.ixletro.headlines.HeadlineCache;
import com.ixletro.main.MainActivity_MessageBoard;
import com.ixletro.providers.WidgetProvider_4x2;
import com.ixletro.utils.LogUtils;
import com.ixletro.utils.PrefUtils;
import com.flurry.android.FlurryAgent;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.Date;

public class UpdateService_4x2 extends Service{
	private static final String CLASS_LOG_TAG = "UpdateService_4x2";
	public static final String UPDATE_ACTION = "UPDATE_SMALL";

	private serviceReceiver mServiceReceiver = null;
	private AlarmManager mAlarmManager = null;
	private PendingIntent mTimerPendingIntent = null;
	private AppWidgetManager mAppWidgetManager = null;
	private ComponentName mThisWidgetComponentName = null;
	private boolean mScreenOn = true; // default to true until a screen off broadcast arrives
	/**
	 * Index of the headline to show; updateTrayWithNews wraps it to zero when it reaches or passes
	 * the cache size.
	 */
	private int mHeadlineOffset = 0;
	/**
	 * Replaced on each update by setupRemoteViews, filled on the worker thread, and sent by
	 * commitWidgetChanges.
	 */
	private RemoteViews mRemoteViews = null;
	/**
	 * Created when the service object is constructed, so it posts to that thread's looper; both
	 * the update runnable and the widget commits go through it.
	 */
	private Handler mHandler = new Handler();
    private UpdateService_4x2 mClassReference = this;
    private HeadlineCache mHeadlineCache = null;
    private Runnable mUpdateRunnable = new UpdateRunnable();

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Screen and clock broadcasts reach the service only through this receiver, which is
	 * registered at runtime and unregistered in onDestroy.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter sIntentFilter = new IntentFilter();
		sIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		sIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		mServiceReceiver = new serviceReceiver();
		mClassReference.registerReceiver(mServiceReceiver, sIntentFilter);
		mAppWidgetManager = AppWidgetManager.getInstance(mClassReference);
	}
	
	/**
	 * Cancelling the alarm and any queued runnable first stops further ticks from starting new
	 * update work during teardown.
	 */
	@Override
	public void onDestroy() {
		stopAlarm();
		mHandler.removeCallbacks(mUpdateRunnable);
		mClassReference.unregisterReceiver(mServiceReceiver);
		FlurryAgent.onEndSession(mClassReference);
		LogUtils.debug(CLASS_LOG_TAG,  "Service: onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// delegate to onStartCommand so both entry points share one code path
		onStartCommand(intent, 0, startId);
		LogUtils.debug(CLASS_LOG_TAG,  "Service: onStart()");
	}
	
	/**
	 * START_STICKY lets the system restart the service after it is killed; the intent may then be
	 * null, which handleCommand never reads.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleCommand(intent);
		return(START_STICKY);
	}
	
	/**
	 * Each alarm tick also arrives here, because the alarm's PendingIntent targets this service,
	 * so every second rebuilds the views and re-arms the alarm.
	 */
	public void handleCommand(Intent intent)
	{
		mThisWidgetComponentName = new ComponentName(mClassReference, WidgetProvider_4x2.class);
		// refresh the widget views
		updateWidget();
		// Start the Alarm
		startAlarm();
	}

	
	// service execution code (start stop alarm etc)
	public void startAlarm() {
		// If the alarm has been set, cancel it.
		if (mAlarmManager == null)
			mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent is built once and reused; later calls cancel the existing schedule
		// before setRepeating, so repeated starts never stack alarms.
		if (mTimerPendingIntent == null) {
			// Create a new PendingIntent and schedule it
			Intent myIntent = new Intent(mClassReference, UpdateService_4x2.class);
			mTimerPendingIntent = PendingIntent.getService(mClassReference, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	
		} else {
			mAlarmManager.cancel(mTimerPendingIntent);
		}
	
		// update every second.
		long firstTime = System.currentTimeMillis();
		long now = System.currentTimeMillis();
		// Example: now = 12,345,678 gives 12,345,000, which is before now, so the first tick lands
		// at 12,346,000, on the next whole second.
		firstTime -= now % 1000; // round down to the whole second
									
		if (firstTime < now)
			firstTime += 1000;
	
		// RTC rather than RTC_WAKEUP, so a sleeping device is not woken for ticks.
		mAlarmManager.setRepeating(AlarmManager.RTC, firstTime, 1000L, mTimerPendingIntent);
	}

	// do the opposite from the call
	public void stopAlarm() {
		// If the screen turns off before any startAlarm, mAlarmManager is null and the exception
		// is caught here; nulling it makes startAlarm fetch it again while reusing the kept
		// PendingIntent.
		try {
			mAlarmManager.cancel(mTimerPendingIntent);
			mAlarmManager = null;
		}
		catch (Exception e) {
			LogUtils.debug(CLASS_LOG_TAG, "Service: failed to cancel Alarm.");
		}
	}
	
	/**
	 * Passing flush=true gives a fresh RemoteViews each tick so recorded actions don't pile up;
	 * removing callbacks before posting keeps at most one queued update.
	 */
	private void updateWidget() {
		LogUtils.debug(CLASS_LOG_TAG, "## 4x2 Widget Update Views");
		setupRemoteViews(R.layout.widget_4x2, true);
		mHandler.removeCallbacks(mUpdateRunnable);
		mHandler.post(mUpdateRunnable);
	}

    //TIMER===============================
    private class TimeUnit{
        int days = 0;
        int hours = 0;
        int mins  = 0;
        int secs  = 0;

        /**
         * Splits milliseconds into whole units, e.g. 90,061,000 ms gives 1 day, 1 hour, 1 min, 1
         * sec.
         */
        TimeUnit(long remaining_milliseconds)
        {
            int temp = (int)(remaining_milliseconds / (1000 * 60 * 60 * 24));
            days = temp;
            // The remainder after whole days is under 86,400,000, so it fits an int.
            temp =  (int)(remaining_milliseconds - (temp * 1000L * 60 * 60 * 24));
            hours = temp / (1000 * 60 * 60);
            temp = temp - (hours * 1000 * 60 * 60);
            mins = temp / (1000 * 60);
            temp = temp - (mins * 1000 * 60);
            secs = temp / 1000;
        }

    }
    
    //TIMER===============================

	private void setCountdownTime(TimeUnit time)
	{
		// Cascades through three dates: only once "next1" is set does the second date count, and
		// only once both earlier flags are set does the third; if all three are set, the GOAL_TIME
		// value passed in is shown.
		if(!PrefUtils.getBoolean(UpdateService_4x2.this , "next1",false)) {
			// This gets timer in milliseconds
			long remaining_milliseconds = Math.max(0, Globals.nextElection1.getTimeInMillis()- (new Date()).getTime());
			// now zero out the long number and create the day hr min..
			time = new TimeUnit(remaining_milliseconds);
			// Reaching zero marks this date as passed, so the same call moves on to the next
			// date's check below.
			if ((time.days == 0) && (time.hours == 0) && (time.mins == 0) && (time.secs == 0)){
				PrefUtils.saveBoolean(UpdateService_4x2.this,"next1",true);
				LogUtils.debug(CLASS_LOG_TAG+"mine", "## 4x1 Widget Update Views In conditon met");
			}
		}
		if (PrefUtils.getBoolean(UpdateService_4x2.this,"next1",false)&&!PrefUtils.getBoolean(UpdateService_4x2.this,"next2",false)){
			long remaining_milliseconds = Math.max(0, Globals.nextElection2.getTimeInMillis()
					- (new Date()).getTime());
			// now zero out the long number and create the day hr min..
			time = new TimeUnit(remaining_milliseconds);
			if ((time.days == 0) && (time.hours == 0) && (time.mins == 0) && (time.secs == 0)){
				PrefUtils.saveBoolean(UpdateService_4x2.this,"next2",true);
				LogUtils.debug(CLASS_LOG_TAG+"mine", "## 4x1 Widget Update Views In conditon met");
			}
		}
		if (PrefUtils.getBoolean(UpdateService_4x2.this,"next1",false)&&PrefUtils.getBoolean(UpdateService_4x2.this,"next2",false)&&!PrefUtils.getBoolean(UpdateService_4x2.this,"next3",false)){
			long remaining_milliseconds = Math.max(0, Globals.nextElection3.getTimeInMillis()
					- (new Date()).getTime());
			// now zero out the long number and create the day hr min..
			time = new TimeUnit(remaining_milliseconds);
			if ((time.days == 0) && (time.hours == 0) && (time.mins == 0) && (time.secs == 0)){
				PrefUtils.saveBoolean(UpdateService_4x2.this,"next3",true);
				LogUtils.debug(CLASS_LOG_TAG+"mine", "## 4x1 Widget Update Views In conditon met");
			}
		}

		if (time != null) {
			mRemoteViews.setTextViewText(R.id.countdown_day, String.format("%02d", time.days));
			mRemoteViews.setTextViewText(R.id.countdown_hour, String.format("%02d", time.hours));
			mRemoteViews.setTextViewText(R.id.countdown_min, String.format("%02d", time.mins));
			mRemoteViews.setTextViewText(R.id.countdown_sec, String.format("%02d", time.secs));
		} else {
			mRemoteViews.setTextViewText(R.id.countdown_day, String.format("%02d", 0));
			mRemoteViews.setTextViewText(R.id.countdown_hour, String.format("%02d", 0));
			mRemoteViews.setTextViewText(R.id.countdown_min, String.format("%02d", 0));
			mRemoteViews.setTextViewText(R.id.countdown_sec, String.format("%02d", 0));
		}
		// These last writes win, so days always show three digits, e.g. 7 becomes "007".
		mRemoteViews.setTextViewText(R.id.countdown_day, String.format("%03d", time.days));
		mRemoteViews.setTextViewText(R.id.countdown_hour, String.format("%02d", time.hours));
		mRemoteViews.setTextViewText(R.id.countdown_min, String.format("%02d", time.mins));
		mRemoteViews.setTextViewText(R.id.countdown_sec, String.format("%02d", time.secs));
	}

    // timer Code functions
    public TimeUnit getTimeRemaining()
    {
        // This gets timer in milliseconds
        long remaining_milliseconds = Math.max(0, Globals.GOAL_TIME.getTimeInMillis() - (new Date()).getTime());
        // now zero out the long number and create the day hr min..
        return new TimeUnit(remaining_milliseconds);
    }
	 
    /**
     * Title, body and a "time - source" line are written into the current RemoteViews; nothing is
     * sent until commitWidgetChanges runs.
     */
    public void setNewsView(Headline headline)
    {
        mRemoteViews.setTextViewText(R.id.newsTitle, headline.titleHtml);
        mRemoteViews.setTextViewText(R.id.newsSubtitle, headline.contentHtml);
        mRemoteViews.setTextViewText(R.id.newsDate, headline.timeString + "  -  " + headline.sourceTitle);
    }

	public void setupRemoteViews(int layoutId, boolean flush) {
		// Also recreates when views or manager are missing, so callers passing flush=false still
		// get usable objects.
		if (flush || mRemoteViews == null || mAppWidgetManager == null) {
			mRemoteViews = new RemoteViews(mClassReference.getPackageName(), layoutId);
			mAppWidgetManager = AppWidgetManager.getInstance(mClassReference);
		}
	}
    
    private void setNewsStory(TimeUnit time) {
    	mHeadlineCache = HeadlineCache.getInstance();

		// New headlines are fetched only while the screen is on; cached ones still rotate
		// otherwise.
		if (mScreenOn && mHeadlineCache.shouldUpdateNews()) {
			mHeadlineCache.updateHeadlines();	
		} 
		if (mHeadlineCache.getHeadlineTotal() > 0) {
			updateTrayWithNews(mHeadlineCache.getHeadlineTotal(), time);
		}

    }

	private void updateTrayWithNews(int headline_count, TimeUnit time) {
		Headline headline = null;

		if (mHeadlineOffset >= headline_count)
			mHeadlineOffset = 0;

		// The headline is read before the offset advances; with one tick per second, secs % 15 ==
		// 1 holds at seconds 1, 16, 31 and 46, moving to the next headline about every 15 seconds.
		headline = mHeadlineCache.getHeadlineAtIndex(mHeadlineOffset);

		// advance to the next headline once every 15 seconds
		if (time.secs % 15 == 1)
			mHeadlineOffset++;

		if (headline != null) {
			setNewsView(headline);
			setListeners(headline.storyId);
		}
    }

    // A push button listeners
    public void setListeners(String id)
    {
        // Create a new PendingIntent for each click area
        // This is BUTTON 1 listener.  when you click this button it will 
        // open the application
        Intent mainIntent = new Intent(mClassReference, MainActivity_MessageBoard.class);
		// Different data URIs keep the two PendingIntents distinct even though both use request
		// code 0 and the same activity.
		mainIntent.setData(Uri.parse("http://tab.main"));
		mainIntent.putExtra("id", "");
		mainIntent.putExtra("cat_id", Globals.NEWS_CATEID);
		mainIntent.putExtra("election", "election");
        PendingIntent pendingIntent = PendingIntent.getActivity(mClassReference, 0, mainIntent, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.click_area_4x2, pendingIntent);
        
        Intent newsIntent = new Intent(mClassReference, MainActivity_MessageBoard.class);
		newsIntent.setData(Uri.parse("http://tab.headline"));
		newsIntent.putExtra("id", id);
		newsIntent.putExtra("cat_id", Globals.NEWS_CATEID);
		newsIntent.putExtra("election", "election");
        // FLAG_UPDATE_CURRENT replaces the stored extras, so the click opens the story currently
        // shown rather than an older id.
        PendingIntent newsPendingIntent = PendingIntent.getActivity(mClassReference, 0, newsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.newsContainer, newsPendingIntent);
    }
	
	/**
	 * Posting to the handler moves the AppWidgetManager call off the worker thread and sends the
	 * views built at the moment the post runs.
	 */
	public void commitWidgetChanges() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mAppWidgetManager.updateAppWidget(mThisWidgetComponentName, mRemoteViews);
				} catch (Exception e) {
					LogUtils.warning(CLASS_LOG_TAG, "Error Updating Widget :", e);
				}
			}
		});
	}
    
    class UpdateRunnable implements Runnable {
    	public void run() {
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
					// Based on GOAL_TIME; it serves as the countdown fallback once all three dates
					// have passed and drives the headline rotation.
					TimeUnit time = getTimeRemaining();
					long remaining_milliseconds = Math.max(0, Globals.nextElection1.getTimeInMillis() - (new Date()).getTime());
					// Clearing the flag for each date still in the future means that setting the
					// clock back re-enables an earlier countdown.
					if (remaining_milliseconds!=0){
						PrefUtils.saveBoolean(UpdateService_4x2.this, "next1", false);
					}
					remaining_milliseconds = Math.max(0, Globals.nextElection2.getTimeInMillis() - (new Date()).getTime());
					if (remaining_milliseconds!=0) {
						PrefUtils.saveBoolean(UpdateService_4x2.this, "next2", false);
					}
					remaining_milliseconds = Math.max(0, Globals.nextElection3.getTimeInMillis() - (new Date()).getTime());
					if (remaining_milliseconds!=0) {
						PrefUtils.saveBoolean(UpdateService_4x2.this, "next3", false);
					}

					// The countdown is committed before the news step, so a slow headline fetch
					// doesn't delay the timer display.
					setCountdownTime(time);
					commitWidgetChanges();
					setNewsStory(time);
					commitWidgetChanges();
    			}
    		}).start();
    	}
   	}
    
    class serviceReceiver extends BroadcastReceiver {
    	public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A clock or zone change refreshes at once and re-arms the alarm so ticks realign to
			// the new whole second.
			if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				updateWidget();
				startAlarm(); // update alarm to match new time
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				LogUtils.debug(CLASS_LOG_TAG, "Screen off.");
				// With the screen off, no ticks run, so no widget updates or news fetches happen
				// until ACTION_SCREEN_ON restarts the alarm.
				stopAlarm();
				mScreenOn = false;
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				LogUtils.debug(CLASS_LOG_TAG, "Screen on.");
				mScreenOn = true;
				updateWidget();
				startAlarm();
			}
			LogUtils.debug(CLASS_LOG_TAG, "Received Intent: " + action);
		}
    }

}
