/*
 * Fills a home-screen widget with a headline and a value read from ForecastProvider. onUpdate
 * collects the widget ids, using every instance of this provider when none are given, then passes
 * them to UpdateService and starts that service. onDeleted removes each deleted widget's row under
 * ForecastProvider.AppWidgets.CONTENT_URI. The static buildUpdate reads the widget's units
 * setting, then the forecast row for the current time, and fills the 4x2 layout from that row and
 * the headline. With no forecast row it switches to the loading layout with an error string; click
 * intents are attached in both cases.
 */
package com.ixletro.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixletro.globals.Globals;
import com.ixletro.headlines.Headline;
import com.ixletro.main.ForecastProvider;
import com.ixletro.main.MainActivity_MessageBoard;
import com.evroMex.countdownWidget.election2012.republican.R;

import org.jsharkey.sky.ForecastUtils;
import org.jsharkey.sky.UpdateService;

public class TinyAppWidget extends AppWidgetProvider {
    private static final String TAG = "TinyAppWidget";

    private static final String[] PROJECTION_APPWIDGETS = new String[] {
        "units"
    };

    private static final int COL_UNITS = 0;

    /**
     * Column order here fixes the COL_SELL, COL_HIGH and COL_LOW indexes below, so changing one
     * means changing the other.
     */
    private static final String[] PROJECTION_FORECASTS = new String[] {
        "sell", "high", "low"
    };

    private static final int COL_SELL = 0;
    private static final int COL_HIGH = 1;
    private static final int COL_LOW = 2;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // A null id array means no particular widgets were named, so all ids of this provider are
        // looked up instead.
        final boolean specificWidgets = (appWidgetIds != null);
        if (!specificWidgets) {
            final ComponentName thisWidget = new ComponentName(context, TinyAppWidget.class);
            appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        }
        UpdateService.requestUpdate(appWidgetIds);

        // Trigger an update service period
        context.startService(new Intent(context, UpdateService.class));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        ContentResolver resolver = context.getContentResolver();
        for (int appWidgetId : appWidgetIds) {
            Log.d(TAG, "Deleting appWidgetId=" + appWidgetId);
            // Each widget's settings row is the AppWidgets content URI with the widget id
            // appended, e.g. id 7 gives .../7.
            Uri appWidgetUri = ContentUris.withAppendedId(ForecastProvider.AppWidgets.CONTENT_URI,
                    appWidgetId);
            resolver.delete(appWidgetUri, null, null);
        }
    }



    /**
     * Build widget update for the given appWidgetUri, showing the given headline.
     */
    public static RemoteViews buildUpdate(Context context, Uri appWidgetUri, Headline headline) {

        // headline must not be null: its story id is read for the click intent even when no
        // forecast row is found.
        Log.d(TAG, "Building tiny widget update");
        RemoteViews updateViews = null;


            updateViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_4x2_bitcoin);
            ForecastUtils.isDaytime();

       final ContentResolver resolver = context.getContentResolver();
       final Resources res = context.getResources();

       // Pull out widget settings, if possible
       int units = 1;
       // units stays 1 when the query returns null or no rows; the cursor is closed in finally on
       // every path.
       Cursor cursor = null;
       try {
           cursor = resolver.query(appWidgetUri, PROJECTION_APPWIDGETS,
                   null, null, null);
           if (cursor != null && cursor.moveToFirst()) {
               units = cursor.getInt(COL_UNITS);
           }
       } finally {
           if (cursor != null) {
               cursor.close();
           }
       }

       // success turns true only after a forecast row has been read and written into the views;
       // otherwise the loading layout below replaces everything set so far.
       boolean success = false;
       try {
           // The lookup URI nests the widget URI, then forecast_at, then the current time in
           // milliseconds, e.g. a time of 5000 gives .../forecast_at/5000.
           Uri forecastAtUri = Uri.withAppendedPath(appWidgetUri, "forecast_at");
           Uri forecastAtNowUri = Uri.withAppendedPath(forecastAtUri, Long.toString(System.currentTimeMillis()));

           cursor = resolver.query(forecastAtNowUri, PROJECTION_FORECASTS,
                   null, null, null);
           if (cursor != null && cursor.moveToFirst()) {
               cursor.getString(COL_SELL);
               final float high = cursor.getFloat(COL_HIGH);
               cursor.getInt(COL_LOW);

              updateViews.setTextViewText(R.id.newsTitle, headline.titleHtml);
              updateViews.setTextViewText(R.id.newsSubtitle, headline.contentHtml);
              updateViews.setTextViewText(R.id.newsDate, headline.timeString+"  -  "+headline.sourceTitle);
              updateViews.setTextViewText(R.id.txt_title_converter, ForecastUtils.formatTemp(res, units));

               // Concatenation uses Float.toString, so 12f shows as 12.0 and 12.5f as 12.5.
               updateViews.setTextViewText(R.id.high, high+"");

               success = true;
           }
       } finally {
           if (cursor != null) {
               cursor.close();
           }
       }


       if (!success) {
           // The new loading layout drops all text set on the forecast layout; the click intents
           // below are still set on this layout.
           updateViews = new RemoteViews(context.getPackageName(),
                   R.layout.widget_loading);
           updateViews.setTextViewText(R.id.loading, res.getString(R.string.widget_error));

       }

        final Intent detailIntent = new Intent(context, MainActivity_MessageBoard.class);
        detailIntent.setData(Uri.parse("http://tab.main"));
        detailIntent.putExtra("id", "");
        detailIntent.putExtra("bitcoin", "bitcoin");
        detailIntent.putExtra("cat_id", Globals.BITCOIN_CATEID);
        // Both PendingIntents use request code 0 but differ in data URI, so the system keeps them
        // apart; flags 0 means an existing matching PendingIntent keeps its old extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, detailIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.click_area_4x2, pendingIntent);

        final Intent newsIntent = new Intent(context, MainActivity_MessageBoard.class);
        newsIntent.setData(Uri.parse("http://tab.headline"));
        newsIntent.putExtra("id", headline.storyId);
        newsIntent.putExtra("cat_id", Globals.BITCOIN_CATEID);
        newsIntent.putExtra("bitcoin", "bitcoin");
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a tap
        // carries the latest headline's story id.
        final PendingIntent newsPendingIntent = PendingIntent.getActivity(context, 0, newsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.newsContainer, newsPendingIntent);

        return updateViews;
    }
}
