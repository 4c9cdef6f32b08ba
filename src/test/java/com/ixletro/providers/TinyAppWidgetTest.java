package com.ixletro.providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evroMex.countdownWidget.election2012.republican.R;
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

import replacement.ReplacementServers;

/** The bitcoin widget: its rate row in ForecastProvider, the newest category-318 headline, its removal. */
@RunWith(RobolectricTestRunner.class)
public class TinyAppWidgetTest {
	private Application app;
	private AppWidgetManager manager;
	private int id;
	private Uri row;

	@Before
	public void setUp() {
		ReplacementServers.start();
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		id = shadowOf(manager).createWidget(TinyAppWidget.class, R.layout.widget_loading);
		row = ContentUris.withAppendedId(ForecastProvider.AppWidgets.CONTENT_URI, id);
		ContentValues widget = new ContentValues();
		widget.put("_id", id);
		widget.put("units", 1);
		app.getContentResolver().insert(ForecastProvider.AppWidgets.CONTENT_URI, widget);
	}

	/** Runs the update service the widget's placement started, until the widget shows the text. */
	private View update(int textId, String expected) throws Exception {
		Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		View view = shadowOf(manager).getViewFor(id);
		for (int i = 0; i < 200 && (view.findViewById(textId) == null
				|| !expected.equals(((TextView) view.findViewById(textId)).getText().toString())); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			view = shadowOf(manager).getViewFor(id);
		}
		return view;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aRateRowShowsTheRateItsUnitsAndTheNewestHeadline() throws Exception {
		ContentValues rate = new ContentValues();
		rate.put("time", System.currentTimeMillis() - 60000);
		rate.put("sell", "612.40");
		rate.put("high", 618.5f);
		rate.put("low", 597);
		app.getContentResolver().insert(Uri.withAppendedPath(row, "forecasts"), rate);

		View view = update(R.id.newsTitle, "Bitcoin steadies after a volatile week");
		assertEquals("618.5", text(view, R.id.high));
		assertEquals("USD", text(view, R.id.txt_title_converter));
		assertEquals("30 mins ago  -  Coin Desk Wire", text(view, R.id.newsDate));

		// the headline opens the board, which opens the story
		view.findViewById(R.id.newsContainer).performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals("http://tab.headline", tap.getDataString());
		MainActivity_MessageBoard board = Robolectric.buildActivity(MainActivity_MessageBoard.class, tap).setup().get();
		Intent story = shadowOf(board).getNextStartedActivity();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, story).setup().get();
		assertEquals("Bitcoin steadies after a volatile week", text(detail.findViewById(android.R.id.content), R.id.headline_title));
	}

	@Test
	public void withoutARateRowItShowsTheErrorText() throws Exception {
		View view = update(R.id.loading, "Rates unavailable");
		assertEquals("Rates unavailable", text(view, R.id.loading));
	}

	@Test
	public void aRemovedWidgetLeavesNoRowBehind() {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, TinyAppWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		Cursor cursor = app.getContentResolver().query(row, new String[] { "units" }, null, null, null);
		assertEquals(0, cursor.getCount());
		cursor.close();
	}
}
