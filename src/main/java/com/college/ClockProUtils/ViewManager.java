/*
 * Fills the panels of a home-screen widget's RemoteViews: a single-game scoreboard with per-period
 * scores, an eight-cell score grid, a news headline tray, and the digital or flip clock faces. The
 * three tray panels (news, score grid, single score) sit on the expanded clock face, and each
 * setter shows its own panel and hides the other two; removeTickerTray hides all three and brings
 * back the contracted face. Game phase, clock and headline text come from CollegeDataManager,
 * while the two lookup methods at the end map time digits and college ids to drawable resource
 * ids. No state is kept between calls, so each call pushes every text it shows, blanks included.
 */
package com.college.ClockProUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.college.ClockPro.R;
import com.college.CollegeCaches.CollegeScheduleCache;
import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ViewManager
{
	private static final String CLASS_LOG_TAG = ViewManager.class.getSimpleName();

	/**
	 * Draws one game into the single-score panel and does nothing if the game or view is null;
	 * context is needed only for the logo lookup, and clickableControls decides whether the left
	 * and right arrows are shown.
	 */
	public static void setSingleGameView(Context context, RemoteViews view, int selectedSportId, CollegeGame singleGame, boolean clickableControls)
	{
		if ((singleGame == null) || (view == null))
			return;

		//set visibility
		view.setViewVisibility(R.id.clockface_expanded, View.VISIBLE);
		view.setViewVisibility(R.id.clockface_contracted, View.INVISIBLE);
		view.setViewVisibility(R.id.newsContainer, View.GONE);
		view.setViewVisibility(R.id.scoresContainer, View.GONE);
		view.setViewVisibility(R.id.singleScoreContainer, View.VISIBLE);

		// Only football keeps the third and fourth period columns; for any other sport those cells
		// and the s3 and s4 views are set to GONE, so the row collapses to periods one and two
		// plus the overtime column.
		if (selectedSportId == CollegeScheduleCache.FOOTBALL)
		{
			view.setViewVisibility(R.id.r1s3, View.VISIBLE);
			view.setViewVisibility(R.id.r1s4, View.VISIBLE);
			view.setViewVisibility(R.id.r2s3, View.VISIBLE);
			view.setViewVisibility(R.id.r2s4, View.VISIBLE);
			view.setViewVisibility(R.id.s3, View.VISIBLE);
			view.setViewVisibility(R.id.s4, View.VISIBLE);
		}
		else
		{
			view.setViewVisibility(R.id.r1s3, View.GONE);
			view.setViewVisibility(R.id.r1s4, View.GONE);
			view.setViewVisibility(R.id.r2s3, View.GONE);
			view.setViewVisibility(R.id.r2s4, View.GONE);
			view.setViewVisibility(R.id.s3, View.GONE);
			view.setViewVisibility(R.id.s4, View.GONE);
		}

		//set texts
		view.setTextViewText(R.id.singleTeam2Name, singleGame.homeTeamAbbr);
		view.setTextViewText(R.id.singleTeam1Name, singleGame.visitingTeamAbbr);
		view.setTextViewText(R.id.singleTeam2Score, singleGame.homePointTotal);
		view.setTextViewText(R.id.singleTeam1Score, singleGame.visitorPointTotal);
		view.setTextViewText(R.id.singleTeam2Name2, singleGame.homeTeamNick);
		view.setTextViewText(R.id.singleTeam1Name2, singleGame.visitingTeamNick);

		// While the game counts as in progress, the title line shows the phase and the score line
		// shows the game clock; otherwise the title is blanked and the phase text moves down to
		// the score line.
		if (CollegeDataManager.isGameInProgressNoHalftime(singleGame))
		{
			view.setTextViewText(R.id.singleTeamTitle, CollegeDataManager.getGamePhaseTextSingleView(singleGame));
			view.setTextViewText(R.id.singleTeamScore, CollegeDataManager.getSingleGameTimeText(singleGame));
		}
		else
		{
			view.setTextViewText(R.id.singleTeamTitle, "");
			view.setTextViewText(R.id.singleTeamScore, CollegeDataManager.getGamePhaseTextSingleView(singleGame));
		}

		//get score phase/numbers	
		int phaseType = CollegeDataManager.calculateGamePhaseType(singleGame);

		switch (phaseType)
		{
		case CollegeDataManager.PHASE_QUARTER_1:
		{
			setSingleGameScores(view, singleGame.visitorPointQ1, singleGame.homePointQ1, "", "", "", "", "", "", "", "");
		}
		break;
		case CollegeDataManager.PHASE_QUARTER_2:
		// Halftime uses the same two-period fill as the second quarter.
		case CollegeDataManager.PHASE_HALFTIME:
		{
			setSingleGameScores(view, singleGame.visitorPointQ1, singleGame.homePointQ1, singleGame.visitorPointQ2, singleGame.homePointQ2, "", "", "", "", "", "");
		}
		break;
		case CollegeDataManager.PHASE_QUARTER_3:
		{
			setSingleGameScores(view, singleGame.visitorPointQ1, singleGame.homePointQ1, singleGame.visitorPointQ2, singleGame.homePointQ2, singleGame.visitorPointQ3, singleGame.homePointQ3, "", "",
					"", "");
		}
		break;
		case CollegeDataManager.PHASE_QUARTER_4:
		case CollegeDataManager.PHASE_FINAL:
		{
			setSingleGameScores(view, singleGame.visitorPointQ1, singleGame.homePointQ1, singleGame.visitorPointQ2, singleGame.homePointQ2, singleGame.visitorPointQ3, singleGame.homePointQ3,
					singleGame.visitorPointQ4, singleGame.homePointQ4, "", "");
		}
		break;
		case CollegeDataManager.PHASE_OVERTIME_1:
		case CollegeDataManager.PHASE_OVERTIME_2:
		case CollegeDataManager.PHASE_OVERTIME_3:
		case CollegeDataManager.PHASE_OVERTIME_4:
		case CollegeDataManager.PHASE_OVERTIME_5:
		case CollegeDataManager.PHASE_OVERTIME_6:
		case CollegeDataManager.PHASE_OVERTIME_7:
		case CollegeDataManager.PHASE_FINAL_OVERTIME:
		// A delayed game is grouped with the overtime phases, so all five columns, overtime
		// included, are filled.
		case CollegeDataManager.PHASE_DELAYED:
		{

			setSingleGameScores(view, singleGame.visitorPointQ1, singleGame.homePointQ1, singleGame.visitorPointQ2, singleGame.homePointQ2, singleGame.visitorPointQ3, singleGame.homePointQ3,
					singleGame.visitorPointQ4, singleGame.homePointQ4, singleGame.visitorPointOt, singleGame.homePointOt);
		}
		break;
		// Any other phase value clears all ten score cells.
		default:
		{
			setSingleGameScores(view, "", "", "", "", "", "", "", "", "", "");
		}
		}

		//show posession if game is in progress
		String visitingTeamId = singleGame.visitingTeamId;
		String homeTeamId = singleGame.homeTeamId;
		String posessionTeamId = singleGame.scorePossesionTeamId;

		// The possession marker needs both an in-progress game and a non-empty possession id; the
		// id is compared case-insensitively with each team id.
		if (CollegeDataManager.isGameInProgressNoHalftime(singleGame) && (posessionTeamId.length() > 0))
		{
			if (posessionTeamId.equalsIgnoreCase(visitingTeamId))
			{
				view.setViewVisibility(R.id.singleTeam1Posession, View.VISIBLE);
				view.setViewVisibility(R.id.singleTeam2Posession, View.INVISIBLE);
			}
			else
			if (posessionTeamId.equalsIgnoreCase(homeTeamId))
			{
				view.setViewVisibility(R.id.singleTeam2Posession, View.VISIBLE);
				view.setViewVisibility(R.id.singleTeam1Posession, View.INVISIBLE);
			}
			else
			{
				view.setViewVisibility(R.id.singleTeam2Posession, View.INVISIBLE);
				view.setViewVisibility(R.id.singleTeam1Posession, View.INVISIBLE);
			}
		}
		else
		{
			view.setViewVisibility(R.id.singleTeam2Posession, View.INVISIBLE);
			view.setViewVisibility(R.id.singleTeam1Posession, View.INVISIBLE);
		}

		String visitingTeamCollegeId = singleGame.visitingTeamCollegeId;
		String homeTeamCollegeId = singleGame.homeTeamCollegeId;

		// Logos are resolved from the college ids, with the default logo for ids that have no
		// drawable.
		view.setImageViewResource(R.id.singleTeam1Image, getImageResForLogo(context, visitingTeamCollegeId));
		view.setImageViewResource(R.id.singleTeam2Image, getImageResForLogo(context, homeTeamCollegeId));

		setSingleGameArrowsEnabled(view, clickableControls);
	}

	/**
	 * GONE rather than INVISIBLE, so hidden arrows take no layout space.
	 */
	private static void setSingleGameArrowsEnabled(RemoteViews view, boolean shouldEnable)
	{
		if (shouldEnable)
		{
			view.setViewVisibility(R.id.singlescore_button_right, View.VISIBLE);
			view.setViewVisibility(R.id.singlescore_button_left, View.VISIBLE);
		}
		else
		{
			view.setViewVisibility(R.id.singlescore_button_right, View.GONE);
			view.setViewVisibility(R.id.singlescore_button_left, View.GONE);
		}
	}

	/**
	 * Arguments alternate visitor and home per period, while the ids are written row by row: the
	 * r1 row is the visitor, the r2 row the home team, columns one to four are periods and column
	 * five is overtime.
	 */
	private static void setSingleGameScores(RemoteViews view, String visitorQ1, String homeQ1, String visitorQ2, String homeQ2, String visitorQ3, String homeQ3,
			String visitorQ4, String homeQ4, String visitorOt, String homeOt)
	{
		view.setTextViewText(R.id.r1s1, visitorQ1);
		view.setTextViewText(R.id.r1s2, visitorQ2);
		view.setTextViewText(R.id.r1s3, visitorQ3);
		view.setTextViewText(R.id.r1s4, visitorQ4);
		view.setTextViewText(R.id.r1s5, visitorOt);
		view.setTextViewText(R.id.r2s1, homeQ1);
		view.setTextViewText(R.id.r2s2, homeQ2);
		view.setTextViewText(R.id.r2s3, homeQ3);
		view.setTextViewText(R.id.r2s4, homeQ4);
		view.setTextViewText(R.id.r2s5, homeOt);
	}

	/**
	 * fills the eight-game score grid
	 * 
	 * @param view
	 * @param gameList
	 */
	public static void setEightGameView(RemoteViews view, ArrayList<CollegeGame> gameList)
	{
		// Returns without touching the widget when the list or view is null.
		if ((gameList == null) || (view == null))
			return;

		//set visibility
		view.setViewVisibility(R.id.clockface_expanded, View.VISIBLE);
		view.setViewVisibility(R.id.clockface_contracted, View.INVISIBLE);
		view.setViewVisibility(R.id.newsContainer, View.GONE);
		view.setViewVisibility(R.id.scoresContainer, View.VISIBLE);
		view.setViewVisibility(R.id.singleScoreContainer, View.GONE);

		// Exactly eight cells are always visited, and each is cleared before it is filled, so a
		// short list leaves the remaining cells blank and games past the eighth are ignored.
		// Example: a list of three games fills cells 1 to 3 and blanks cells 4 to 8.
		for (int i = 0; i < 8; i++)
		{
			//clear
			setEightGameScores(view, i + 1, "", "", "", "", "");

			if (i < gameList.size())
			{
				CollegeGame game = gameList.get(i);

				// The grid shows team nicknames, not the abbreviations the variable names suggest.
				String cell_homeTeamAbbr = game.homeTeamNick;
				String cell_visitingTeamAbbr = game.visitingTeamNick;

				//show if posession
				String visitingTeamId = game.visitingTeamId;
				String homeTeamId = game.homeTeamId;
				String posessionTeamId = game.scorePossesionTeamId;

				if (CollegeDataManager.isGameInProgressNoHalftime(game) && (posessionTeamId.length() > 0))
				{
					if (posessionTeamId.equalsIgnoreCase(visitingTeamId))
					{
						// Possession is marked by appending a space and a bullet character to the
						// team name; when neither id matches, nothing is appended.
						cell_visitingTeamAbbr += " \u2022";
					}
					else
					if (posessionTeamId.equalsIgnoreCase(homeTeamId))
					{
						cell_homeTeamAbbr += " \u2022";
					}
				}

				// score1 and team1 are the visitor, score2 and team2 the home team; the title cell
				// gets the short phase text.
				setEightGameScores(view, i + 1, game.visitorPointTotal, game.homePointTotal, cell_visitingTeamAbbr, cell_homeTeamAbbr,
						CollegeDataManager.getGamePhaseTextShort(game));

			}
		}

	}

	/**
	 * Maps a 1-based cell index to that cell's five view ids; setEightGameView passes i + 1, so
	 * index runs from 1 to 8.
	 */
	private static void setEightGameScores(RemoteViews view, int index, String score1, String score2, String team1, String team2, String title)
	{
		switch (index)
		{
		case 1:
		{
			view.setTextViewText(R.id.cell1_score1, score1);
			view.setTextViewText(R.id.cell1_score2, score2);
			view.setTextViewText(R.id.cell1_team1, team1);
			view.setTextViewText(R.id.cell1_team2, team2);
			view.setTextViewText(R.id.cell1_title, title);
		}
			break;
		case 2:
		{
			view.setTextViewText(R.id.cell2_score1, score1);
			view.setTextViewText(R.id.cell2_score2, score2);
			view.setTextViewText(R.id.cell2_team1, team1);
			view.setTextViewText(R.id.cell2_team2, team2);
			view.setTextViewText(R.id.cell2_title, title);
		}
			break;
		case 3:
		{
			view.setTextViewText(R.id.cell3_score1, score1);
			view.setTextViewText(R.id.cell3_score2, score2);
			view.setTextViewText(R.id.cell3_team1, team1);
			view.setTextViewText(R.id.cell3_team2, team2);
			view.setTextViewText(R.id.cell3_title, title);
		}
			break;
		case 4:
		{
			view.setTextViewText(R.id.cell4_score1, score1);
			view.setTextViewText(R.id.cell4_score2, score2);
			view.setTextViewText(R.id.cell4_team1, team1);
			view.setTextViewText(R.id.cell4_team2, team2);
			view.setTextViewText(R.id.cell4_title, title);
		}
			break;
		case 5:
		{
			view.setTextViewText(R.id.cell5_score1, score1);
			view.setTextViewText(R.id.cell5_score2, score2);
			view.setTextViewText(R.id.cell5_team1, team1);
			view.setTextViewText(R.id.cell5_team2, team2);
			view.setTextViewText(R.id.cell5_title, title);
		}
			break;
		case 6:
		{
			view.setTextViewText(R.id.cell6_score1, score1);
			view.setTextViewText(R.id.cell6_score2, score2);
			view.setTextViewText(R.id.cell6_team1, team1);
			view.setTextViewText(R.id.cell6_team2, team2);
			view.setTextViewText(R.id.cell6_title, title);
		}
			break;
		case 7:
		{
			view.setTextViewText(R.id.cell7_score1, score1);
			view.setTextViewText(R.id.cell7_score2, score2);
			view.setTextViewText(R.id.cell7_team1, team1);
			view.setTextViewText(R.id.cell7_team2, team2);
			view.setTextViewText(R.id.cell7_title, title);
		}
			break;
		case 8:
		{
			view.setTextViewText(R.id.cell8_score1, score1);
			view.setTextViewText(R.id.cell8_score2, score2);
			view.setTextViewText(R.id.cell8_team1, team1);
			view.setTextViewText(R.id.cell8_team2, team2);
			view.setTextViewText(R.id.cell8_title, title);
		}
			break;
		default:
		{
			view.setTextViewText(R.id.cell1_score1, "");
			view.setTextViewText(R.id.cell1_score2, "");
			view.setTextViewText(R.id.cell1_team1, "");
			view.setTextViewText(R.id.cell1_team2, "");
			view.setTextViewText(R.id.cell1_title, "");
		}
			break;
		}
	}

	/**
	 * updates time for Digital Clock widget
	 * 
	 * @param remoteView
	 * @param use24h
	 */
	public static void updateDigitalTime(RemoteViews remoteView, boolean use24h)
	{

		// The date line is upper-cased before display; the "aaa" pattern gives the AM/PM marker
		// used as a separate label.
		SimpleDateFormat smf_scoreboard1 = new SimpleDateFormat("EEE ,   MMM d ,  yyyy");
		SimpleDateFormat smf_scoreboard2 = new SimpleDateFormat("aaa");
		// Both hour patterns are zero-padded, so the result is always four characters and
		// charAt(0) to charAt(3) are in range. Example: 9:05 PM gives "0905" in 12-hour mode,
		// where the leading zero is blanked to show " 905", and "2105" in 24-hour mode.
		SimpleDateFormat smf1 = new SimpleDateFormat("hhmm");
		SimpleDateFormat smf2 = new SimpleDateFormat("HHmm");

		Date current_date = new Date();

		remoteView.setViewVisibility(R.id.board_holder, View.VISIBLE);

		remoteView.setTextViewText(R.id.date1, smf_scoreboard1.format(current_date).toUpperCase());

		String rtime = "";

		if (use24h)
		{
			rtime = smf2.format(current_date);
			// In 24-hour mode the AM/PM label is cleared and the first hour digit keeps its zero,
			// as hideZero is false.
			remoteView.setTextViewText(R.id.date2, "");
			remoteView.setImageViewResource(R.id.h1, getImageResForTime(rtime.charAt(0), false));
		}
		else
		{
			rtime = smf1.format(current_date);
			remoteView.setTextViewText(R.id.date2, smf_scoreboard2.format(current_date));
			remoteView.setImageViewResource(R.id.h1, getImageResForTime(rtime.charAt(0), true));
		}

		remoteView.setImageViewResource(R.id.h2, getImageResForTime(rtime.charAt(1), false));
		remoteView.setImageViewResource(R.id.m1, getImageResForTime(rtime.charAt(2), false));
		remoteView.setImageViewResource(R.id.m2, getImageResForTime(rtime.charAt(3), false));
	}

	/**
	 * updates time for flippy clock widget
	 * 
	 * @param remoteView
	 * @param use24h
	 */
	public static void updateFlipTime(RemoteViews remoteView, boolean use24h)
	{
		SimpleDateFormat smf_scoreboard1 = new SimpleDateFormat("EEE ,   MMM d ,  yyyy");
		SimpleDateFormat smf_scoreboard2 = new SimpleDateFormat("aaa");
		// In 12-hour mode the hour is unpadded, so nine o'clock shows "9", while the 24-hour
		// pattern gives "09"; minutes are always two digits.
		SimpleDateFormat smf1 = new SimpleDateFormat("h");
		SimpleDateFormat smf24 = new SimpleDateFormat("HH");
		SimpleDateFormat smf2 = new SimpleDateFormat("mm");

		Date current_date = new Date();
		remoteView.setViewVisibility(R.id.flip_holder, View.VISIBLE);
		// Sets date2 to black on every call, overriding any colour setBackgroundDrawables applied
		// to it earlier.
		remoteView.setTextColor(R.id.date2, Color.BLACK);

		if (use24h)
		{
			remoteView.setTextViewText(R.id.hh, smf24.format(current_date));
			remoteView.setTextViewText(R.id.date2, "");
		}
		else
		{
			remoteView.setTextViewText(R.id.hh, smf1.format(current_date));
			remoteView.setTextViewText(R.id.date2, smf_scoreboard2.format(current_date));
		}

		remoteView.setTextViewText(R.id.date1, smf_scoreboard1.format(current_date).toUpperCase());
		remoteView.setTextViewText(R.id.mm, smf2.format(current_date));
	}

	/**
	 * shows the news headline tray
	 * 
	 * @param remoteView
	 * @param latestHead
	 */
	public static void setNewsView(RemoteViews remoteView, CollegeHeadline latestHead)
	{
		remoteView.setViewVisibility(R.id.clockface_expanded, View.VISIBLE);
		remoteView.setViewVisibility(R.id.clockface_contracted, View.INVISIBLE);
		remoteView.setViewVisibility(R.id.newsContainer, View.VISIBLE);
		remoteView.setViewVisibility(R.id.scoresContainer, View.GONE);
		remoteView.setViewVisibility(R.id.singleScoreContainer, View.GONE);

		// Only the "&#39;" entity is turned back into an apostrophe; other entities in the title
		// and the content are shown as received.
		remoteView.setTextViewText(R.id.newsTitle, latestHead.title.replace("&#39;", "'"));
		remoteView.setTextViewText(R.id.newsSubtitle, latestHead.content);
		remoteView.setTextViewText(R.id.newsDate, CollegeDataManager.getHeadlineTime(latestHead));
	}

	/**
	 * hides the ticker tray and shows the contracted clock face
	 * 
	 * @param remoteView
	 */
	public static void removeTickerTray(RemoteViews remoteView)
	{
		// Reverse of the panel setters: the contracted face is shown and all three tray panels are
		// removed from layout.
		remoteView.setViewVisibility(R.id.clockface_expanded, View.INVISIBLE);
		remoteView.setViewVisibility(R.id.clockface_contracted, View.VISIBLE);
		remoteView.setViewVisibility(R.id.newsContainer, View.GONE);
		remoteView.setViewVisibility(R.id.scoresContainer, View.GONE);
		remoteView.setViewVisibility(R.id.singleScoreContainer, View.GONE);
	}

	/**
	 * isPrimary picks the "a" or "b" drawable set for both clock faces together and the matching
	 * text colour for the two date lines.
	 */
	public static void setBackgroundDrawables(Context context, RemoteViews remoteView, boolean isPrimary)
	{
		if (isPrimary)
		{
			//set 4x2
			remoteView.setImageViewResource(R.id.clockface_contracted, R.drawable.clockface_4x2_a);
			remoteView.setImageViewResource(R.id.clockface_expanded, R.drawable.clockface_4x2_a_exp);
			remoteView.setTextColor(R.id.date1, context.getResources().getColor(R.color.clock_a_text_color));
			remoteView.setTextColor(R.id.date2, context.getResources().getColor(R.color.clock_a_text_color));
		}
		else
		{
			//set 4x2
			remoteView.setImageViewResource(R.id.clockface_contracted, R.drawable.clockface_4x2_b);
			remoteView.setImageViewResource(R.id.clockface_expanded, R.drawable.clockface_4x2_b_exp);
			remoteView.setTextColor(R.id.date1, context.getResources().getColor(R.color.clock_b_text_color));
			remoteView.setTextColor(R.id.date2, context.getResources().getColor(R.color.clock_b_text_color));
		}
	}

	/**
	 * maps a time digit to its drawable; a leading zero is blanked when hideZero is set
	 * 
	 * @param _num
	 * @param hideZero
	 */
	public static int getImageResForTime(char _num, boolean hideZero)
	{
		// Digits map to num_0 to num_9; hideZero only changes the result for '0'.
		int imgRes = R.drawable.num_0;
		String nr = _num + "";

		nr = nr.toLowerCase();

		// The hideZero test runs first so a '0' becomes blank; without hideZero, the '0' branch
		// further down returns num_0.
		if (hideZero && nr.equals("0"))
			return R.drawable.num_nil;
		else
		if (nr.equals("1"))
			return R.drawable.num_1;
		else
		if (nr.equals("2"))
			return R.drawable.num_2;
		else
		if (nr.equals("3"))
			return R.drawable.num_3;
		else
		if (nr.equals("4"))
			return R.drawable.num_4;
		else
		if (nr.equals("5"))
			return R.drawable.num_5;
		else
		if (nr.equals("6"))
			return R.drawable.num_6;
		else
		if (nr.equals("7"))
			return R.drawable.num_7;
		else
		if (nr.equals("8"))
			return R.drawable.num_8;
		else
		if (nr.equals("9"))
			return R.drawable.num_9;
		else
		if (nr.equals("0"))
			return R.drawable.num_0;
		else
			imgRes = R.drawable.num_nil;

		return imgRes;
	}

	public static int getImageResForLogo(Context context, String collegeId)
	{
		int imgraw_id = R.drawable.logo_default;

		// The drawable name is "logo_" followed by the college id, so an id of "123" looks up
		// logo_123.
		String resname = "logo_" + collegeId;

		try
		{
			imgraw_id = context.getResources().getIdentifier(resname, "drawable", context.getPackageName());

			// getIdentifier returns 0 when no drawable has that name, which maps to the default
			// logo.
			if (imgraw_id == 0)
				imgraw_id = R.drawable.logo_default;
		}
		catch (Exception ex)
		{
			// Any exception during the lookup also falls back to the default logo.
			imgraw_id = R.drawable.logo_default;
		}

		return imgraw_id;
	}

}
