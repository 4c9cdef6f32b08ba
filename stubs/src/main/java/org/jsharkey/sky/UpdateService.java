/*
 * Small working replacement for UpdateService of Jeff Sharkey's "Sky" forecast widget
 * (org.jsharkey.sky), outside code that can't be had, written from TinyAppWidget's calls:
 * requestUpdate(int[]) queues widget ids; the service, when started, builds each queued
 * widget's views with TinyAppWidget.buildUpdate (its ForecastProvider.AppWidgets uri and the
 * newest category-318 headline) on a thread of its own and hands them to the AppWidgetManager.
 */
package org.jsharkey.sky;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.ixletro.headlines.Headline;
import com.ixletro.headlines.HeadlineCache_Bitcoin;
import com.ixletro.main.ForecastProvider;
import com.ixletro.providers.TinyAppWidget;

import java.util.LinkedList;

public class UpdateService extends Service implements Runnable {

	private static final Object sLock = new Object();
	private static final LinkedList<Integer> sAppWidgetIds = new LinkedList<Integer>();
	private static boolean sThreadRunning = false;

	/** Queues the widgets to update when the service is next started. */
	public static void requestUpdate(int[] appWidgetIds) {
		synchronized (sLock) {
			for (int appWidgetId : appWidgetIds) {
				sAppWidgetIds.add(appWidgetId);
			}
		}
	}

	/** The next queued widget id, or null (and the thread ends) when there is none. */
	private static Integer nextUpdate() {
		synchronized (sLock) {
			if (sAppWidgetIds.isEmpty()) {
				sThreadRunning = false;
				return null;
			}
			return sAppWidgetIds.removeFirst();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (sLock) {
			if (!sThreadRunning) {
				sThreadRunning = true;
				new Thread(this).start();
			}
		}
		return START_NOT_STICKY;
	}

	public void run() {
		HeadlineCache_Bitcoin cache = HeadlineCache_Bitcoin.getInstance();
		if (cache.shouldUpdateNews()) {
			cache.updateHeadlines();
		}
		Headline newest = null;
		for (Headline headline : cache.getHeadlines()) {
			if (newest == null || headline.publishTime.replace('T', ' ')
					.compareTo(newest.publishTime.replace('T', ' ')) > 0) {
				newest = headline;
			}
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		Integer appWidgetId;
		while ((appWidgetId = nextUpdate()) != null) {
			if (newest != null) {
				Uri appWidgetUri = ContentUris.withAppendedId(ForecastProvider.AppWidgets.CONTENT_URI, appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, TinyAppWidget.buildUpdate(this, appWidgetUri, newest));
			}
		}
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
