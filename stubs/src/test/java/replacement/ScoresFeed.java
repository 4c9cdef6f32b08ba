package replacement;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import replacement.ReplacementServers.Request;
import replacement.ReplacementServers.Response;

/**
 * Replacement for the scores feed (hosts feeds.scores-data.example, scores-api.example, files.scores-api.example).
 * Every answer is computed from the data file {@code replacement/scores.xml} and the request: seasons, a conference's
 * schedule, stories (written ones, and a preview or recap of each game), live scores, and the days and hours when
 * games are on. Dates in the data are days from today and
 * minutes before now (America/New_York), so the current week is always in season. A game's state follows the
 * clock: before its start it is Pre-Game, then In-Progress (quarters or halves of {@link #PERIOD_MINUTES} minutes),
 * then Final ("final overtime" when it has overtime points). A football game in progress has the down, distance,
 * yard line and side of the field, and the team with the ball, that the data file gives it.
 */
class ScoresFeed implements ReplacementServers.Handler {
	static final ZoneId ZONE = ZoneId.of("America/New_York");
	/** Real minutes a period lasts: football quarters, basketball halves. */
	static final int[] PERIOD_MINUTES = { 0, 45, 60 };
	static final int[] PERIODS = { 0, 4, 2 };
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Document data;
	private final Map<String, Element> teams = new HashMap<String, Element>();

	ScoresFeed(Document data) {
		this.data = data;
		for (Element t : ReplacementServers.elements(data, "team"))
			teams.put(t.getAttribute("collegeId"), t);
	}

	@Override
	public synchronized Response handle(Request req) throws Exception {
		String p = req.path;
		Matcher m;
		if (p.equals("/sports/seasons.xml"))
			return seasons();
		if ((m = match("/sports/(\\d)/conferences/([^/]+)/weeks/(\\w+)/schedule.xml", p)) != null)
			return weekSchedule(Integer.parseInt(m.group(1)), m.group(2), m.group(3));
		if ((m = match("/sports/(\\d)/conferences/([^/]+)/offset/(\\d+)/stories.xml", p)) != null)
			return storyList(Integer.parseInt(m.group(1)), m.group(2), Integer.parseInt(m.group(3)));
		if ((m = match("/sports/(\\d)/game-stories/([^/]+).xml", p)) != null)
			return gameStory(Integer.parseInt(m.group(1)), m.group(2));
		if (p.equals("/api/csf.scores.live"))
			return live(req);
		if (p.equals("/sports-schedules.xml"))
			return gameHours();
		if ((m = match("/images/([\\w-]+).png", p)) != null)
			for (Element img : ReplacementServers.elements(data, "image"))
				if (img.getAttribute("name").equals(m.group(1)))
					return ReplacementServers.png(ReplacementServers.intAttr(img, "width"),
							ReplacementServers.intAttr(img, "height"), img.getAttribute("color"));
		return null;
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	// ---- seasons ----

	static LocalDate today() {
		return LocalDate.now(ZONE);
	}

	private Element season(int sport) {
		for (Element s : ReplacementServers.elements(data, "season"))
			if (ReplacementServers.intAttr(s, "sportId") == sport)
				return s;
		throw new IllegalArgumentException("no season for sport " + sport);
	}

	LocalDate seasonStart(int sport) {
		return today().plusDays(ReplacementServers.intAttr(season(sport), "startDay"));
	}

	/** The last regular week's number; the week after it is the post season ("post"). */
	int regularWeeks(int sport) {
		return ReplacementServers.intAttr(season(sport), "weeks");
	}

	LocalDate postSeasonStart(int sport) {
		return seasonStart(sport).plusWeeks(regularWeeks(sport));
	}

	LocalDate postSeasonEnd(int sport) {
		return postSeasonStart(sport).plusDays(ReplacementServers.intAttr(season(sport), "postDays"));
	}

	private Response seasons() {
		StringBuilder sb = new StringBuilder("<seasons>");
		for (Element s : ReplacementServers.elements(data, "season")) {
			int sport = ReplacementServers.intAttr(s, "sportId");
			LocalDate start = seasonStart(sport);
			sb.append("<season sportId=\"").append(sport).append("\" sportName=\"").append(s.getAttribute("sportName"))
					.append("\" sportGender=\"").append(s.getAttribute("sportGender")).append("\" seasonName=\"")
					.append(start.getYear()).append("\" seasonStart=\"").append(DAY.format(start))
					.append("\" seasonEnd=\"").append(DAY.format(postSeasonStart(sport).minusDays(1)))
					.append("\" postSeasonStart=\"").append(DAY.format(postSeasonStart(sport)))
					.append("\" postSeasonEnd=\"").append(DAY.format(postSeasonEnd(sport))).append("\"/>");
		}
		return Response.xml(sb.append("</seasons>"));
	}

	// ---- games ----

	/** A game of the data file at this moment. */
	class Game {
		final Element e;
		final int sport;
		final Element home, visitor;
		final LocalDateTime start;
		final int[][] points = new int[2][];
		final long elapsed;

		Game(Element e, LocalDateTime now) {
			this.e = e;
			sport = ReplacementServers.intAttr(e, "sport");
			home = teams.get(e.getAttribute("home"));
			visitor = teams.get(e.getAttribute("visitor"));
			if (!e.getAttribute("started").isEmpty())
				start = now.truncatedTo(ChronoUnit.MINUTES).minusMinutes(ReplacementServers.intAttr(e, "started"));
			else
				start = LocalDateTime.of(today().plusDays(ReplacementServers.intAttr(e, "day")), LocalTime.parse(e.getAttribute("time")));
			String[] sides = e.getAttribute("points").split("\\|");
			for (int i = 0; i < 2; i++)
				points[i] = sides.length > i && !sides[i].isBlank() ? Arrays.stream(sides[i].trim().split("\\s+")).mapToInt(Integer::parseInt).toArray() : new int[0];
			elapsed = Duration.between(start, now).toMinutes();
		}

		String id() {
			return e.getAttribute("id");
		}

		boolean overtime() {
			return points[0].length > PERIODS[sport];
		}

		long length() {
			return (long) PERIOD_MINUTES[sport] * (PERIODS[sport] + (overtime() ? 1 : 0));
		}

		boolean started() {
			return elapsed >= 0;
		}

		boolean isFinal() {
			return elapsed >= length();
		}

		String status() {
			return !started() ? "Pre-Game" : isFinal() ? (overtime() ? "final overtime" : "Final") : "In-Progress";
		}

		/** The period being played (1-based; the first overtime is PERIODS+1). */
		int period() {
			return (int) Math.min(elapsed / PERIOD_MINUTES[sport] + 1, PERIODS[sport] + 1);
		}

		/** Points of one side (0 home, 1 visitor) in a period (1-based), as far as it has been played. */
		int points(int side, int period) {
			if (!started() || period > points[side].length || period > period())
				return 0;
			int full = points[side][period - 1];
			if (isFinal() || period < period())
				return full;
			return (int) (full * (elapsed % PERIOD_MINUTES[sport]) / PERIOD_MINUTES[sport]);
		}

		int total(int side) {
			int sum = 0;
			for (int p = 1; p <= points[side].length; p++)
				sum += points(side, p);
			return sum;
		}

		String conference(Element team) {
			return team.getAttribute(sport == 1 ? "football" : "basketball");
		}

		boolean inConference(String conf) {
			if (conf.equals("9999"))
				return rank(home).length() > 0 || rank(visitor).length() > 0;
			return conference(home).equals(conf) || conference(visitor).equals(conf);
		}

		String previewOrRecap() {
			return (isFinal() ? "R" : "P") + id();
		}
	}

	private static String rank(Element team) {
		return team.getAttribute("rank");
	}

	private static boolean involves(Game g, String collegeId) {
		return g.home.getAttribute("collegeId").equals(collegeId) || g.visitor.getAttribute("collegeId").equals(collegeId);
	}

	List<Game> games(int sport, java.util.function.Predicate<Game> filter) {
		LocalDateTime now = LocalDateTime.now(ZONE);
		List<Game> list = new ArrayList<Game>();
		for (Element e : ReplacementServers.elements(data, "game")) {
			Game g = new Game(e, now);
			if (g.sport == sport && filter.test(g))
				list.add(g);
		}
		list.sort(Comparator.comparing((Game g) -> g.start));
		return list;
	}

	/** Wins and losses of a team: its final games of the sport in the data. */
	private int[] record(int sport, String collegeId) {
		int[] wl = new int[2];
		for (Game g : games(sport, g -> g.isFinal() && involves(g, collegeId))) {
			boolean home = g.home.getAttribute("collegeId").equals(collegeId);
			int mine = g.total(home ? 0 : 1), theirs = g.total(home ? 1 : 0);
			wl[mine > theirs ? 0 : 1]++;
		}
		return wl;
	}

	// ---- schedules ----

	private Response weekSchedule(int sport, String conf, String week) {
		LocalDate from, to;
		if (week.equals("post")) {
			from = postSeasonStart(sport);
			to = postSeasonEnd(sport).plusDays(1);
		} else {
			from = seasonStart(sport).plusWeeks(Integer.parseInt(week) - 1);
			to = from.plusWeeks(1);
		}
		return schedule(games(sport, g -> g.inConference(conf) && !g.start.toLocalDate().isBefore(from)
				&& g.start.toLocalDate().isBefore(to)));
	}

	private Response schedule(List<Game> games) {
		StringBuilder sb = new StringBuilder("<schedule>");
		for (Game g : games) {
			sb.append("<game><id>").append(g.id()).append("</id><code>").append(g.id()).append("</code><season>")
					.append(seasonStart(g.sport).getYear()).append("</season><status>").append(g.status())
					.append("</status><media>").append(ReplacementServers.esc(g.e.getAttribute("media")))
					.append("</media><articleLink></articleLink><conferenceGame>")
					.append(g.conference(g.home).equals(g.conference(g.visitor)) ? "true" : "false")
					.append("</conferenceGame><week>")
					.append(ChronoUnit.WEEKS.between(seasonStart(g.sport), g.start.toLocalDate()) + 1).append("</week>")
					.append("<sport id=\"").append(g.sport).append("\" name=\"").append(season(g.sport).getAttribute("sportName"))
					.append("\" gender=\"M\"/>");
			scheduleTeam(sb, "homeTeam", g, g.home);
			scheduleTeam(sb, "visitingTeam", g, g.visitor);
			sb.append("<location city=\"").append(ReplacementServers.esc(g.home.getAttribute("city"))).append("\" state=\"")
					.append(g.home.getAttribute("state")).append("\"/><date year=\"").append(g.start.getYear())
					.append("\" month=\"").append(g.start.getMonthValue()).append("\" day=\"").append(g.start.getDayOfMonth())
					.append("\" dow=\"").append(g.start.getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.US))
					.append("\"/><time>").append(g.e.getAttribute("tba").equals("true") ? "" : g.start.toLocalTime() + ":00")
					.append("</time>");
			if (g.started())
				sb.append("<score homeTeam=\"").append(g.total(0)).append("\" visitingTeam=\"").append(g.total(1)).append("\"/>");
			sb.append("<event name=\"").append(ReplacementServers.esc(g.e.getAttribute("event"))).append("\"/>");
			sb.append(g.isFinal() ? "<recap>" : "<preview>").append(g.previewOrRecap()).append(g.isFinal() ? "</recap>" : "</preview>");
			sb.append("</game>");
		}
		return Response.xml(sb.append("</schedule>"));
	}

	private void scheduleTeam(StringBuilder sb, String tag, Game g, Element t) {
		int[] wl = record(g.sport, t.getAttribute("collegeId"));
		sb.append('<').append(tag).append(" id=\"").append(t.getAttribute("id")).append("\" name=\"")
				.append(ReplacementServers.esc(t.getAttribute("name"))).append("\" alias=\"").append(ReplacementServers.esc(t.getAttribute("nick")))
				.append("\" collegeId=\"").append(t.getAttribute("collegeId")).append("\" collegeAbbr=\"").append(t.getAttribute("abbr"))
				.append("\" rank=\"").append(rank(t)).append("\" wins=\"").append(wl[0]).append("\" losses=\"").append(wl[1])
				.append("\" ties=\"0\"/>");
	}

	// ---- live scores ----

	private Response live(Request req) {
		int sport = Integer.parseInt(req.param("sportId"));
		String conf = req.param("conferenceId"), primary = req.param("primaryConference"), status = req.param("status");
		List<String> divisions = req.param("divisionIds").isEmpty() ? null : Arrays.asList(req.param("divisionIds").split(","));
		LocalDateTime after = dateParam(req.param("afterDate")), before = dateParam(req.param("beforeDate"));
		List<Game> games = games(sport, g -> (conf.isEmpty() || g.inConference(conf))
				&& (status.isEmpty() || g.status().equalsIgnoreCase(status) || status.equalsIgnoreCase("Final") && g.isFinal())
				&& (divisions == null || divisions.contains(g.home.getAttribute("division")) || divisions.contains(g.visitor.getAttribute("division")))
				&& (after == null || !g.start.isBefore(after)) && (before == null || g.start.isBefore(before)));
		if (!primary.isEmpty())
			games.sort(Comparator.comparing((Game g) -> !g.inConference(primary)));
		if (!req.param("limit").isEmpty() && games.size() > Integer.parseInt(req.param("limit")))
			games = games.subList(0, Integer.parseInt(req.param("limit")));
		StringBuilder sb = new StringBuilder("<games>");
		for (Game g : games) {
			sb.append("<game id=\"").append(g.id()).append("\"><status>").append(g.status()).append("</status>");
			liveTeam(sb, "homeTeam", g.home);
			liveTeam(sb, "visitingTeam", g.visitor);
			sb.append("<datetime>").append(STAMP.format(g.start).replace(' ', 'T')).append("</datetime>");
			if (g.started()) {
				boolean playing = !g.isFinal();
				int period = g.period();
				long clock = playing ? (PERIOD_MINUTES[g.sport] - g.elapsed % PERIOD_MINUTES[g.sport]) * (g.sport == 1 ? 15 : 20) * 60 / PERIOD_MINUTES[g.sport] : 0;
				Element ball = teams.get(g.e.getAttribute("ball")), side = teams.get(g.e.getAttribute("side"));
				int yardLine = ReplacementServers.intAttr(g.e, "yardLine");
				sb.append("<score time=\"").append(playing ? String.format("%02d:%02d", clock / 60, clock % 60) : "Final")
						.append("\" quarter=\"").append(period).append("\" activeState=\"").append(playing)
						.append("\" segmentNumber=\"").append(period);
				if (playing && ball != null)
					sb.append("\" down=\"").append(g.e.getAttribute("down")).append("\" distance=\"").append(g.e.getAttribute("distance"))
							.append("\" yardsFromGoal=\"").append(ball == side ? 100 - yardLine : yardLine).append("\" yardLineValue=\"")
							.append(yardLine).append("\" yardLineAlign=\"").append(side.getAttribute("id")).append("\" possessionTeamId=\"")
							.append(ball.getAttribute("id"));
				sb.append("\">");
				liveScore(sb, "homeTeamScore", g, 0);
				liveScore(sb, "visitorTeamScore", g, 1);
				sb.append("</score>");
				if (playing && !g.e.getAttribute("play").isEmpty())
					sb.append("<last-play textual-description=\"").append(ReplacementServers.esc(g.e.getAttribute("play"))).append("\"/>");
			}
			sb.append("</game>");
		}
		return Response.xml(sb.append("</games>"));
	}

	/** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" (hour 24 = the next day's 0). */
	private static LocalDateTime dateParam(String v) {
		if (v.isEmpty())
			return null;
		if (v.length() == 10)
			return LocalDate.parse(v).atStartOfDay();
		LocalDate day = LocalDate.parse(v.substring(0, 10));
		String[] hms = v.substring(11).split(":");
		return day.atStartOfDay().plusHours(Integer.parseInt(hms[0])).plusMinutes(Integer.parseInt(hms[1]))
				.plusSeconds(Integer.parseInt(hms[2]));
	}

	private void liveTeam(StringBuilder sb, String tag, Element t) {
		sb.append('<').append(tag).append(" id=\"").append(t.getAttribute("id")).append("\" name=\"")
				.append(ReplacementServers.esc(t.getAttribute("name"))).append("\" nick=\"").append(ReplacementServers.esc(t.getAttribute("nick")))
				.append("\" collegeId=\"").append(t.getAttribute("collegeId")).append("\" collegeAbbr=\"").append(t.getAttribute("abbr"))
				.append("\" rank=\"").append(rank(t).isEmpty() ? "NONE" : rank(t)).append("\"/>");
	}

	private void liveScore(StringBuilder sb, String tag, Game g, int side) {
		sb.append('<').append(tag).append(" pointTotal=\"").append(g.total(side)).append('"');
		for (int p = 1; p <= 4; p++)
			sb.append(" pointQ").append(p).append("=\"").append(p <= PERIODS[g.sport] ? String.valueOf(g.points(side, p)) : "").append('"');
		sb.append(" pointOT=\"").append(g.points(side, PERIODS[g.sport] + 1)).append("\"/>");
	}

	// ---- the days and hours when games are on ----

	private Response gameHours() {
		StringBuilder sb = new StringBuilder("<schedules>");
		for (int sport = 1; sport <= 2; sport++) {
			sb.append("<schedule sportId=\"").append(sport).append("\">");
			Map<LocalDate, List<int[]>> days = new java.util.TreeMap<LocalDate, List<int[]>>();
			for (Game g : games(sport, g -> true)) {
				LocalDateTime end = g.start.plusMinutes(g.length());
				boolean pastMidnight = end.toLocalDate().isAfter(g.start.toLocalDate());
				days.computeIfAbsent(g.start.toLocalDate(), d -> new ArrayList<int[]>())
						.add(new int[] { g.start.getHour(), pastMidnight ? 23 : end.getHour() });
				if (pastMidnight)
					days.computeIfAbsent(end.toLocalDate(), d -> new ArrayList<int[]>()).add(new int[] { 0, end.getHour() });
			}
			for (Map.Entry<LocalDate, List<int[]>> day : days.entrySet()) {
				List<int[]> ranges = day.getValue();
				ranges.sort(Comparator.comparingInt(r -> r[0]));
				List<int[]> merged = new ArrayList<int[]>();
				for (int[] r : ranges) {
					int[] prev = merged.isEmpty() ? null : merged.get(merged.size() - 1);
					if (prev != null && (r[0] <= prev[1] + 1 || merged.size() == 2))
						prev[1] = Math.max(prev[1], r[1]);
					else
						merged.add(r);
				}
				sb.append("<day date=\"").append(DateTimeFormatter.ofPattern("MM/dd/yyyy").format(day.getKey())).append("\">");
				for (int[] r : merged)
					sb.append(String.format("<time>%02d:00-%02d:59</time>", r[0], r[1]));
				sb.append("</day>");
			}
			sb.append("</schedule>");
		}
		return Response.xml(sb.append("</schedules>"));
	}

	// ---- stories ----

	/** A story: written in the data file, or a game's preview or recap. */
	static class Story {
		String id, title, content, source, author, image;
		int sport;
		LocalDateTime published;
	}

	private List<Story> stories(int sport, String conf) {
		List<Story> list = new ArrayList<Story>();
		LocalDateTime now = LocalDateTime.now(ZONE);
		for (Element e : ReplacementServers.elements(data, "story")) {
			if (ReplacementServers.intAttr(e, "sport") != sport || !conf.equals(e.getAttribute("conf")))
				continue;
			Story s = new Story();
			s.id = e.getAttribute("id");
			s.sport = sport;
			s.title = e.getAttribute("title");
			s.content = e.getTextContent().trim().replaceAll("\\s*\n\\s*", "\n");
			s.source = e.getAttribute("source");
			s.author = e.getAttribute("author");
			s.image = e.getAttribute("image");
			s.published = now.minusMinutes(ReplacementServers.intAttr(e, "minutesAgo"));
			list.add(s);
		}
		for (Game g : games(sport, g -> g.inConference(conf)))
			list.add(gameStory(g));
		list.removeIf(s -> s.published.isAfter(now));
		list.sort(Comparator.comparing((Story s) -> s.published).reversed());
		return list;
	}

	/** The preview (before the end) or recap (after it) of a game, written from its teams and score. */
	private Story gameStory(Game g) {
		Story s = new Story();
		s.id = g.previewOrRecap();
		s.sport = g.sport;
		String home = g.home.getAttribute("name") + " " + g.home.getAttribute("nick");
		String visitor = g.visitor.getAttribute("name") + " " + g.visitor.getAttribute("nick");
		s.source = "College Live Wire";
		s.author = "Staff";
		s.image = "field";
		if (g.isFinal()) {
			boolean homeWon = g.total(0) > g.total(1);
			s.title = (homeWon ? home : visitor) + " beat " + (homeWon ? visitor : home) + " " + Math.max(g.total(0), g.total(1))
					+ "-" + Math.min(g.total(0), g.total(1));
			s.content = "The " + (homeWon ? home : visitor) + " won " + Math.max(g.total(0), g.total(1)) + "-"
					+ Math.min(g.total(0), g.total(1)) + " in " + g.home.getAttribute("city") + ".\n"
					+ (g.overtime() ? "It took overtime to settle it." : "The game was decided in regulation.");
			s.published = g.start.plusMinutes(g.length() + 30);
		} else {
			s.title = "Preview: " + visitor + " at " + home;
			s.content = "The " + visitor + " visit the " + home + " in " + g.home.getAttribute("city") + " on "
					+ g.start.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US) + ".\n"
					+ (g.e.getAttribute("media").isEmpty() ? "" : "The game is on " + g.e.getAttribute("media") + ".");
			s.published = g.start.minusDays(2);
		}
		return s;
	}

	private Response storyList(int sport, String conf, int offset) {
		List<Story> all = stories(sport, conf);
		return stories(all.subList(Math.min(offset, all.size()), Math.min(offset + 25, all.size())));
	}

	private Response gameStory(int sport, String id) {
		for (Game g : games(sport, g -> true))
			if (g.previewOrRecap().equals(id))
				return stories(java.util.Collections.singletonList(gameStory(g)));
		return stories(java.util.Collections.<Story>emptyList());
	}

	private Response stories(List<Story> stories) {
		StringBuilder sb = new StringBuilder("<stories>");
		for (Story s : stories) {
			String time = STAMP.format(s.published);
			sb.append("<story><id>").append(s.id).append("</id><published>true</published><addTime>").append(time)
					.append("</addTime><modificationTime>").append(time).append("</modificationTime><publishTime>").append(time)
					.append("</publishTime><title>").append(ReplacementServers.esc(s.title)).append("</title><content>")
					.append(ReplacementServers.esc(s.content)).append("</content><source title=\"").append(ReplacementServers.esc(s.source))
					.append("\" author=\"").append(ReplacementServers.esc(s.author))
					.append("\" url=\"http://feeds.scores-data.example/stories/").append(s.id).append(".html\" feedId=\"")
					.append(s.sport).append("\"/><images>");
			if (!s.image.isEmpty())
				sb.append("<image id=\"").append(s.image).append("\" url=\"http://feeds.scores-data.example/images/").append(s.image)
						.append(".png\" caption=\"").append(ReplacementServers.esc(s.title)).append("\"/>");
			sb.append("</images></story>");
		}
		return Response.xml(sb.append("</stories>"));
	}
}
