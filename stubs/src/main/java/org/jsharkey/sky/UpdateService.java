/*
 * Small working replacement for UpdateService of Jeff Sharkey's "Sky" forecast widget
 * (org.jsharkey.sky), outside code that can't be had, written from TinyAppWidget's calls:
 * requestUpdate(int[]) queues widget ids; the service, when started, works through them on a
 * thread of its own: for each widget it reads its units (ForecastProvider.AppWidgets/<id>, 1 if
 * none), fetches the current bitcoin rate in that currency (ForecastUtils.formatTemp's label) from
 * the rates server (RATES_URL, a small XML: <rate sell="" high="" low=""/>) and inserts it through
 * ForecastProvider as the widget's rate row (<id>/forecasts, valid from now); then it builds the
 * widget's views with TinyAppWidget.buildUpdate (that uri and the newest category-318 headline)
 * and hands them to the AppWidgetManager. With no rate, no row is written.
 */
package org.jsharkey.sky;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.ixletro.headlines.Headline;
import com.ixletro.headlines.HeadlineCache_Bitcoin;
import com.ixletro.main.ForecastProvider;
import com.ixletro.providers.TinyAppWidget;

import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class UpdateService extends Service implements Runnable {
	private static final String TAG = "UpdateService";
	/** The rates server's ticker; the currency's label goes at the end. */
	private static final String RATES_URL = "http://rates.example/ticker?currency=";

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
			Uri appWidgetUri = ContentUris.withAppendedId(ForecastProvider.AppWidgets.CONTENT_URI, appWidgetId);
			updateRate(appWidgetUri);
			if (newest != null) {
				appWidgetManager.updateAppWidget(appWidgetId, TinyAppWidget.buildUpdate(this, appWidgetUri, newest));
			}
		}
		stopSelf();
	}

	/** Fetches the rate in the widget's units and stores it as its rate row, valid from now. */
	private void updateRate(Uri appWidgetUri) {
		ContentResolver resolver = getContentResolver();
		int units = 1;
		Cursor cursor = resolver.query(appWidgetUri, new String[] { "units" }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				units = cursor.getInt(0);
			}
			cursor.close();
		}
		String currency = ForecastUtils.formatTemp(getResources(), units);
		try {
			Element rate = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(RATES_URL + currency).getDocumentElement();
			ContentValues values = new ContentValues();
			values.put("time", System.currentTimeMillis());
			values.put("sell", rate.getAttribute("sell"));
			values.put("high", Float.valueOf(rate.getAttribute("high")));
			values.put("low", Integer.valueOf(rate.getAttribute("low")));
			resolver.insert(Uri.withAppendedPath(appWidgetUri, "forecasts"), values);
		} catch (Exception e) {
			Log.w(TAG, "No rate in " + currency, e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
