/*
 * Robolectric tests that drive the clock widget end to end. They cover ConfigActivity for a bound
 * id, the provider's enabled and update broadcasts, the UpdateService they start, and the views
 * the shadow AppWidgetManager keeps per id. The config screen and service work on other threads,
 * so the helpers poll every thread's stack until none runs those classes, then idle the main
 * looper so posted views land. Tests pick a style or format by editing the package-named
 * preferences before place(), then read text, drawables, visibility, layout ids and tap intents
 * from the resulting view. The default time zone is fixed to New York in setUp and restored in
 * tearDown.
 */
package com.college.ClockPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.EvnoRex.DateRange;
import com.college.CollegeCaches.CollegeHeadlineCache;
import com.college.Globals.Globals;
import com.college.Objects.CollegeHeadline;
import com.ixletro.providers.WidgetHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.helpers.AttributesImpl;

import replacement.ReplacementServers;

/**
 * The clock widget: AppWidgetManager plays the home screen (a bound widget id, the provider's broadcasts, the
 * configure screen started with the id), the system's part is to run the service the provider starts, and the
 * replacement scores feed serves the day's games and stories.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class ClockWidgetTest {
	/**
	 * This id is bound to the provider in setUp; a test that needs a second widget binds WIDGET +
	 * 1.
	 */
	private static final int WIDGET = 41;

	private Application app;
	private ShadowAppWidgetManager home;
	/**
	 * This is the package-named preferences file the tests write style, format and toggle keys to.
	 * It is not the default file PrefUtils uses.
	 */
	private SharedPreferences settings;
	/**
	 * This is kept so tearDown can destroy the started service. It is null when a test never
	 * placed a widget or has already destroyed it itself.
	 */
	private ServiceController<UpdateService> service;
	private TimeZone zone;

	@Before
	public void setUp() {
		// The replacement servers start before any activity or service is built, so the first
		// download already reaches them.
		ReplacementServers.start();
		// The device is where the feed's hours are told: Eastern time.
		zone = TimeZone.getDefault();
		// This is set after the old default is saved in zone. assertNow and today() also format
		// with this default.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		app = RuntimeEnvironment.getApplication();
		home = shadowOf(AppWidgetManager.getInstance(app));
		// Binding the id to ClockWidgetProvider is what lets home.getViewFor(WIDGET) return that
		// widget's views later.
		home.bindAppWidgetId(WIDGET, provider());
		settings = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() throws Exception {
		if (service != null)
			service.destroy();
		// This waits for any UpdateService thread still at work so it cannot reach into the next
		// test; the returned view is ignored.
		widget(WIDGET);
		TimeZone.setDefault(zone);
	}

	@Test
	public void addingTheWidgetOpensItsConfigScreenWhoseDoneReturnsTheWidget() throws Exception {
		ConfigActivity config = configure();
		String message = ((TextView) config.findViewById(R.id.config_message)).getText().toString();
		assertTrue(message, message.contains("College Live Clock") && message.contains("Hawks"));
		assertEquals(View.VISIBLE, config.findViewById(R.id.config_button_layout).getVisibility());

		// Done must finish with RESULT_OK and the same id in the result intent, since a home
		// screen only adds the widget on that result.
		config.findViewById(R.id.config_done_button).performClick();
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(WIDGET, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void settingsOnTheConfigScreenOpensTheSettings() throws Exception {
		ConfigActivity config = configure();
		config.findViewById(R.id.config_settings_button).performClick();
		assertEquals(PreferencesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(config.isFinishing());
	}

	@Test
	public void theServiceSetsEachPlacedWidgetsFlipClockAndDateEveryMinute() throws Exception {
		// A second bound id checks that each placed widget of the provider is updated, even though
		// the broadcasts name only WIDGET.
		home.bindAppWidgetId(WIDGET + 1, provider());
		place();
		for (int id : new int[] { WIDGET, WIDGET + 1 }) {
			View flip = widget(id);
			assertEquals(R.layout.widget_flip, layoutOf(id));
			assertNow(text(flip, R.id.hh) + ":" + text(flip, R.id.mm) + " " + text(flip, R.id.date2) + " " + text(flip, R.id.date1),
					"h:mm aaa EEE ,   MMM d ,  yyyy");
		}

		// The tick must repeat every 60000 ms and start on a whole minute. A trigger at
		// 12:03:00.000 leaves remainder 0, while 12:03:05 would leave 5000. New York's whole-hour
		// offset keeps UTC and local minutes aligned.
		ShadowAlarmManager.ScheduledAlarm tick = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(60000L, tick.interval);
		assertEquals(0L, tick.triggerAtTime % 60000L);
		assertEquals(UpdateService.class.getName(), shadowOf(tick.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aChangedStyleAnd24HourSettingShowAtOnce() throws Exception {
		place();
		// The first update is allowed to finish, so the view read after the settings change comes
		// from the change alone.
		widget(WIDGET);

		// Only the preferences are changed, with no broadcast, so the new layout must come from
		// the app reacting to this file.
		settings.edit().putString("widget_style", "Scoreboard").putBoolean("military_time", true).commit();
		View board = widget(WIDGET);
		assertEquals(R.layout.widget_scoreboard, layoutOf(WIDGET));
		assertEquals("", text(board, R.id.date2));
		StringBuilder digits = new StringBuilder();
		for (int id : new int[] { R.id.h1, R.id.h2, R.id.m1, R.id.m2 })
			digits.append(shadowOf(((ImageView) board.findViewById(id)).getDrawable()).getCreatedFromResId() - R.drawable.num_0);
		assertNow(digits.toString(), "HHmm");
	}

	@Test
	public void theAnalogClockFollowsTheColourAndItsTapOpensTheNews() throws Exception {
		// The settings are written before place(), so the very first update must already pick
		// widget_analog_b.
		settings.edit().putString("widget_style", "Analog").putBoolean("color_selection", false).commit();
		place();
		View analog = widget(WIDGET);
		assertEquals(R.layout.widget_analog_b, layoutOf(WIDGET));
		assertEquals("news", tap(analog, R.id.click_area).getStringExtra("tab"));
	}

	@Test
	public void aWidgetAddedThroughItsConfigScreenShowsTheDaysLiveGamesAndItsTapOpensTheScores() throws Exception {
		place();
		View tray = widget(WIDGET);
		assertEquals(View.VISIBLE, tray.findViewById(R.id.scoresContainer).getVisibility());
		assertTrue(text(tray, R.id.cell1_team1).startsWith("Otters"));
		assertTrue(text(tray, R.id.cell1_team2).startsWith("Hawks"));
		assertTrue(text(tray, R.id.cell2_team1).length() > 0);

		// tap() clicks inside the widget's view and returns the next started activity, which must
		// be MainActivity on its scores tab.
		Intent tap = tap(tray, R.id.scoresContainer);
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("scores", tap.getStringExtra("tab"));
	}

	@Test
	public void theSingleGameArrowsStepThroughTheGames() throws Exception {
		settings.edit().putString("widget_format", "Single").commit();
		place();
		View single = widget(WIDGET);
		assertEquals(View.VISIBLE, single.findViewById(R.id.singleScoreContainer).getVisibility());
		assertEquals("LAK", text(single, R.id.singleTeam1Name));
		assertEquals("RIV", text(single, R.id.singleTeam2Name));

		// Right then left must come back to RIV, so paging is checked as a reversible step rather
		// than against a fixed second game.
		single.findViewById(R.id.singlescore_button_right).performClick();
		View next = widget(WIDGET);
		assertTrue(!text(next, R.id.singleTeam2Name).equals("RIV"));
		next.findViewById(R.id.singlescore_button_left).performClick();
		assertEquals("RIV", text(widget(WIDGET), R.id.singleTeam2Name));
	}

	@Test
	public void myTeamShowsTheTeamsGameWithoutArrows() throws Exception {
		settings.edit().putString("widget_format", "MyTeam").commit();
		place();
		View mine = widget(WIDGET);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.singleScoreContainer).getVisibility());
		assertEquals("RIV", text(mine, R.id.singleTeam2Name));
		assertEquals(View.GONE, mine.findViewById(R.id.singlescore_button_right).getVisibility());
	}

	@Test
	public void withoutScoresTheNewsTrayRotatesTheHeadlinesAndItsTapOpensTheHeadline() throws Exception {
		settings.edit().putBoolean("scores_check", false).commit();
		place();
		View tray = widget(WIDGET);
		assertEquals(View.VISIBLE, tray.findViewById(R.id.newsContainer).getVisibility());
		// The loop finds which cached headline is showing, so the test does not depend on where
		// rotation starts. It throws if the shown title is not in the list.
		ArrayList<CollegeHeadline> latest = CollegeHeadlineCache.getInstance().getHeadlines(1, "8");
		int shown = 0;
		while (!latest.get(shown).title.equals(text(tray, R.id.newsTitle)))
			shown++;
		Intent tap = tap(tray, R.id.newsContainer);
		assertEquals("headline", tap.getStringExtra("tab"));
		assertEquals(latest.get(shown).storyId, tap.getStringExtra("id"));

		// One update broadcast must advance exactly one headline; if the shown one was last,
		// get(shown + 1) throws.
		app.sendBroadcast(new Intent(app.getPackageName() + UpdateService.INTENT_UPDATE));
		assertEquals(latest.get(shown + 1).title, text(widget(WIDGET), R.id.newsTitle));
	}

	@Test
	public void disablingTheLastWidgetStopsTheService() throws Exception {
		place();
		widget(WIDGET);

		// Disabling must stop UpdateService. The test then destroys it itself, and the destroyed
		// service must leave no alarm scheduled.
		toProvider(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Cleared so tearDown does not destroy the service a second time.
		service = null;
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void theConfigScreenShowsWhileTheDaysGameHoursDownload() throws Exception {
		// The server holds its reply until the latch opens, so the screen is built and checked
		// while the download is still pending. The 10 s await bounds the hold.
		CountDownLatch shown = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back through getAddress().
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", x -> {
			try {
				shown.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			byte[] body = "<schedules/>".getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		slow.start();
		String url = Globals.urlScoreCheckRange;
		// The URL is a static the app reads. It is swapped here and restored in finally so later
		// tests use the replacement server again.
		Globals.urlScoreCheckRange = "http://127.0.0.1:" + slow.getAddress().getPort() + "/sports-schedules.xml";
		try {
			Robolectric.buildActivity(ConfigActivity.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET)).setup();
			assertFalse(today().equals(settings.getString("fileStoreDate", "")));
			shown.countDown();
			// This polls up to 400 × 25 ms = 10 s for the config screen's background work to end.
			for (int i = 0; i < 400 && running(ConfigActivity.class); i++)
				Thread.sleep(25);
			assertEquals(today(), settings.getString("fileStoreDate", ""));
		} finally {
			Globals.urlScoreCheckRange = url;
			// A second countDown does nothing once the latch is open, and frees the server's
			// handler if an assertion failed earlier.
			shown.countDown();
			slow.stop(0);
		}
	}

	@Test
	public void aDayOfGameHoursThatFailedToDownloadIsFetchedAtTheNextUpdate() throws Exception {
		String url = Globals.urlScoreCheckRange;
		// The missing file makes the placement download fail, so today must not be stored as the
		// download day.
		Globals.urlScoreCheckRange = url.replace("sports-schedules", "none"); // 404
		try {
			place();
			widget(WIDGET);
			assertFalse(today().equals(settings.getString("fileStoreDate", "")));
		} finally {
			Globals.urlScoreCheckRange = url;
		}
		// With the URL restored, the next update broadcast must retry and store today.
		app.sendBroadcast(new Intent(app.getPackageName() + UpdateService.INTENT_UPDATE));
		widget(WIDGET);
		assertEquals(today(), settings.getString("fileStoreDate", ""));
	}

	@Test
	public void gameHoursTheParserDeliversInPiecesAreKeptWhole() throws Exception {
		ScoreCheckerHandler hours = new ScoreCheckerHandler();
		hours.sportId = "1";
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "sportId", "sportId", "CDATA", "1");
		atts.addAttribute("", "date", "date", "CDATA", "09/13/2025");
		for (String element : new String[] { "schedule", "day", "time" })
			hours.startElement("", element, element, atts);
		// Chunks "12:00-" (offset 0, length 6) and "23:59" (offset 6, length 5) arrive as a parser
		// may split them and must come out joined.
		hours.characters("12:00-23:59".toCharArray(), 0, 6);
		hours.characters("12:00-23:59".toCharArray(), 6, 5);
		hours.endElement("", "time", "time");
		hours.endElement("", "day", "day");
		assertEquals("12:00-23:59", hours.getParsedApplicatonData().get(0).strTime1);
	}

	@Test
	public void aNinetyMinuteRangeLastsAnHourAndAHalf() throws Exception {
		// 90 × 60 × 1000 = 5,400,000 ms, divided by 3,600,000 ms per hour, is exactly 1.5, checked
		// with zero tolerance.
		assertEquals(1.5f, new DateRange(new Date(), 90 * 60 * 1000L).getDurationHours(), 0f);
	}

	private ComponentName provider() {
		return new ComponentName(app, ClockWidgetProvider.class);
	}

	/** The home screen starts the configure screen for the new widget; the user reads it while its download of the day's game hours ends. */
	private ConfigActivity configure() throws InterruptedException {
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET)).setup().get();
		// This waits up to 1500 × 20 ms = 30 s for ConfigActivity's threads, then idles the looper
		// so their results reach the screen.
		for (int i = 0; i < 1500 && running(ConfigActivity.class); i++)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		return config;
	}

	/** The home screen configures the widget, enables and updates the provider; the system runs the service the provider starts. */
	private void place() throws InterruptedException {
		configure();
		toProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		// The enabled broadcast makes the provider start UpdateService. Its intent is fed to a
		// ServiceController, which runs onCreate and onStartCommand with start id 1.
		service = Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		toProvider(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	}

	/** A broadcast of the home screen to the provider, delivered as the system does, to a new instance of it. */
	private void toProvider(String action) {
		// A new provider instance per broadcast matches how the system delivers to receivers. The
		// ids extra names WIDGET only.
		new ClockWidgetProvider().onReceive(app, new Intent(action).setComponent(provider())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { WIDGET }));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The widget's view once the service's tray threads are done and the main looper has sent their views. */
	private View widget(int id) throws InterruptedException {
		int waited = 0;
		// The do-while idles at least once even when no service thread runs; the cap is 1500 × 20
		// ms = 30 s.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (running(UpdateService.class) && ++waited < 1500);
		shadowOf(Looper.getMainLooper()).idle();
		return home.getViewFor(id);
	}

	/** Whether a thread other than this one runs code of this class. */
	private static boolean running(Class<?> c) {
		// A frame counts if its class name starts with the given name, which also matches inner
		// and anonymous classes. The calling thread is skipped.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (t.getKey() != Thread.currentThread() && e.getClassName().startsWith(c.getName()))
					return true;
		return false;
	}

	/** The layout the widget's last RemoteViews inflated. */
	private int layoutOf(int id) {
		// This reads the shadow's widgetInfos map and layoutId field by reflection, because the
		// shadow exposes the view but not the layout id.
		Map<Integer, Object> widgets = ReflectionHelpers.getField(home, "widgetInfos");
		return ReflectionHelpers.<Integer> getField(widgets.get(id), "layoutId");
	}

	/** Taps a view of the widget and returns the activity it started. */
	private Intent tap(View widget, int id) {
		widget.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** Today as the app stores the day of its last download of the game hours. */
	private static String today() {
		Calendar now = Calendar.getInstance();
		// Calendar months are 0-based, hence +1, and nothing is zero-padded: year Y, month index
		// 2, day 5 gives "Y-3-5".
		return now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
	}

	/** The shown time is now in this format (now as the check began or as it ends, across a minute's turn). */
	private static void assertNow(String shown, String format) {
		SimpleDateFormat f = new SimpleDateFormat(format);
		// The time 5 s earlier is formatted as well, so a view drawn at 10:59 and checked at
		// 11:00:03 still matches the earlier reading, 10:59:58.
		String before = f.format(new Date(System.currentTimeMillis() - 5000));
		String now = f.format(new Date());
		// Comparing without case lets am match AM.
		assertTrue(shown + " is not " + now, shown.equalsIgnoreCase(now) || shown.equalsIgnoreCase(before));
	}
}
