/*
 * Exercises the main screen end to end under Robolectric, against replacement feed servers started
 * before each test, with a subscription record written so the app opens past its gate. Each test
 * launches MainActivity, then polls the main looper through await until background fetches post
 * their results. It then checks list adapters, footers, dialogs and started intents through
 * Robolectric shadows. The row helpers render adapter views directly, so a test reads what a row
 * would display without scrolling. A few tests skip the activity and drive the adapters on a plain
 * host activity, and some change shared preferences or the default time zone before launching.
 */
package com.college.ClockPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoTor.BasketballScoresAdapter;
import com.BravoTor.CollegeScheduleAdapter;
import com.BravoTor.FootballScoresAdapter;
import com.BravoTor.HeadlinesAdapter;
import com.college.CollegeCaches.CollegeHeadlineCache;
import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;
import com.college.Objects.CollegeSchedule;

import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import replacement.ReplacementServers;

/** The main screen behind the subscription gate, against the replacement scores feed (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Set by launch, or directly in the recreate test; every view helper reads from whichever
	 * instance was built last, so a second launch in one test replaces the first.
	 */
	private MainActivity activity;

	@Before
	public void subscribe() throws Exception {
		// Runs before every test, ahead of any launch, so the activity's first fetches have a feed
		// to reach.
		ReplacementServers.start();
		// The test's own setup: a valid subscription record where the app writes it.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("purchasedate.xml", Context.MODE_PRIVATE);
		// The far-future expire date keeps the record valid whatever day the suite runs.
		out.write(("<purchase><itemid>x</itemid><type>sub</type><time>0</time><appInstanceId>1</appInstanceId>"
				+ "<expireDate>2099-12-31</expireDate></purchase>").getBytes("UTF-8"));
		out.close();
	}

	private void launch(Intent intent) {
		// setup takes the activity through create, start and resume, so views exist once this
		// returns; feed data still arrives later on other threads, which is why tests call await.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (the code fetches on threads and posts back). */
	private void await(BooleanSupplier condition) throws InterruptedException {
		// 800 rounds with 25 ms sleeps cap the wait at about 20 seconds of sleeping before the
		// AssertionError.
		for (int i = 0; i < 800; i++) {
			// Idling runs whatever the worker threads have posted so far; without it the posted UI
			// updates would never run on the paused test looper. Idling before the first check
			// lets a condition already met return without any sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	/** Waits for the page whose list has this id and whose header shows this text. */
	private ListView awaitPage(int listId, int headerId, String header) throws InterruptedException {
		// The list and adapter are checked for null first because the page may not be inflated
		// yet. The header comparison keeps a page left over from before a switch from passing.
		// Because header.equals is called on the expected text, a missing header view gives false
		// rather than an exception.
		await(() -> list(listId) != null && list(listId).getAdapter() != null && header.equals(text(headerId)));
		return list(listId);
	}

	private String text(int id) {
		View v = activity.findViewById(id);
		// Returns null instead of throwing when the view is absent, so await conditions can wait
		// for a page to go away, as the checks for headline_title being null do.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// Passing no convertView builds a fresh row, so it shows the adapter's data at that
		// position whether or not the row is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static int items(ListView list) {
		// When footers are present, the adapter's count includes them, so subtracting the footers
		// leaves only the data rows. For example, 26 entries with one More footer gives 25
		// stories, and position 25 is then the footer.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String footer(ListView list, int id) {
		// Reads only the first footer; each page checked here adds a single footer.
		return text(shadowOf(list).getFooterViews().get(0), id);
	}

	/** The position of the row whose text view shows this text. */
	private static int find(ListView list, int id, String shown) {
		// Scans data rows only, so a footer is never matched; it throws rather than returning -1,
		// so a missing row fails with the text that was sought.
		for (int i = 0; i < items(list); i++)
			if (text(row(list, i), id).equals(shown))
				return i;
		throw new AssertionError("no row shows " + shown);
	}

	private Intent nextShared() {
		// Sharing goes through a chooser, and the actual share intent rides inside it as
		// EXTRA_INTENT; that inner intent is what the tests check.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private void pickFromList(int item) {
		// Clicks the entry at this index in the latest list dialog, such as the conference or week
		// picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void newsListsTheConferenceStoriesAndOpensOne() throws Exception {
		launch(new Intent());
		ListView news = awaitPage(R.id.list_news, R.id.news_conf_name, "SouthEastern  (SEC)");
		View first = row(news, 0);
		assertEquals("Hawks name sophomore quarterback the starter", text(first, R.id.news_title));
		// The age shown depends on when the test runs, so only its form is checked.
		assertTrue(text(first, R.id.news_time).matches("\\d+ minutes ago"));

		news.performItemClick(first, 0, 0);
		// The story body is fetched after the click, so the test waits for the title before
		// reading the content.
		await(() -> "Hawks name sophomore quarterback the starter".equals(text(R.id.headline_title)));
		// The blank line checks that paragraphs stay separated by an empty line, and the ending
		// checks that the source and author follow on their own lines.
		assertTrue(text(R.id.headline_content).contains("starting quarterback.\n\nTurner threw"));
		assertTrue(text(R.id.headline_content).endsWith("\nRiverside Herald\nStaff"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.headline_image).getVisibility());
		activity.findViewById(R.id.headline_share).performClick();
		Intent shared = nextShared();
		assertEquals("College News: Hawks name sophomore quarterback the starter", shared.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://feeds.scores-data.example/stories/9001.html", shared.getStringExtra(Intent.EXTRA_TEXT));
		activity.findViewById(R.id.headline_view).performClick();
		assertEquals("http://feeds.scores-data.example/stories/9001.html", shadowOf(activity).getNextStartedActivity().getDataString());

		// BACK shows the list again, in the pager
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Requiring both the headline view gone and the news list present rules out the moment
		// between the two pages.
		await(() -> activity.findViewById(R.id.headline_title) == null && list(R.id.list_news) != null);
		assertNotNull(activity.findViewById(R.id.myfivepanelpager));
		// BACK from a story returns to the pager instead of ending the activity.
		assertFalse(activity.isFinishing());
		// a later swipe to the news page, from another tab, shows the news with its tab
		tab(R.id.scores);
		awaitPage(R.id.list_scores, R.id.scores_conf_name, "SouthEastern  (SEC)");
		((ViewPager) activity.findViewById(R.id.myfivepanelpager)).setCurrentItem(1);
		// Page index 1 of the pager is news, and moving to it selects the news tab.
		assertTrue(activity.findViewById(R.id.news).isSelected());
		awaitPage(R.id.list_news, R.id.news_conf_name, "SouthEastern  (SEC)");
	}

	@Test
	public void moreFooterAppendsTheNextStories() throws Exception {
		launch(new Intent());
		ListView news = awaitPage(R.id.list_news, R.id.news_conf_name, "SouthEastern  (SEC)");
		// The first batch holds 25 stories, with the More footer sitting at position 25, which the
		// next line clicks.
		assertEquals(25, items(news));
		assertEquals("More", footer(news, R.id.news_footer));
		news.performItemClick(null, 25, 0);
		await(() -> items(list(R.id.list_news)) > 25);
		// Once the extra stories are appended, the More footer is removed.
		assertTrue(shadowOf(list(R.id.list_news)).getFooterViews().isEmpty());
	}

	@Test
	public void newsStepsThroughConferencesAndTheConferenceList() throws Exception {
		launch(new Intent());
		awaitPage(R.id.list_news, R.id.news_conf_name, "SouthEastern  (SEC)");
		activity.findViewById(R.id.news_next).performClick();
		ListView sunBelt = awaitPage(R.id.list_news, R.id.news_conf_name, "Sun Belt");
		// A conference with no stories has no rows; the error footer names the sport and the
		// conference instead.
		assertEquals(0, items(sunBelt));
		assertEquals("Headlines Are Not Available for :\nFootball - Sun Belt", footer(sunBelt, R.id.error_footer_text));
		activity.findViewById(R.id.news_back).performClick();
		awaitPage(R.id.list_news, R.id.news_conf_name, "SouthEastern  (SEC)");

		activity.findViewById(R.id.news_conf_name).performClick();
		// Index 5 of the conference picker is Big Ten, as the awaited header confirms.
		pickFromList(5);
		ListView bigTen = awaitPage(R.id.list_news, R.id.news_conf_name, "Big Ten");
		find(bigTen, R.id.news_title, "Wolves hold on to No. 5");
	}

	private void tab(int id) {
		activity.findViewById(id).performClick();
	}

	private static int logo(View row, int id) {
		// Compares logos by the resource id the drawable was created from, so they can be matched
		// against R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void scheduleShowsTheWeeksGamesAndAGamesRecap() throws Exception {
		launch(new Intent());
		tab(R.id.schedule);
		// The schedule header shows the short conference name, unlike the longer form on the news
		// and scores pages.
		ListView week = awaitPage(R.id.list_schedules, R.id.schedule_conf_name, "SEC");
		assertEquals("Week 5", text(R.id.schedule_week_number));
		assertTrue(footer(week, R.id.timezone_footer_text).startsWith("* All Times Displayed in "));
		View upcoming = row(week, find(week, R.id.college_schedule_team1_name, "24 Port Ellis"));
		assertEquals("Millbrook", text(upcoming, R.id.college_schedule_team2_name));
		// An upcoming game puts each team's record, in parentheses, where the score goes, and
		// shows P in the recap slot; a played game shows the scores and R.
		assertEquals("(1-0)", text(upcoming, R.id.college_schedule_team1_score));
		assertEquals("(1-1)", text(upcoming, R.id.college_schedule_team2_score));
		assertTrue(text(upcoming, R.id.college_schedule_gameTime).endsWith("ESPN2"));
		assertEquals("P", text(upcoming, R.id.college_schedule_recap));
		int position = find(week, R.id.college_schedule_team1_name, "Stonebridge");
		View played = row(week, position);
		assertEquals("Cedar Ridge", text(played, R.id.college_schedule_team2_name));
		assertEquals("17", text(played, R.id.college_schedule_team1_score));
		assertEquals("24", text(played, R.id.college_schedule_team2_score));
		assertEquals("Final", text(played, R.id.college_schedule_gameTime));
		assertEquals("R", text(played, R.id.college_schedule_recap));
		assertEquals(R.drawable.logo_106, logo(played, R.id.college_schedule_team1_logo));
		assertEquals(R.drawable.logo_105, logo(played, R.id.college_schedule_team2_logo));

		// The row's position is passed as both the position and the id of the click.
		week.performItemClick(played, position, position);
		await(() -> "Cedar Ridge Bison beat Stonebridge Rams 24-17".equals(text(R.id.headline_title)));
		// A game recap reuses the headline layout, with its share button relabelled.
		assertEquals("Share Game", text(R.id.headline_share));
		tab(R.id.headline_share);
		assertTrue(nextShared().getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Cedar Ridge vs Stonebridge on "));
		// Close shows the week again, in the pager
		tab(R.id.headline_view);
		await(() -> activity.findViewById(R.id.headline_title) == null && list(R.id.list_schedules) != null);
		assertEquals("Week 5", text(R.id.schedule_week_number));
		tab(R.id.news);
		awaitPage(R.id.list_news, R.id.news_conf_name, "SouthEastern  (SEC)");
	}

	@Test
	public void scheduleStepsWeeksUpToThePostSeasonAndPreviewsAGame() throws Exception {
		launch(new Intent());
		tab(R.id.schedule);
		awaitPage(R.id.list_schedules, R.id.schedule_conf_name, "SEC");
		tab(R.id.schedule_next);
		// The header reads SEC both before and after the step, so the week label is awaited first;
		// awaitPage alone could pass on the old week.
		await(() -> "Week 6".equals(text(R.id.schedule_week_number)));
		ListView week = awaitPage(R.id.list_schedules, R.id.schedule_conf_name, "SEC");
		View next = row(week, find(week, R.id.college_schedule_team2_name, "12 Riverside"));
		assertEquals("24 Port Ellis", text(next, R.id.college_schedule_team1_name));

		tab(R.id.schedule_week_number);
		// The week picker holds 16 entries, and the last, index 15, is the bowl games.
		assertEquals(16, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		pickFromList(15);
		await(() -> "Bowl Games".equals(text(R.id.schedule_week_number)));
		ListView bowls = awaitPage(R.id.list_schedules, R.id.schedule_conf_name, "SEC");
		// Next is disabled on the bowl games because it is the last entry.
		assertFalse(activity.findViewById(R.id.schedule_next).isEnabled());
		View bowl = row(bowls, 0);
		assertEquals("Riverside Bowl", text(bowl, R.id.college_schedule_event_title));
		assertEquals("5 Northfield", text(bowl, R.id.college_schedule_team1_name));
		bowls.performItemClick(bowl, 0, 0);
		await(() -> "Preview: Northfield Wolves at Riverside Hawks".equals(text(R.id.headline_title)));
		// For a game preview, the view button reads Close.
		assertEquals("Close", text(R.id.headline_view));
	}

	@Test
	public void scheduleConferenceListShowsThatConferencesWeek() throws Exception {
		launch(new Intent());
		tab(R.id.schedule);
		awaitPage(R.id.list_schedules, R.id.schedule_conf_name, "SEC");
		tab(R.id.schedule_conf_name);
		pickFromList(2);
		ListView acc = awaitPage(R.id.list_schedules, R.id.schedule_conf_name, "ACC");
		View rivalry = row(acc, find(acc, R.id.college_schedule_team2_name, "Bayview"));
		assertEquals("Coastal Cup Rivalry", text(rivalry, R.id.college_schedule_event_title));
		// a team without a logo of its own shows the default one
		assertEquals(R.drawable.logo_default, logo(rivalry, R.id.college_schedule_team2_logo));
		// A team with its own logo gets its numbered drawable, next to the default shown for the
		// other team.
		assertEquals(R.drawable.logo_221, logo(rivalry, R.id.college_schedule_team1_logo));
	}

	@Test
	public void scoresShowTheWeeksGamesAndShareOne() throws Exception {
		launch(new Intent());
		tab(R.id.scores);
		ListView scores = awaitPage(R.id.list_scores, R.id.scores_conf_name, "SouthEastern  (SEC)");
		// Football score rows show team abbreviations, so the row is found by the second team's
		// abbreviation.
		View game = row(scores, find(scores, R.id.team2, "CED"));
		assertEquals("STB", text(game, R.id.team1));
		// Joining the four quarters and the total with spaces compares a team's whole line in one
		// assertion.
		assertEquals("0 10 7 0 17", text(game, R.id.team1Q1) + " " + text(game, R.id.team1Q2) + " " + text(game, R.id.team1Q3)
				+ " " + text(game, R.id.team1Q4) + " " + text(game, R.id.team1score));
		assertEquals("14 7 0 3 24", text(game, R.id.team2Q1) + " " + text(game, R.id.team2Q2) + " " + text(game, R.id.team2Q3)
				+ " " + text(game, R.id.team2Q4) + " " + text(game, R.id.team2score));
		assertEquals("Final", text(game, R.id.phase));
		assertTrue(footer(scores, R.id.timezone_footer_text).startsWith("* All Times Displayed in "));

		// Tapping a row's click area shares that game through a chooser.
		game.findViewById(R.id.clickArea).performClick();
		Intent shared = nextShared();
		assertTrue(shared.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Stonebridge vs Cedar Ridge on "));
		// The shared text lists each team's score on its own line, followed by the game's phase.
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("STB : 17\nCED : 24\nFinal"));

		// Next and back step through the conferences, with Sun Belt after the SEC.
		tab(R.id.scores_next);
		awaitPage(R.id.list_scores, R.id.scores_conf_name, "Sun Belt");
		tab(R.id.scores_back);
		awaitPage(R.id.list_scores, R.id.scores_conf_name, "SouthEastern  (SEC)");
	}

	@Test
	public void gamesTodayListsTheDaysGamesOfEveryConference() throws Exception {
		launch(new Intent());
		tab(R.id.scores);
		awaitPage(R.id.list_scores, R.id.scores_conf_name, "SouthEastern  (SEC)");
		tab(R.id.scores_conf_name);
		// Index 0 of the scores conference picker is Games Today, which gathers every conference;
		// back is disabled there.
		pickFromList(0);
		ListView today = awaitPage(R.id.list_scores, R.id.scores_conf_name, "Games Today");
		assertFalse(activity.findViewById(R.id.scores_back).isEnabled());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < items(today); i++)
			shown.add(text(row(today, i), R.id.team1) + " at " + text(row(today, i), R.id.team2));
		// The expected list is computed from the bundled data file rather than written out,
		// because game times in it are relative to the moment the test runs.
		assertEquals(footballGamesToday(), shown);
	}

	/**
	 * The data file's football games of every conference that start from 5 AM of the app's day (EST) to 5 AM the next,
	 * on the feed's Eastern clock: "visitor at home" as the rows show the teams, in the order they start.
	 */
	private static List<String> footballGamesToday() throws Exception {
		Document data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(MainActivityTest.class.getResourceAsStream("/replacement/scores.xml"));
		Map<String, String> teams = new HashMap<String, String>();
		Map<LocalDateTime, String> games = new TreeMap<LocalDateTime, String>();
		// Truncating to minutes matches the minute resolution of the started offsets.
		LocalDateTime now = LocalDateTime.now(ZoneId.of("America/New_York")).truncatedTo(ChronoUnit.MINUTES);
		// The window runs from 5 AM today at a fixed UTC-5 offset to 5 AM the next day, so a game
		// at 2 AM falls in the previous day's list.
		LocalDateTime from = LocalDate.now(ZoneOffset.ofHours(-5)).atTime(5, 0);
		// The wildcard visits every element in document order, so a game's team lookups see only
		// the teams listed before it.
		NodeList nodes = data.getElementsByTagName("*");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			if (e.getTagName().equals("team"))
				teams.put(e.getAttribute("collegeId"), (e.getAttribute("rank") + " " + e.getAttribute("abbr")).trim());
			// Only games whose sport attribute is 1 count, the football games of the javadoc.
			if (!e.getTagName().equals("game") || !e.getAttribute("sport").equals("1"))
				continue;
			// A started attribute gives the minutes before now, so started 30 is thirty minutes
			// ago. Otherwise day is an offset from today plus a clock time, so day 1 with time
			// 19:30 is tomorrow at 19:30.
			LocalDateTime start = e.hasAttribute("started") ? now.minusMinutes(Integer.parseInt(e.getAttribute("started")))
					: now.toLocalDate().plusDays(Integer.parseInt(e.getAttribute("day"))).atTime(LocalTime.parse(e.getAttribute("time")));
			// The window is half-open: a game at exactly 5 AM today is included, and one at 5 AM
			// tomorrow is not.
			if (!start.isBefore(from) && start.isBefore(from.plusDays(1)))
				games.put(start, teams.get(e.getAttribute("visitor")) + " at " + teams.get(e.getAttribute("home")));
		}
		return new ArrayList<String>(games.values());
	}

	@Test
	public void basketballScoresShowHalves() throws Exception {
		// A game_type of "2" switches the app to basketball before launch, so rows show halves
		// instead of quarters.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.college.ClockPro", 0).edit().putString("game_type", "2").commit();
		launch(new Intent());
		tab(R.id.scores);
		ListView scores = awaitPage(R.id.list_scores, R.id.scores_conf_name, "SouthEastern  (SEC)");
		View game = row(scores, find(scores, R.id.team2, "20 Lakeport"));
		assertEquals("Stonebridge", text(game, R.id.team1));
		assertEquals("28 30 58", text(game, R.id.team1H1) + " " + text(game, R.id.team1H2) + " " + text(game, R.id.team1score));
		assertEquals("31 36 67", text(game, R.id.team2H1) + " " + text(game, R.id.team2H2) + " " + text(game, R.id.team2score));
		View overtime = row(scores, find(scores, R.id.team2, "Cedar Ridge"));
		// An overtime game fills each team's OT column, and its phase reads Final OT.
		assertEquals("6 8 Final OT", text(overtime, R.id.team1OT) + " " + text(overtime, R.id.team2OT) + " " + text(overtime, R.id.phase));
	}

	@Test
	public void tickerShowsLiveGamesWhenTheScoreCheckSaysGamesAreOn() throws Exception {
		// the device keeps the feed's time: the day's score-check file gives Eastern dates and hours
		TimeZone zone = TimeZone.getDefault();
		// The old default zone is saved and restored in the finally block, so later tests run with
		// the usual JVM zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			launch(new Intent());
			// Advancing the looper clock by a second lets work that the launch posted with a short
			// delay run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			await(() -> text(R.id.scrollText).contains("Otters"));
			assertTrue(text(R.id.scrollText).contains("Hawks"));
			// Checks that the live game shows its quarter.
			assertTrue(text(R.id.scrollText).contains("Q2)"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void tickerShowsHeadlinesOtherwiseAndRefreshesEveryMinute() throws Exception {
		// today's score-check file was fetched already and names no games now
		Calendar now = Calendar.getInstance();
		// Calendar's month is zero-based, hence the plus one, and no field is zero-padded.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.college.ClockPro", 0).edit().putString("fileStoreDate",
				now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH)).commit();
		launch(new Intent());
		awaitPage(R.id.list_news, R.id.news_conf_name, "SouthEastern  (SEC)");
		// Moving the clock past a minute lets the ticker's scheduled refresh run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		await(() -> text(R.id.scrollText).contains("Hawks name sophomore quarterback the starter"));
		assertFalse(text(R.id.scrollText).contains("Miners"));
	}

	@Test
	public void menuAndTheOptionsTabOpenTheSettings() throws Exception {
		launch(new Intent());
		// Both the MENU key and the options tab must start PreferencesActivity.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tab(R.id.options);
		Intent options = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), options.getComponent().getClassName());

		// The settings screen is built from the intent that was actually started.
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, options).setup().get();
		assertEquals("Select the sport you\u2019d like to follow\nCurrently: Football", settings.findPreference("game_type").getSummary().toString());
		Preference help = settings.findPreference("widgetHelp");
		// The click listeners are called directly, since the preferences are not clicked as views
		// here.
		help.getOnPreferenceClickListener().onPreferenceClick(help);
		assertEquals(DummyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		Preference share = settings.findPreference("share");
		share.getOnPreferenceClickListener().onPreferenceClick(share);
		// The share preference also wraps its intent in a chooser.
		Intent shared = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://market.android.com/search?q=pname:com.college.ClockPro", shared.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Check out College Live Clock on the Android Market", shared.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aWidgetTapOnAHeadlineOpensThatStoryAndItStays() throws Exception {
		// the widget's service fills the same headline cache in the app's process
		CollegeHeadlineCache.getInstance().updateHeadlines(1, "8");
		// The tab extra, together with an id, opens that story straight away instead of the pager.
		launch(new Intent().putExtra("tab", "headline").putExtra("id", "9003"));
		await(() -> "Bison kicker named special teams player of the week".equals(text(R.id.headline_title)));
		// Keeps idling for about a second after the story appears, so any later posted work that
		// would replace the page runs before the check that it stayed.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("Bison kicker named special teams player of the week", text(R.id.headline_title));
		// While a story is shown, the news tab stays selected.
		assertTrue(activity.findViewById(R.id.news).isSelected());
	}

	@Test
	public void launchExtrasOpenThePageTheyName() throws Exception {
		// This extra opens the schedule on Big Ten, week 3, as the next two checks confirm.
		launch(new Intent().putExtra("tab", "schedule_4%3"));
		awaitPage(R.id.list_schedules, R.id.schedule_conf_name, "Big Ten");
		assertEquals("Week 3", text(R.id.schedule_week_number));
		// A second launch replaces the activity field, so the helpers now read the new instance.
		launch(new Intent().putExtra("tab", "scores"));
		awaitPage(R.id.list_scores, R.id.scores_conf_name, "SouthEastern  (SEC)");
		assertTrue(activity.findViewById(R.id.scores).isSelected());
	}

	@Test
	public void ratingAndSharePromptsComeAfterTheirLaunchCounts() throws Exception {
		// Three days is 259,200,000 ms; the trailing 1000L makes the final multiplication long.
		long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
		Context app = RuntimeEnvironment.getApplication();
		// The stored launch counts and the start time three days back make both prompts due on
		// this launch, as the dialogs checked below show.
		app.getSharedPreferences("RatingPrompter", 0).edit().putLong("RPLaunchCount", 5).putLong("RPStartTime", threeDaysAgo).commit();
		app.getSharedPreferences("SharePrompter", 0).edit().putLong("RPLaunchCountSharePrompter", 2)
				.putLong("RPStartTimeSharePrompter", threeDaysAgo).commit();
		launch(new Intent());
		// The share prompt is the latest dialog, while the rating prompt, shown first, is read
		// from the start of the shown-dialog list.
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Share This App!", shadowOf(share).getTitle().toString());
		share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the button's posted handling run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(nextShared().getStringExtra(Intent.EXTRA_TEXT).endsWith("http://market.android.com/search?q=pname:com.college.ClockPro"));
		AlertDialog rate = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Rate This App", shadowOf(rate).getTitle().toString());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://market.android.com/search?q=pname:com.college.ClockPro", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void refreshedListsShowAllTheirRows() throws Exception {
		// the refreshes of the schedule, scores and news hand each adapter the cache's new list
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Two default games are enough, since only the counts are checked.
		ArrayList<CollegeGame> games = new ArrayList<CollegeGame>(Arrays.asList(new CollegeGame(), new CollegeGame()));
		FootballScoresAdapter football = new FootballScoresAdapter(host, R.layout.scores_row, new ArrayList<CollegeGame>());
		football.setItems(games);
		assertEquals(2, football.getCount());
		BasketballScoresAdapter basketball = new BasketballScoresAdapter(host, R.layout.scores_basketball_row, new ArrayList<CollegeGame>());
		basketball.setItems(games);
		assertEquals(2, basketball.getCount());
		CollegeScheduleAdapter schedule = new CollegeScheduleAdapter(host, R.layout.schedule_row, new ArrayList<CollegeSchedule>());
		schedule.setItems(new ArrayList<CollegeSchedule>(Arrays.asList(new CollegeSchedule())));
		assertEquals(1, schedule.getCount());
		HeadlinesAdapter news = new HeadlinesAdapter(host, R.layout.story_row, new ArrayList<CollegeHeadline>());
		// Unlike the other adapters, this setItems takes the activity, and the count is checked
		// only after the looper has idled.
		news.setItems(host, new ArrayList<CollegeHeadline>(Arrays.asList(new CollegeHeadline())));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, news.getCount());
	}

	@Test
	public void aDriveWithoutALastPlayShowsItsDownAndDistance() throws Exception {
		CollegeGame game = new CollegeGame();
		// An in-progress first down at the goal, with the home team in possession on its own
		// 3-yard line and no last play, must read "1st and Goal from RIV 3".
		game.status = "In-Progress";
		game.scoreQuarter = "1";
		game.scoreDown = "1";
		game.scoreDistance = "Goal";
		game.scorePossesionTeamId = "103";
		game.homeTeamId = game.yardLineAlign = "103";
		game.homeTeamAbbr = "RIV";
		game.yardLineValue = "3";
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The row is built with no parent view.
		View row = new FootballScoresAdapter(host, R.layout.scores_row, new ArrayList<CollegeGame>(Arrays.asList(game))).getView(0, null, null);
		assertEquals("1st and Goal from RIV 3", text(row, R.id.gameLeader1));
	}

	@Test
	public void turningTheDeviceWithoutAConnectionSaysSoAgain() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// recreate rebuilds the activity as a rotation would, and the no-connection dialog must
		// show again on the new instance.
		activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().recreate().get();
		assertEquals("Please check your internet connection first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void withoutAConnectionTheAppSaysSoAndEnds() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		launch(new Intent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please check your internet connection first.", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog ends the activity once the looper has run the click.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
