package com.college.Parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.CynoNix.CynoNix;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.CollegeCaches.CollegeGameCache;
import com.college.CollegeCaches.CollegeHeadlineCache;
import com.college.CollegeCaches.CollegeScheduleCache;
import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;
import com.college.Objects.CollegeSchedule;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServers;

/** The first commit's feed parsers and caches, run against the replacement scores feed (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class FeedParsersTest {

	@Before
	public void startServers() {
		ReplacementServers.start();
	}

	@Test
	public void theSeasonStartPutsTodayInTheFeedsCurrentWeek() {
		CollegeDataManager.getSeasonStart();
		assertEquals(5, CollegeDataManager.getFootballWeekNumber());
		assertEquals(7, CollegeDataManager.getBasketballWeekNumber());
		LocalDate today = LocalDate.now(ZoneId.of("America/New_York"));
		assertEquals("&afterDate=" + today.minusDays(2) + "&beforeDate=" + today.plusDays(5),
				CollegeDataManager.getScheduleWeekString(5, 1));
	}

	@Test
	public void aConferencesWeekHasItsGamesInProgressFinalAndUpcoming() {
		CollegeScheduleCache cache = CollegeScheduleCache.getInstance();
		cache.updateLeagueSchedule(1, 5, "8");
		Map<String, CollegeSchedule> games = new HashMap<String, CollegeSchedule>();
		for (CollegeSchedule game : cache.getLeagueShedules(1, 5, "8"))
			games.put(game.gameId, game);
		assertEquals(games.keySet().toString(), 5, games.size());
		CollegeSchedule live = games.get("F101");
		assertEquals("In-Progress", live.status);
		assertEquals("<small>12</small> <b>Riverside</b>", live.homeNameRankHtml);
		assertEquals("(3-0)", live.homeTeamRecord);
		CollegeSchedule done = games.get("F102");
		assertTrue(done.isFinal);
		assertEquals("24", done.scoreHomeTeam);
		assertEquals("17", done.scoreVisitingTeam);
		assertEquals("RF102", done.recapId);
		assertEquals("Pre-Game", games.get("F107").status);
		assertEquals("PF107", games.get("F107").previewId);
		assertTrue(games.get("F106").timeTBA);
	}

	@Test
	public void liveScoresOfTheWeekAndTheTicker() {
		CollegeGameCache cache = CollegeGameCache.getInstance();
		cache.updateWeekGames(1, "8");
		Map<String, CollegeGame> week = new HashMap<String, CollegeGame>();
		for (CollegeGame game : cache.getWeekGames(1, "8"))
			week.put(game.gameId, game);
		assertEquals(week.keySet().toString(), 5, week.size());
		assertEquals("Final", week.get("F102").status);
		assertEquals("24", week.get("F102").homePointTotal);
		assertEquals("14", week.get("F102").homePointQ1);

		cache.updateLiveGames(2, "10", "0");
		ArrayList<CollegeGame> live = cache.getLiveGameList();
		assertEquals("B201", live.get(0).gameId);
		assertEquals("B204", live.get(1).gameId);
		for (CollegeGame game : live.subList(0, 2)) {
			assertEquals("In-Progress", game.status);
			assertEquals(Integer.parseInt(game.homePointQ1) + Integer.parseInt(game.homePointQ2), Integer.parseInt(game.homePointTotal));
		}
	}

	@Test
	public void conferenceStoriesComeBackNewestFirstWithTheirPictures() throws Exception {
		CollegeHeadlineCache cache = CollegeHeadlineCache.getInstance();
		cache.updateHeadlines(1, "8");
		ArrayList<CollegeHeadline> stories = cache.getHeadlines(1, "8");
		assertEquals(25, stories.size());
		CollegeHeadline quarterback = null;
		for (int i = 0; i < stories.size(); i++) {
			if (stories.get(i).storyId.equals("9001"))
				quarterback = stories.get(i);
			assertTrue(i == 0 || stories.get(i - 1).publishTime.compareTo(stories.get(i).publishTime) >= 0);
		}
		assertEquals("Hawks name sophomore quarterback the starter", quarterback.title);
		assertTrue(quarterback.content.contains("\nTurner threw for 212 yards"));
		assertEquals("Riverside Herald", quarterback.sourceTitle);
		byte[] png = new CynoNix().getInputStream(quarterback.imageUrl).readAllBytes();
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

		ArrayList<CollegeHeadline> more = cache.getMoreHeadlines(1, "8");
		assertTrue(more.size() > 0);
		assertTrue(more.get(0).publishTime.compareTo(stories.get(24).publishTime) <= 0);
	}

	@Test
	public void aFinalGamesRecapTellsItsScore() {
		CollegeHeadline recap = new CollegeHeadlineParser().getCollegePreviewRecap(1, "RF102");
		assertEquals("Cedar Ridge Bison beat Stonebridge Rams 24-17", recap.title);
	}
}
