/*
 * Fetches college game lists from the live scores API and turns the XML into CollegeGame objects.
 * Each public getter resets the shared mCollegeGames field, builds a URL from a Globals template,
 * opens it with HttpManager and passes the stream to the inherited parseInputStream. The
 * overridden parseDocument then appends games to that same field, which the getter returns. Any
 * caught exception replaces the list with null, and the connection is closed in every case.
 * Because all getters share one mutable field, one instance must not run two fetches at once.
 */
package com.college.Parsing;

import com.CynoNix.HttpManager;
import com.JalriZo.LogUtils;
import com.JalriZo.SmartDomParser;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.CollegeCaches.CollegeScheduleCache;
import com.college.Globals.Globals;
import com.college.Objects.CollegeGame;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CollegeGameParser extends SmartDomParser {

    private static final String CLASS_TAG = "CollegeGameParser";
    /**
     * Filled by parseDocument during a fetch and returned directly to the caller. Each getter
     * first replaces it with a fresh list, so games from an earlier call never leak into a new
     * result.
     */
    private ArrayList<CollegeGame> mCollegeGames = new ArrayList<CollegeGame>();

    /**
     * Returns the in-progress games for one sport and conference. The result is null if fetching
     * or parsing throws, and an empty list if the feed has no game elements.
     */
    public ArrayList<CollegeGame> getGamesInProgress(int sportId, String conferenceId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        // The URL is built before the try, so a null conferenceId throws NullPointerException from
        // replace straight to the caller instead of producing a null result.
        String url = Globals.GAMES_INPROGRESS_URL.replace("<SPORT_ID>", String.valueOf(sportId)).replace("<CONF_ID>", conferenceId);
        HttpManager urlConnection = new HttpManager();
        try {
            InputStream is = urlConnection.getInputStream(url);
            parseInputStream(is);
        }
        catch (Exception e) {
            // Null, not an empty list, marks failure and discards any games already parsed, so
            // callers must check for null before iterating.
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the games in progress.", e);
        }
        finally {
            // Closing in finally releases the connection whether the parse succeeded or threw.
            urlConnection.close();
        }
        return mCollegeGames;
    }

    /**
     * Fetches in-progress games by primary conference, capped at LIMIT. For example, sportId 1,
     * LIMIT 10 and CONFERENCE_ID "abc" yield
     * "...sportId=1&primaryConference=abc&status=In-Progress&sortBy=date&sortDirection=asc&limit=10".
     */
    public ArrayList<CollegeGame> getAllGamesInProgressSortedByConference(int sportId, int LIMIT, String CONFERENCE_ID) {
        mCollegeGames = new ArrayList<CollegeGame>();

        String url = Globals.GAMES_INPROGRESS_ALL_CONF_URL.replace("<SPORT_ID>", String.valueOf(sportId)).replace("<CONF_ID>", CONFERENCE_ID).replace("<LIMIT>", String.valueOf(LIMIT));

        HttpManager urlConnection = new HttpManager();
        try {
            InputStream is = urlConnection.getInputStream(url);
            parseInputStream(is);
        }
        catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the games in progress.", e);
        }
        finally {
            urlConnection.close();
        }
        return mCollegeGames;
    }

    public ArrayList<CollegeGame> getCollegeGamesForWeek(int sportId, int week, String conferenceId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        LogUtils.debug(CLASS_TAG, "week = " + week + " sportId = " + sportId);

        // The week's date filter is computed outside the try, so an exception from
        // getScheduleWeekString reaches the caller rather than turning into null.
        String dateQuery = CollegeDataManager.getScheduleWeekString(week, sportId);
        HttpManager urlConnection = new HttpManager();
        try {
            // Here the URL is built inside the try, so a null conferenceId is caught and the
            // method returns null instead of throwing.
            String url = Globals.GAMES_FOR_DATES_URL.replace("<SPORT_ID>", String.valueOf(sportId)).replace("<CONF_ID>",  conferenceId).replace("<DATE_QUERY>", dateQuery);
            InputStream is = urlConnection.getInputStream(url);
            parseInputStream(is);
        }
        catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the College Games.", e);
        }
        finally {
            urlConnection.close();
        }
        
        
        
        return mCollegeGames;
    }
    
    /**
     * Runs the same week fetch as getCollegeGamesForWeek but returns one game, picked from the
     * list by CollegeDataManager.findPrimaryTeamGame for primaryTeamId.
     */
    public CollegeGame getPrimaryTeamGame(int sportId, int week, String conferenceId, String primaryTeamId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        LogUtils.debug(CLASS_TAG, "week = " + week + " sportId = " + sportId);
        CollegeGame collegeGame = null;
        String dateQuery = CollegeDataManager.getScheduleWeekString(week, sportId);
        HttpManager urlConnection = new HttpManager();
        try {
            String url = Globals.GAMES_FOR_DATES_URL.replace("<SPORT_ID>", String.valueOf(sportId)).replace("<CONF_ID>",  conferenceId).replace("<DATE_QUERY>", dateQuery);
            InputStream is = urlConnection.getInputStream(url);
            parseInputStream(is);
        }
        catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the College Games.", e);
        }
        finally {
             urlConnection.close();
        }
        
        // After a failed fetch, mCollegeGames is null at this point, so the result depends on how
        // findPrimaryTeamGame treats a null list.
        collegeGame = CollegeDataManager.findPrimaryTeamGame(mCollegeGames, primaryTeamId);
        
        return collegeGame;
    }

    public ArrayList<CollegeGame> getGamesForToday(int sportId, String conferenceId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        // The date text for today comes from getTodayString and is computed before the try, so its
        // exceptions are not caught here.
        String dateQuery = CollegeDataManager.getTodayString(sportId);

        HttpManager urlConnection = new HttpManager();
        try {
            String url = Globals.GAMES_FOR_DATES_URL.replace("<SPORT_ID>", String.valueOf(sportId)).replace("<CONF_ID>", conferenceId).replace("<DATE_QUERY>", dateQuery);
            InputStream is = urlConnection.getInputStream(url);
            parseInputStream(is);
        }
        catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the games for date." + dateQuery, e);
        }
        finally {
            urlConnection.close();
        }
        return mCollegeGames;
    }

    /**
     * Fetches today's games for a sport across all conferences; this template has no conference or
     * division placeholder, so only the sport and date are substituted.
     */
    public ArrayList<CollegeGame> getGamesForTodayAllConference(int sportId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        String dateQuery = CollegeDataManager.getTodayString(sportId);

        HttpManager urlConnection = new HttpManager();
        try {
            String url = Globals.GAMES_FOR_DATES_ALL_CONF_URL.replace("<SPORT_ID>", String.valueOf(sportId)).replace("<DATE_QUERY>", dateQuery);
            InputStream is = urlConnection.getInputStream(url);
            parseInputStream(is);
        }
        catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the games for date." + dateQuery, e);
        }
        finally {
            urlConnection.close();
        }
        return mCollegeGames;
    }

    /**
     * Scoreboard variant: it takes its date text from getTodayStringScore and filters by division
     * through GAMES_TODAY_ALL_CONF_URL.
     */
    public ArrayList<CollegeGame> getGamesForTodayAllConferenceScore(int sportId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        String dateQuery = CollegeDataManager.getTodayStringScore(sportId);

        HttpManager urlConnection = new HttpManager();
        try {
            String url = "";
            // Football asks for divisions "1,2" and every other sport only "1". For example, a
            // football request ends "...&divisionIds=1,2&sortBy=date&sortDirection=asc".
            if (sportId == CollegeScheduleCache.FOOTBALL) {
                url = Globals.GAMES_TODAY_ALL_CONF_URL.replace("<SPORT_ID>", String.valueOf(sportId)).replace("<DATE_QUERY>", dateQuery).replace("<DIV_ID>", "1,2");
            }
            else {
                url = Globals.GAMES_TODAY_ALL_CONF_URL.replace("<SPORT_ID>", String.valueOf(sportId)).replace("<DATE_QUERY>", dateQuery).replace("<DIV_ID>", "1");
            }

            InputStream is = urlConnection.getInputStream(url);
            parseInputStream(is);
        }
        catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the games for date." + dateQuery, e);
        }
        finally {
            urlConnection.close();
        }
        return mCollegeGames;
    }

    /**
     * Returns completed games for one sport and conference, with the same null-on-failure rule as
     * the other getters.
     */
    public ArrayList<CollegeGame> getFinalGames(int sportId, String conferenceId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        String url = Globals.GAMES_FINAL_URL.replace("<SPORT_ID>", String.valueOf(sportId)).replace("<CONF_ID>", conferenceId);
        HttpManager urlConnection = new HttpManager();
        try {
            InputStream is = urlConnection.getInputStream(url);
            parseInputStream(is);
        }
        catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the games final games.", e);
        }
        finally {
            urlConnection.close();
        }
        return mCollegeGames;
    }

    @Override
    protected void parseDocument(Document doc) {
        // getElementsByTagName matches game elements at any depth, not only direct children of the
        // root.
        NodeList games = doc.getElementsByTagName("game");

        for (int i = 0; i < games.getLength(); i++) {
            Node game = games.item(i);

            // A new object per element keeps each list entry independent of the others.
            CollegeGame collegeGame = new CollegeGame();
            // <game id="91e7100f-c75e-4632-b7db-1b83e52e6e3c">
            collegeGame.gameId = getAttribute(game, "id");
            // <status>Final</status>
            collegeGame.status = getNodeInnerValue(getChildByTagName(game, "status"));

            // <homeTeam id="12d4236c-2f8c-4c6f-927c-f7b1d2e5caca"
            // name="New Mexico"
            // nick="Lobos"
            // collegeId="2180"
            // collegeAbbr="NM"
            // rank="NONE"
            // conferenceId="a14ca959-0e7f-4306-ab6a-480bcc931edf" />
            Node homeTeam = getChildByTagName(game, "homeTeam");
            // If there is no homeTeam element, all home team fields stay "".
            if (homeTeam != null) {
                collegeGame.homeTeamId = getAttribute(homeTeam, "id");
                collegeGame.homeTeamName = getAttribute(homeTeam, "name");
                collegeGame.homeTeamNick = getAttribute(homeTeam, "nick");
                collegeGame.homeTeamCollegeId = getAttribute(homeTeam, "collegeId");
                collegeGame.homeTeamAbbr = getAttribute(homeTeam, "collegeAbbr");
                // Ranks are filtered through checkRanking, so only values 1 to 25 survive and
                // everything else becomes "".
                collegeGame.homeTeamRank = checkRanking(getAttribute(homeTeam, "rank"));
            }

            // <visitingTeam id="988cda84-9e82-4ab0-8ffd-0d106441802c"
            // name="Air Force"
            // nick="Falcons"
            // collegeId="2006"
            // collegeAbbr="AF"
            // rank="NONE"
            // conferenceId="706c9d26-5e2f-4f3f-ab8d-f47f4681385b" />
            Node visitingTeam = getChildByTagName(game, "visitingTeam");
            if (visitingTeam != null) {
                collegeGame.visitingTeamId = getAttribute(visitingTeam, "id");
                collegeGame.visitingTeamName = getAttribute(visitingTeam, "name");
                collegeGame.visitingTeamNick = getAttribute(visitingTeam, "nick");
                collegeGame.visitingTeamCollegeId = getAttribute(visitingTeam, "collegeId");
                collegeGame.visitingTeamAbbr = getAttribute(visitingTeam, "collegeAbbr");
                collegeGame.visitingTeamRank = checkRanking(getAttribute(visitingTeam, "rank"));
            }

            // <datetime>2011-11-10T01:10:39.904Z</datetime>
            collegeGame.gameDateTime = getNodeInnerValue(getChildByTagName(game, "datetime"));
            // Swaps the date-time separator T for a space; the fractional seconds and trailing Z
            // are kept as they are.
            collegeGame.gameDateTime = collegeGame.gameDateTime.replace("T", " ");

            // ----------------------------------------
            // <score time="Final"
            // quarter="2"
            // yardsFromGoal="80"
            // down="3"
            // distance="7"
            // segmentNumber="0"
            // activeState="final">
            // ----------------------------------------
            Node score = getChildByTagName(game, "score");
            // Without a score element, every score, down, yard-line and point field stays "",
            // because the team score elements are only looked up inside it.
            if (score != null) {

                collegeGame.scoreTime = getAttribute(score, "time");
                collegeGame.scoreQuarter = getAttribute(score, "quarter");
                collegeGame.scoreYardsFromGoal = getAttribute(score, "yardsFromGoal");
                collegeGame.scoreDown = getAttribute(score, "down");
                collegeGame.scoreDistance = getAttribute(score, "distance");
                collegeGame.scoreSegmentNumber = getAttribute(score, "segmentNumber");
                // The feed attribute is possessionTeamId, while the field keeps the name
                // scorePossesionTeamId.
                collegeGame.scorePossesionTeamId = getAttribute(score, "possessionTeamId");
                collegeGame.scoreActiveState = getAttribute(score, "activeState");
                collegeGame.yardLineValue = getAttribute(score, "yardLineValue");
                collegeGame.yardLineAlign = getAttribute(score, "yardLineAlign");

                // ----------------------------------------
                // <homeTeamScore pointTotal="15"
                // pointQ1="10"
                // pointQ2="0"
                // pointQ3="5"
                // pointQ4="0"
                // pointOT="0" />
                // ----------------------------------------
                Node homeTeamScore = getChildByTagName(score, "homeTeamScore");
                // The point-by-period elements are children of score, not of game.
                if (homeTeamScore != null) {
                    collegeGame.homePointTotal = getAttribute(homeTeamScore, "pointTotal");
                    collegeGame.homePointQ1 = getAttribute(homeTeamScore, "pointQ1");
                    collegeGame.homePointQ2 = getAttribute(homeTeamScore, "pointQ2");
                    collegeGame.homePointQ3 = getAttribute(homeTeamScore, "pointQ3");
                    collegeGame.homePointQ4 = getAttribute(homeTeamScore, "pointQ4");
                    collegeGame.homePointOt = getAttribute(homeTeamScore, "pointOT");
                }

                // ----------------------------------------
                // <visitorTeamScore pointTotal="67"
                // pointQ1="21"
                // pointQ2="11"
                // pointQ3="2"
                // pointQ4="13"
                // pointOT="20" />
                // ----------------------------------------
                Node visitorTeamScore = getChildByTagName(score, "visitorTeamScore");
                if (visitorTeamScore != null) {
                    collegeGame.visitorPointTotal = getAttribute(visitorTeamScore, "pointTotal");
                    collegeGame.visitorPointQ1 = getAttribute(visitorTeamScore, "pointQ1");
                    collegeGame.visitorPointQ2 = getAttribute(visitorTeamScore, "pointQ2");
                    collegeGame.visitorPointQ3 = getAttribute(visitorTeamScore, "pointQ3");
                    collegeGame.visitorPointQ4 = getAttribute(visitorTeamScore, "pointQ4");
                    collegeGame.visitorPointOt = getAttribute(visitorTeamScore, "pointOT");
                }

            }

            // ----------------------------------------
            // <last-play
            // textual-description="Official signaled first down on the 47 yard line."
            // down="2"
            // distance="9"
            // segmentNumber="1"
            // time="">
            // ----------------------------------------
            Node lastPlay = getChildByTagName(game, "last-play");
            if (lastPlay != null) {
                // Only the textual description is kept; the down, distance and time on last-play
                // are ignored in favour of the ones on score.
                collegeGame.lastPlay = getAttribute(lastPlay, "textual-description");
            }

            // contains uses CollegeGame.equals, so the first game seen with a given gameId wins
            // and later duplicates are dropped. This is a linear scan, costing up to n²/2
            // comparisons for n games.
            if (!mCollegeGames.contains(collegeGame)) {
                mCollegeGames.add(collegeGame);
            }
        }
    }
    
    /**
     * Returns the input unchanged when it parses as an integer from 1 to 25, and "" otherwise. For
     * example, "7" gives "7" and "07" gives "07". "30" gives "", and null or "" gives "". "NONE"
     * or " 7" fails parseInt, leaving rankCheck at 0, so it also gives "".
     */
    private String checkRanking(String rank) {
        String ranking = "";
        if (rank != null && rank.length() != 0) {
            int rankCheck = 0;
            try {
                rankCheck = Integer.parseInt(rank);
            }
            catch (Exception e) {
                // a non-numeric rank (e.g. "NONE") counts as unranked
            }
            // The default of 0 doubles as the unranked marker, so a rank of "0" and an unparsable
            // rank are treated the same.
            if (rankCheck > 0 && rankCheck < 26) {
                ranking = rank;
            }
        }
        return ranking;
    }

}
