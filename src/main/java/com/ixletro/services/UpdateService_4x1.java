/*
 * Keeps the 4x1 widget's countdown to the next of three election times ticking. Each start command
 * rebuilds the widget_4x1 RemoteViews, posts UpdateRunnable on the main-thread Handler and rearms
 * a repeating RTC alarm that restarts this service every 1000 ms, so the display refreshes about
 * once a second. The runnable works on a new thread: it clears the saved reached flags next1 to
 * next3 for targets still ahead, computes the countdown in setCountdownTime and hands the views
 * back to the Handler through commitWidgetChanges. mRemoteViews is shared by that thread and the
 * main thread. A receiver registered in onCreate refreshes on screen-on and time changes and halts
 * the alarm on screen-off.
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
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.ixletro.globals.Globals;
import com.ixletro.main.MainActivity_MessageBoard;
import com.ixletro.providers.WidgetProvider_4x1;
import com.ixletro.utils.LogUtils;
import com.ixletro.utils.PrefUtils;
import com.flurry.android.FlurryAgent;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.Date;

public class UpdateService_4x1 extends Service {
    private static final String CLASS_LOG_TAG = "UpdateService_Small";

    public static final String UPDATE_ACTION = "UPDATE_SMALL";
    private serviceReceiver mServiceReceiver = null;
    private AlarmManager mAlarmManager = null;
    /**
     * Created once and reused, so startAlarm can cancel the previous alarm before setting a new
     * one.
     */
    private PendingIntent mTimerPendingIntent = null;
    private AppWidgetManager mAppWidgetManager = null;
    private ComponentName mThisWidgetComponentName = null;
    private RemoteViews mRemoteViews = null;
    /**
     * Built when the service is created, so work posted here runs on the main thread.
     */
    private Handler mHandler = new Handler();
    private UpdateService_4x1 mClassReference = this;




    private Runnable mUpdateRunnable = new UpdateRunnable();


    class UpdateRunnable implements Runnable {
        public void run() {
            // A new thread per tick keeps preference writes and formatting off the main thread;
            // only updateAppWidget is posted back.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Clear the "reached" flag of every election that still lies ahead
                    long ne1 = Math.max(0, Globals.nextElection1.getTimeInMillis()
                            - (new Date().getTime()));
                    if (ne1 != 0) {
                        PrefUtils.saveBoolean(UpdateService_4x1.this, "next1", false);
                    }
                    long ne2 = Math.max(0, Globals.nextElection2.getTimeInMillis()
                            - (new Date().getTime()));
                    if (ne2 != 0) {
                        PrefUtils.saveBoolean(UpdateService_4x1.this, "next2", false);
                    }

                    long ne3 = Math.max(0, Globals.nextElection3.getTimeInMillis()
                            - (new Date().getTime()));
                    if (ne3 != 0) {
                        PrefUtils.saveBoolean(UpdateService_4x1.this, "next3", false);
                    }

                    setCountdownTime();
                    commitWidgetChanges();
                }
            }).start();

        }
    };

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The intent is ignored, so the null intent a sticky restart may deliver does no harm.
        handleCommand(intent);

        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter sIntentFilter = new IntentFilter();
        // This receiver lives from onCreate until onDestroy unregisters it; serviceReceiver
        // decides what each action does.
        sIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        sIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);

        mServiceReceiver = new serviceReceiver();
        mClassReference.registerReceiver(mServiceReceiver, sIntentFilter);

        mAppWidgetManager = AppWidgetManager.getInstance(mClassReference);
    }

    @Override
    public void onDestroy() {
        // The alarm is cancelled first so it cannot start the service again, then pending runs and
        // the receiver are removed.
        stopAlarm();
        mHandler.removeCallbacks(mUpdateRunnable);
        mClassReference.unregisterReceiver(mServiceReceiver);


        FlurryAgent.onEndSession(mClassReference);
        LogUtils.debug(CLASS_LOG_TAG, "Service: onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        // No recursion: onStartCommand here does not call onStart.
        onStartCommand(intent, 0, startid);


        LogUtils.debug(CLASS_LOG_TAG, "Service: onStart()");
    }

    public void handleCommand(Intent intent) {
        // The component is set before updateWidget, since the posted work ends in
        // commitWidgetChanges, which reads it.
        mThisWidgetComponentName = new ComponentName(mClassReference, WidgetProvider_4x1.class);
        updateWidget();
        startAlarm();

        LogUtils.debug(CLASS_LOG_TAG, "Service: handleCommand()");
    }

    public void startAlarm() {
        if (mAlarmManager == null)
            mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // The PendingIntent is built once; later calls take the else branch and cancel the alarm
        // already using it.
        if (mTimerPendingIntent == null) {
            LogUtils.debug(CLASS_LOG_TAG, "startAlarm: Creating Alarm Intent");

            Intent intent = new Intent(mClassReference, UpdateService_4x1.class);
            mTimerPendingIntent = PendingIntent.getService(mClassReference, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            LogUtils.debug(CLASS_LOG_TAG, "startAlarm: Canceling Previous Alarm");
            mAlarmManager.cancel(mTimerPendingIntent);
        }

        long firstUpdateTime = System.currentTimeMillis();
        // Rounds now down to the whole second and, if that lies in the past, up to the next one:
        // now 12345 gives 12000, then 13000; now 12000 stays 12000.
        long timeToRefresh = System.currentTimeMillis()
                - (System.currentTimeMillis() % (1000));
        if (timeToRefresh < firstUpdateTime) {
            timeToRefresh += 1000;
        }

        LogUtils.debug(CLASS_LOG_TAG, "startAlarm: Starting Repeating Alarm");
        // Each firing, every 1000 ms, starts this service again, which runs onStartCommand and so
        // handleCommand.
        mAlarmManager.setRepeating(AlarmManager.RTC, timeToRefresh, 1000,
                mTimerPendingIntent);
    }

    public void stopAlarm() {
        LogUtils.debug(CLASS_LOG_TAG, "stopAlarm: Cancel Repeating Alarm");
        try {
            // With no startAlarm since the last stop, mAlarmManager is null and the exception is
            // logged; clearing it makes startAlarm fetch the manager again while
            // mTimerPendingIntent is kept.
            mAlarmManager.cancel(mTimerPendingIntent);
            mAlarmManager = null;
        } catch (Exception e) {
            LogUtils.debug(CLASS_LOG_TAG, "Service: failed to cancel Alarm.");
        }
    }

    public void setupRemoteViews(int layoutId, boolean forceUpdate) {
        // updateWidget passes forceUpdate true, so each tick gets a new RemoteViews whose click
        // listener setListeners sets again.
        if (forceUpdate || mRemoteViews == null || mAppWidgetManager == null) {
            mRemoteViews = new RemoteViews(mClassReference.getPackageName(), layoutId);
            mAppWidgetManager = AppWidgetManager.getInstance(mClassReference);

            setListeners();
        }
    }

    private void updateWidget() {

              LogUtils.debug(CLASS_LOG_TAG, "## 4x1 Widget Update Views");
              setupRemoteViews(R.layout.widget_4x1, true);
              // Removing before posting leaves at most one pending run of mUpdateRunnable queued.
              mHandler.removeCallbacks(mUpdateRunnable);
              mHandler.post(mUpdateRunnable);
           
    };

    class serviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                updateWidget();
                startAlarm();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                updateWidget();
                startAlarm();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // With the screen off the alarm stays cancelled, so no per-second restarts happen
                // until screen-on rearms it.
                stopAlarm();
            }

            LogUtils.debug(CLASS_LOG_TAG, "Received Intent: " + action);
        }
    }


    
    /**
     * Steps through the three targets by their saved flags. The first unreached target sets tu,
     * and a target that hits zero is marked reached, so the next block in the same call replaces
     * tu with the following target's countdown. With all three flags set, tu stays null and zeros
     * are shown.
     */
    private void setCountdownTime() {
        TimeUnit tu = null;
        
        if(!PrefUtils.getBoolean(this, "next1", false)){
            long ne = Math.max(0, Globals.nextElection1.getTimeInMillis()
                            - (new Date().getTime()));

        tu = new TimeUnit(ne);

        // All four parts are zero only when less than 1000 ms remain, e.g. 999 ms gives 0 seconds.
        if (tu.days == 0 && tu.hours == 0 && tu.mins == 0 && tu.secs == 0) {
            // mark the first election as reached so the second countdown starts
            PrefUtils.saveBoolean(this, "next1", true);

            LogUtils.debug(CLASS_LOG_TAG + "mine",
                    "## 4x1 Widget Update Views In conditon met");
        }
        }
        
        // Runs only after election 1 is marked reached, which may have happened earlier in this
        // same call.
        if(PrefUtils.getBoolean(this, "next1", false) && !PrefUtils.getBoolean(this, "next2", false)){
            long ne = Math.max(0, Globals.nextElection2.getTimeInMillis()
                    - (new Date().getTime()));

            tu = new TimeUnit(ne);

        if (tu.days == 0 && tu.hours == 0 && tu.mins == 0 && tu.secs == 0) {
            // mark the second election as reached so the third countdown starts
            PrefUtils.saveBoolean(this, "next2", true);

            LogUtils.debug(CLASS_LOG_TAG + "mine",
                    "## 4x1 Widget Update Views In conditon met");
        }

        }
        
        if(PrefUtils.getBoolean(this, "next1", false) && PrefUtils.getBoolean(this, "next2", false) && !PrefUtils.getBoolean(this, "next3", false)){
            long ne = Math.max(0, Globals.nextElection3.getTimeInMillis()
                    - (new Date().getTime()));

            tu = new TimeUnit(ne);

        if (tu.days == 0 && tu.hours == 0 && tu.mins == 0 && tu.secs == 0) {
            // mark the third election as reached
            PrefUtils.saveBoolean(this, "next3", true);

            LogUtils.debug(CLASS_LOG_TAG + "mine",
                    "## 4x1 Widget Update Views In conditon met");
        }


        }
        

        
        
        // %02d pads to two digits, e.g. 5 shows as 05, while 123 days shows in full as 123.
        if(tu != null){
            mRemoteViews
            .setTextViewText(R.id.countdown_day, String.format("%02d", tu.days));
            mRemoteViews.setTextViewText(R.id.countdown_hour, String.format("%02d", tu.hours));
            mRemoteViews.setTextViewText(R.id.countdown_min, String.format("%02d", tu.mins));
            mRemoteViews.setTextViewText(R.id.countdown_sec, String.format("%02d", tu.secs));
            
        }
        else{
            mRemoteViews
            .setTextViewText(R.id.countdown_day, String.format("%02d", 0));
            mRemoteViews.setTextViewText(R.id.countdown_hour, String.format("%02d", 0));
            mRemoteViews.setTextViewText(R.id.countdown_min, String.format("%02d", 0));
            mRemoteViews.setTextViewText(R.id.countdown_sec, String.format("%02d", 0));
        }

    }

    private class TimeUnit {
        int days = 0;
        int hours = 0;
        int mins = 0;
        int secs = 0;

        /**
         * Splits milliseconds into whole units by repeated division and remainder: 90061000 gives
         * 1 day, leaving 3661000, then 1 hour, leaving 61000, then 1 minute and 1 second.
         */
        TimeUnit(long milli) {
            int rest = 0;
            days = (int) (milli / DateUtils.DAY_IN_MILLIS);
            // days times DAY_IN_MILLIS is computed as a long; the remainder is under a day, so it
            // fits in an int.
            rest = (int) (milli - days * DateUtils.DAY_IN_MILLIS);

            hours = (int) (rest / DateUtils.HOUR_IN_MILLIS);
            rest = (int) (rest - hours * DateUtils.HOUR_IN_MILLIS);

            mins = (int) (rest / DateUtils.MINUTE_IN_MILLIS);
            rest = (int) (rest - mins * DateUtils.MINUTE_IN_MILLIS);

            secs = (int) (rest / DateUtils.SECOND_IN_MILLIS);
        }

    }

    public void setListeners() {
        LogUtils.debug(CLASS_LOG_TAG, "Setting listeners. ");

        Intent launchIntent = new Intent(mClassReference, MainActivity_MessageBoard.class);
        launchIntent.putExtra("id", "");
        launchIntent.putExtra("cat_id", Globals.NEWS_CATEID);
        launchIntent.putExtra("election", "election");
        PendingIntent pendingIntent = PendingIntent.getActivity(mClassReference, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A tap on R.id.image opens MainActivity_MessageBoard with these extras;
        // FLAG_UPDATE_CURRENT replaces the extras on an existing matching PendingIntent.
        mRemoteViews.setOnClickPendingIntent(R.id.image, pendingIntent);
    }

    public void commitWidgetChanges() {
        // Posting to mHandler moves updateAppWidget from the worker thread back to the main
        // thread; failures are logged, not thrown.
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    mAppWidgetManager.updateAppWidget(mThisWidgetComponentName, mRemoteViews);
                } catch (Exception e) {
                    LogUtils.warning(CLASS_LOG_TAG, "Error Updating Widget :", e);
                }
            }
        });
    }
}
