/*
 * Places each election countdown widget the way the home screen does and checks what its views
 * show and what tapping them opens. place creates a widget through the WidgetHost shadow and
 * broadcasts APPWIDGET_UPDATE for its id. It then drains the main looper so that the provider
 * starts its service, and runs the matching update service with the intent that was started.
 * Because the service updates from another thread, place polls the widget's current views until a
 * chosen text view shows the expected text. The id field is shared: place sets it, and the 4x2
 * test uses it again to fetch newer views.
 */
package com.ixletro.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evroMex.countdownWidget.election2012.republican.R;
import com.ixletro.main.MainActivity_MessageBoard;
import com.ixletro.services.UpdateService_4x1;
import com.ixletro.services.UpdateService_4x2;
import com.ixletro.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import replacement.ReplacementServers;

/** The election countdown widgets, placed by the host and updated by their services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class ElectionWidgetsTest {
	private Application app;
	private AppWidgetManager manager;
	/**
	 * The id of the widget that place created last.
	 */
	private int id;

	@Before
	public void setUp() {
		ReplacementServers.start();
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
	}

	/** Places a widget of the provider, as the host does, and runs the service that the provider starts. */
	private View place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout, int textId, String expected)
			throws Exception {
		id = shadowOf(manager).createWidget(provider, layout);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		// Running the looper delivers the broadcast to the provider, so its started service is
		// recorded before getNextStartedService reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Any provider other than the 4x1 class gets the 4x2 service.
		if (provider == WidgetProvider_4x1.class)
			Robolectric.buildService(UpdateService_4x1.class, started).create().startCommand(0, 1);
		else
			Robolectric.buildService(UpdateService_4x2.class, started).create().startCommand(0, 1);
		View view = shadowOf(manager).getViewFor(id);
		// Polls up to 200 times at 25 ms, about five seconds. If the text never appears, the last
		// view is returned and the test's assertions report the mismatch.
		for (int i = 0; i < 200 && !expected.equals(text(view, textId)); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			// The views are fetched again on each pass because each update hands the manager new
			// ones.
			view = shadowOf(manager).getViewFor(id);
		}
		return view;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void fourByOneCountsDownToTheNextElectionAndOpensTheBoard() throws Exception {
		// Waits until the seconds field reads "00", the last field of the countdown.
		View view = place(WidgetProvider_4x1.class, R.layout.widget_4x1, R.id.countdown_sec, "00");

		// every election Globals holds is past: each one's flag is set and the countdown stands at zero
		assertTrue(PrefUtils.getBoolean(app, "next1", false));
		assertTrue(PrefUtils.getBoolean(app, "next2", false));
		assertTrue(PrefUtils.getBoolean(app, "next3", false));
		assertEquals("00", text(view, R.id.countdown_day));
		assertEquals("00", text(view, R.id.countdown_hour));
		assertEquals("00", text(view, R.id.countdown_min));

		// Tapping the image is expected to open the message board for category 300.
		view.findViewById(R.id.image).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity_MessageBoard.class.getName(), opened.getComponent().getClassName());
		assertEquals("300", opened.getStringExtra("cat_id"));
	}

	@Test
	public void fourByTwoShowsTheDaysAndTheNewestElectionHeadline() throws Exception {
		View view = place(WidgetProvider_4x2.class, R.layout.widget_4x2, R.id.newsTitle, "Candidates meet for the final debate");

		assertEquals("000", text(view, R.id.countdown_day));
		assertTrue(text(view, R.id.newsSubtitle).startsWith("The two candidates meet tonight"));
		assertEquals("45 mins ago  -  Election Desk", text(view, R.id.newsDate));

		// the service's thread sets the headline's tap just after its text: wait for the update that carries it
		Intent opened = null;
		// Each pass runs the looper, taps the container on the newest views, and takes the next
		// started activity. A null result means the tap's intent is not set yet, so it waits 25
		// ms, for at most 200 tries.
		for (int i = 0; i < 200 && opened == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(manager).getViewFor(id).findViewById(R.id.newsContainer).performClick();
			opened = shadowOf(app).getNextStartedActivity();
			if (opened == null)
				Thread.sleep(25);
		}
		assertEquals(MainActivity_MessageBoard.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://tab.headline", opened.getDataString());
		assertEquals("7001", opened.getStringExtra("id"));
	}
}
