/*
 * Exercises CollegeDataManager's season and week helpers and the schedule, game and headline
 * caches after ReplacementServers.start(). Each cache is a singleton from getInstance, filled by
 * an update call and read back with the same arguments. Results are keyed or sorted by id, so
 * assertions do not depend on feed order. Season dates live in static fields of
 * CollegeDataManager, which two tests clear through reflection or swap by direct assignment.
 */
package com.college.Parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.CynoNix.HttpManager;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.CollegeCaches.CollegeGameCache;
import com.college.CollegeCaches.CollegeHeadlineCache;
import com.college.CollegeCaches.CollegeScheduleCache;
import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;
import com.college.Objects.CollegeSchedule;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServers;

/** The first commit's feed parsers and caches, run against the replacement scores feed (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class FeedParsersTest {

	@Test
	public void theDataFilesGamesAndStoriesComeBackThroughTheParsersAndCaches() {
		ReplacementServers.start();
		// Loads the season dates that the week number is computed from.
		CollegeDataManager.getSeasonStart();
		int week = CollegeDataManager.getFootballWeekNumber();
		CollegeScheduleCache schedules = CollegeScheduleCache.getInstance();
		// updateLeagueSchedule and getLeagueShedules must be given the same (1, week, "8") to read
		// back what was stored.
		schedules.updateLeagueSchedule(1, week, "8");
		Map<String, CollegeSchedule> games = new HashMap<String, CollegeSchedule>();
		for (CollegeSchedule game : schedules.getLeagueShedules(1, week, "8"))
			games.put(game.gameId, game);
		// A TreeSet sorts the ids, so the printed set does not depend on HashMap order.
		assertEquals("[F101, F102, F103, F106, F107]", new java.util.TreeSet<String>(games.keySet()).toString());
		// The field holds HTML: the rank in a small tag, the team name in bold.
		assertEquals("<small>12</small> <b>Riverside</b>", games.get("F101").homeNameRankHtml);
		assertEquals("ESPN2", games.get("F107").media);
		assertTrue(games.get("F106").timeTBA);

		CollegeGameCache scores = CollegeGameCache.getInstance();
		scores.updateWeekGames(1, "8");
		Map<String, CollegeGame> live = new HashMap<String, CollegeGame>();
		for (CollegeGame game : scores.getWeekGames(1, "8"))
			live.put(game.gameId, game);
		CollegeGame done = live.get("F102");
		// Home quarters first, then visitor quarters, joined by spaces around a bar.
		assertEquals("14 7 0 3 | 0 10 7 0", done.homePointQ1 + " " + done.homePointQ2 + " " + done.homePointQ3 + " " + done.homePointQ4
				+ " | " + done.visitorPointQ1 + " " + done.visitorPointQ2 + " " + done.visitorPointQ3 + " " + done.visitorPointQ4);

		CollegeHeadlineCache headlines = CollegeHeadlineCache.getInstance();
		headlines.updateHeadlines(1, "8");
		CollegeHeadline quarterback = null;
		// The scan keeps the last story whose id matches.
		for (CollegeHeadline story : headlines.getHeadlines(1, "8"))
			if (story.storyId.equals("9001"))
				quarterback = story;
		assertEquals("Hawks name sophomore quarterback the starter", quarterback.title);
		assertTrue(quarterback.content.contains("\nTurner threw for 212 yards"));
		assertEquals("Riverside Herald", quarterback.sourceTitle);
	}

	@Test
	public void theBasketballWeekLoadsTheSeasonsFirst() throws Exception {
		ReplacementServers.start();
		// as in a new process: no season loaded yet
		for (String name : new String[] { "footballSeasonStart", "basketballSeasonStart" }) {
			// The fields are private and static, so setAccessible is needed and set takes null as
			// its object.
			Field start = CollegeDataManager.class.getDeclaredField(name);
			start.setAccessible(true);
			start.set(null, null);
		}
		int week = CollegeDataManager.getBasketballWeekNumber();
		// A second call returns the same week as the first, so the first call loaded the season it
		// needed.
		assertEquals(CollegeDataManager.getBasketballWeekNumber(), week);
	}

	@Test
	public void weekQueriesFallBackToTheirRangesWithoutAPostSeasonEnd() {
		ReplacementServers.start();
		CollegeDataManager.getSeasonStart();
		// Saved so the finally block can restore it for later tests.
		Date end = CollegeDataManager.F_postSeasonEnd;
		// what a season whose postSeasonEnd does not parse leaves
		CollegeDataManager.F_postSeasonEnd = null;
		try {
			// With no post-season end, both queries fall back to the season's date range from the
			// fixture.
			assertEquals("&afterDate=2014-08-27&beforeDate=2014-12-08", CollegeDataManager.getScheduleWeekString(1, 1));
			assertEquals("&afterDate=2014-08-27&beforeDate=2014-12-08", CollegeDataManager.getTodayString(1));
		} finally {
			CollegeDataManager.F_postSeasonEnd = end;
		}
	}

	@Test
	public void aPictureThatCannotBeFetchedGivesNoDrawable() throws Exception {
		// An unreachable host yields null rather than an exception.
		assertNull(new HttpManager().getResizedDrawableFromUrl("http://pictures.unknown.example/a.jpg", 200 * 1024, 1000 * 1024));
	}
}
