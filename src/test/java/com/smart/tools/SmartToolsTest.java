/*
 * Calls the com.smart.tools helpers the way the app does, against an activity built fresh in setUp
 * with ReplacementServers started. The server message test expects a message to show once and then
 * not again. The splash test traces the order of its four hooks against a 3000 ms duration on the
 * main looper's clock. The prompter tests set their launch counts and start times in the
 * "RatingPrompter" and "SharePrompter" preferences directly to make a prompt due, then check that
 * the dialog's answers end it. DateRange and IconPreference each get one check.
 */
package com.smart.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.college.ClockPro.PreferencesActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServers;

/** The com.smart.tools helpers, called as their callers would call them. */
@RunWith(RobolectricTestRunner.class)
public class SmartToolsTest {
	private Activity activity;

	@Before
	public void setUp() {
		ReplacementServers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void theServerMessageForThisVersionShowsOnceWithShowMe() {
		String url = "http://appdata.example/serverMessages.xml";
		// checkMessages returns true when it shows the message for this version; the second call
		// returns false because the message has already been shown.
		assertTrue(new ServerMessageManager(activity).checkMessages(url));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Polls open at 7am. Find your polling place.", shadowOf(dialog).getMessage().toString());
		assertEquals("Show Me", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the looper lets the button's handler start the view intent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://appdata.example/polls.html", shadowOf(activity).getNextStartedActivity().getDataString());

		assertFalse(new ServerMessageManager(activity).checkMessages(url));
	}

	@Test
	public void aSplashShowsWhileItsWorkRunsAndGoesAfterItsDuration() throws Exception {
		final List<String> calls = new ArrayList<String>();
		new SplashPageLoader(activity, 3000) {
			protected void loadSplashImage() { calls.add("show"); }
			protected void doInBackground() { calls.add("work"); }
			protected void removeSplashImage() { calls.add("remove"); }
			protected void onCompletion() { calls.add("done"); }
		}.start();
		shadowOf(Looper.getMainLooper()).idle();
		// Waits in real time for the worker to run doInBackground.
		for (int i = 0; i < 200 && !calls.contains("work"); i++)
			Thread.sleep(25);
		// A short extra real-time wait after the work is seen, before the looper's clock is moved.
		Thread.sleep(100);
		// 2500 ms is under the 3000 ms duration, so the splash must still be up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(Arrays.asList("show", "work"), calls);
		// The clock now stands at 3100 ms, past 3000 ms, so the splash is removed and completion
		// runs, in that order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(Arrays.asList("show", "work", "remove", "done"), calls);
	}

	@Test
	public void theRatingDialogComesAfterFiveLaunchesAndTwoDaysAndNoStopsIt() {
		// Six launches are not enough, because the two days since the start time have not passed.
		for (int i = 0; i < 6; i++)
			RatingPrompter.countAppLaunch(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// two days later
		SharedPreferences prefs = activity.getSharedPreferences("RatingPrompter", 0);
		// Moves the stored start time back 172,800,000 ms (2 × 24 × 60 × 60 × 1000), so the next
		// launch finds both conditions met.
		prefs.edit().putLong("RPStartTime", prefs.getLong("RPStartTime", 0) - 2 * 24 * 60 * 60 * 1000L).commit();
		RatingPrompter.countAppLaunch(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("If you enjoy using College Live Clock, please take a moment to rate it. Thanks for your support!",
				shadowOf(dialog).getMessage().toString());
		// The negative button is the "no" choice and is expected to set RPDontShow.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(prefs.getBoolean("RPDontShow", false));
		// Clears the latest dialog so the null check sees only what the next launch shows.
		ShadowAlertDialog.reset();
		RatingPrompter.countAppLaunch(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Launches with the prompts due, as MainActivity and DetailActivity call them; each choice of Yes/Share ends its prompt. */
	@Test
	public void choosingToRateOrShareStopsThatPrompt() {
		// 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms ago, past the two-day wait.
		long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L;
		SharedPreferences rating = activity.getSharedPreferences("RatingPrompter", 0);
		rating.edit().putLong("RPLaunchCount", 5).putLong("RPStartTime", threeDaysAgo).commit();
		activity.getSharedPreferences("SharePrompter", 0).edit().putLong("RPLaunchCountSharePrompter", 2)
				.putLong("RPStartTimeSharePrompter", threeDaysAgo).commit();
		for (int launch = 0; launch < 2; launch++) {
			ShadowDialog.reset();
			com.TeltaTia.RatingPrompter.RatingPrompter.countAppLaunch(activity, 1);
			com.TeltaTia.RatingPrompter.SharePrompter.countAppLaunchForSharePromoter(activity, 1);
			// The first pass shows a rate dialog and a share dialog; after Yes or Share on each,
			// the second pass shows none.
			assertEquals(launch == 0 ? 2 : 0, ShadowDialog.getShownDialogs().size());
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}

		// Clearing the preferences resets this package's prompter to a due state for a second run
		// with its own RatingPrompter.
		rating.edit().clear().putLong("RPLaunchCount", 5).putLong("RPStartTime", threeDaysAgo).commit();
		for (int launch = 0; launch < 2; launch++) {
			ShadowAlertDialog.reset();
			RatingPrompter.countAppLaunch(activity);
			assertEquals(launch == 0, ShadowAlertDialog.getLatestAlertDialog() != null);
			if (launch == 0)
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aRangeOfNinetyMinutesLastsOneAndAHalfHours() throws Exception {
		// 19:30 to 21:00 is 90 minutes, so 90 / 60 = 1.5 hours exactly, with a delta of zero.
		assertEquals(1.5f, new DateRange("2010-11-01 19:30:00", "2010-11-01 21:00:00").getDurationHours(), 0f);
	}

	@Test
	public void theSettingsHelpEntryShowsItsIcon() {
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		IconPreference help = (IconPreference) settings.findPreference("widgetHelp");
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		// With no row to reuse, getView builds a new one, and the icon is expected as the last
		// child of its widget frame.
		View row = help.getView(null, list);
		LinearLayout frame = (LinearLayout) row.findViewById(android.R.id.widget_frame);
		ImageView icon = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
		assertEquals(help.getIcon(), icon.getDrawable());
		assertEquals("Widget Help", ((TextView) help.getView(null, list).findViewById(android.R.id.title)).getText().toString());
		// a recycled row bound again keeps one icon
		help.getView(row, list);
		assertEquals(1, frame.getChildCount());
	}
}
