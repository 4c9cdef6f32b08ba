/*
 * Drives the bitcoin widget TinyAppWidget through the fixed id 51 and checks the views that its
 * update service hands to the AppWidgetManager. UpdateService reads the widget's units from its
 * ForecastProvider row, using 1 when there is none. It fetches the rate for that currency, inserts
 * a rate row under the widget's forecasts path, and builds the views with
 * TinyAppWidget.buildUpdate and the newest headline. The tests cover the rate and units label, the
 * headline tap through the board to DetailActivity, the error text when the rates server is down,
 * the removal of the rate row on delete, and a rebuilt widget opening a different story.
 */
package com.ixletro.providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evroMex.countdownWidget.election2012.republican.R;
import com.ixletro.headlines.Headline;
import com.ixletro.main.DetailActivity;
import com.ixletro.main.ForecastProvider;
import com.ixletro.main.MainActivity_MessageBoard;

import org.jsharkey.sky.UpdateService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import replacement.ReplacementServers;

/**
 * The bitcoin widget, placed by the home screen: the rate its update service fetches from the replacement rates
 * server for its units (stored in ForecastProvider), the newest category-318 headline, its removal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class TinyAppWidgetTest {
	/**
	 * One fixed id is bound in setUp, so the broadcasts, the service's queue and getViewFor all
	 * refer to the same widget.
	 */
	private static final int WIDGET = 51;

	private Application app;
	private AppWidgetManager manager;
	private Uri row;

	@Before
	public void setUp() {
		ReplacementServers.start();
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		shadowOf(manager).bindAppWidgetId(WIDGET, new ComponentName(app, TinyAppWidget.class));
		// The same uri that UpdateService builds with withAppendedId, so the queries here and
		// buildUpdate see the service's rows.
		row = ContentUris.withAppendedId(ForecastProvider.AppWidgets.CONTENT_URI, WIDGET);
	}

	/** The home screen updates the bound widget; the system runs the service its provider starts, until the widget shows the text. */
	private View place(int textId, String expected) throws Exception {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, TinyAppWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { WIDGET }));
		shadowOf(Looper.getMainLooper()).idle();
		// onStartCommand starts a worker thread only if none is running. That thread takes queued
		// widget ids until none remain and then calls stopSelf.
		Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		View view = shadowOf(manager).getViewFor(WIDGET);
		// The view is null before the first update, and the chosen text view may be missing from
		// an earlier layout, so both are checked before the text. It polls at most 200 times at 25
		// ms.
		for (int i = 0; i < 200 && (view == null || view.findViewById(textId) == null
				|| !expected.equals(((TextView) view.findViewById(textId)).getText().toString())); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			view = shadowOf(manager).getViewFor(WIDGET);
		}
		return view;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void itShowsTheRateInItsUnitsAndTheNewestHeadline() throws Exception {
		View view = place(R.id.newsTitle, "Bitcoin steadies after a volatile week");
		// "high" is the value that UpdateService stored as a float, and "USD" is the label for
		// units 1, which is the default when the widget's row gives no units.
		assertEquals("618.5", text(view, R.id.high));
		assertEquals("USD", text(view, R.id.txt_title_converter));
		assertEquals("30 mins ago  -  Coin Desk Wire", text(view, R.id.newsDate));

		// the headline opens the board, which opens the story
		view.findViewById(R.id.newsContainer).performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals("http://tab.headline", tap.getDataString());
		// Building the board with the headline's tap intent makes it start the story at once, and
		// that intent then builds DetailActivity.
		MainActivity_MessageBoard board = Robolectric.buildActivity(MainActivity_MessageBoard.class, tap).setup().get();
		Intent story = shadowOf(board).getNextStartedActivity();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, story).setup().get();
		assertEquals("Bitcoin steadies after a volatile week", text(detail.findViewById(android.R.id.content), R.id.headline_title));
	}

	@Test
	public void withTheRatesServerDownItShowsTheErrorText() throws Exception {
		// With the rates fetch failing, UpdateService logs the error and writes no row. The
		// finally block restores the server because ratesDown is static and would otherwise carry
		// into later tests.
		ReplacementServers.ratesDown(true);
		try {
			assertEquals("Rates unavailable", text(place(R.id.loading, "Rates unavailable"), R.id.loading));
		} finally {
			ReplacementServers.ratesDown(false);
		}
	}

	@Test
	public void aRemovedWidgetLeavesNoRateBehind() throws Exception {
		assertEquals("618.5", text(place(R.id.high, "618.5"), R.id.high));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, TinyAppWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET));
		shadowOf(Looper.getMainLooper()).idle();
		// Asks for the rate in force at the current time. The row inserted by place would match,
		// so zero rows shows that the delete broadcast removed it.
		Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(row, "forecast_at/" + System.currentTimeMillis()),
				new String[] { "high" }, null, null, null);
		assertEquals(0, cursor.getCount());
		cursor.close();
	}

	@Test
	public void aWidgetRebuiltWithAnotherHeadlineOpensThatHeadline() throws Exception {
		place(R.id.high, "618.5");
		Headline next = new Headline();
		next.storyId = "8002";
		// Builds views for a headline that has only a story id, inflates them with no parent, and
		// taps the headline. The started activity must carry the new id, 8002.
		TinyAppWidget.buildUpdate(app, row, next).apply(app, null).findViewById(R.id.newsContainer).performClick();
		assertEquals("8002", shadowOf(app).getNextStartedActivity().getStringExtra("id"));
	}
}
