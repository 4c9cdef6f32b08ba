/*
 * Renders college football games as list rows. Each row shows team names with rank, a possession
 * marker and logos, the quarter and overtime scores that the game's phase allows, the totals, a
 * last-play or down-and-distance line, and the phase text. getView inflates a row or reuses one,
 * caches its views in a ViewHolder stored as the view's tag, and clears it. It then attaches a
 * share listener and fills the fields from the game at that position. getCount and getView both
 * read mGames, which setItems can replace. Tapping a row builds a plain-text summary of the game
 * and opens a share chooser.
 */
package com.BravoTor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalriZo.LogUtils;
import com.college.ClockPro.R;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.ClockProUtils.ViewManager;
import com.college.Objects.CollegeGame;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FootballScoresAdapter extends ArrayAdapter<CollegeGame>{

	private static final String CLASS_TAG = "Scores Adapter";
	private Context mContext;
	private ArrayList<CollegeGame> mGames;
	private final int mResId;
	/**
	 * Only the share title uses this formatter.
	 */
	private final SimpleDateFormat sdfDate;

	public FootballScoresAdapter(Activity context, int textViewResourceId, ArrayList<CollegeGame> games)
	{
		super(context, textViewResourceId, games);
		this.mContext = context;
		this.mGames = games;
		this.mResId = textViewResourceId;
		// The pattern uses the default locale and keeps both spaces after the comma, so a date
		// renders like "Sat,  Oct 5".
		this.sdfDate = new SimpleDateFormat("EEE,  MMM d");
	}

	/**
	 * A null list is ignored and the current one is kept. notifyDataSetChanged is not called here.
	 */
	public void setItems(ArrayList<CollegeGame> games)
	{
		if(games != null)
		{
			this.mGames = games;
		}
	}

	/**
	 * The count comes from mGames, so it follows any list that setItems installs.
	 */
	@Override
	public int getCount()
	{
		return this.mGames.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if(convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(this.mContext);
			// The row is inflated without a parent, so the parent's layout params are not applied
			// to the root.
			convertView = inflater.inflate(this.mResId, null);

			holder = new ViewHolder();

			// Bind the text views to the UI elements
			holder.team1 = (TextView) convertView.findViewById(R.id.team1);
			holder.team2 = (TextView) convertView.findViewById(R.id.team2);
			holder.team1Q1 = (TextView) convertView.findViewById(R.id.team1Q1);
			holder.team2Q1 = (TextView) convertView.findViewById(R.id.team2Q1);
			holder.team1Q2 = (TextView) convertView.findViewById(R.id.team1Q2);
			holder.team2Q2 = (TextView) convertView.findViewById(R.id.team2Q2);
			holder.team1Q3 = (TextView) convertView.findViewById(R.id.team1Q3);
			holder.team2Q3 = (TextView) convertView.findViewById(R.id.team2Q3);
			holder.team1Q4 = (TextView) convertView.findViewById(R.id.team1Q4);
			holder.team2Q4 = (TextView) convertView.findViewById(R.id.team2Q4);
			holder.team1OT = (TextView) convertView.findViewById(R.id.team1OT);
			holder.team2OT = (TextView) convertView.findViewById(R.id.team2OT);
			holder.gameLeader1 = (TextView) convertView.findViewById(R.id.gameLeader1);
			holder.team1score = (TextView) convertView.findViewById(R.id.team1score);
			holder.team2score = (TextView) convertView.findViewById(R.id.team2score);
			holder.phase = (TextView) convertView.findViewById(R.id.phase);

			holder.clickArea = (LinearLayout) convertView.findViewById(R.id.clickArea);

			// Storing the holder as the tag lets recycled rows skip every findViewById lookup.
			convertView.setTag(holder);
		}
		else
		{
			// View is being recycled, used selected elements.
			holder = (ViewHolder) convertView.getTag();
		}

		// If the position is past the end of the list or the game is null, the view comes back
		// untouched. A recycled row then still shows its earlier content, because clearHolder runs
		// only inside this branch.
		if(this.mGames != null && this.mGames.size() > position)
		{
			CollegeGame game = this.mGames.get(position);
			if(game != null)
			{
				// Recycled rows still hold the previous game's scores, names and logos. Clearing
				// first matters because the switch below fills only some columns.
				clearHolder(holder);
				// The listener is replaced on every bind, so a tap shares the game now shown, not
				// the one the row first displayed.
				setClickListener(holder,game);

				int phaseStatus = CollegeDataManager.calculateGamePhaseType(game);


				// Each case deliberately falls through with no break, so a phase fills its own
				// column and every earlier one. For PHASE_QUARTER_3 the switch sets Q3, then Q2,
				// then Q1, the leader line and the totals. Overtime, final overtime and delayed
				// games fill all columns. Any other phase leaves the scores blank after clearing.
				switch (phaseStatus)
				{

					/*
					 *  All point values included (Over-time, and ALL quarters)
					 */
				case CollegeDataManager.PHASE_OVERTIME_1:
				case CollegeDataManager.PHASE_OVERTIME_2:
				case CollegeDataManager.PHASE_OVERTIME_3:
				case CollegeDataManager.PHASE_OVERTIME_4:
				case CollegeDataManager.PHASE_OVERTIME_5:
				case CollegeDataManager.PHASE_OVERTIME_6:
				case CollegeDataManager.PHASE_OVERTIME_7:
				case CollegeDataManager.PHASE_FINAL_OVERTIME:
				case CollegeDataManager.PHASE_DELAYED:
					holder.team2OT.setText(game.homePointOt);
					holder.team1OT.setText(game.visitorPointOt);

				case CollegeDataManager.PHASE_QUARTER_4:
				case CollegeDataManager.PHASE_FINAL:
					holder.team2Q4.setText(game.homePointQ4);
					holder.team1Q4.setText(game.visitorPointQ4);

				case CollegeDataManager.PHASE_QUARTER_3:
					holder.team2Q3.setText(game.homePointQ3);
					holder.team1Q3.setText(game.visitorPointQ3);

				case CollegeDataManager.PHASE_QUARTER_2:
				case CollegeDataManager.PHASE_HALFTIME:

					holder.team2Q2.setText(game.homePointQ2);
					holder.team1Q2.setText(game.visitorPointQ2);

				case CollegeDataManager.PHASE_QUARTER_1:

					holder.team2Q1.setText(game.homePointQ1);
					holder.team1Q1.setText(game.visitorPointQ1);

					// Totals and the leader line are set only for the listed phases.
					setDownAndLeaderText(holder.gameLeader1, game);
					holder.team2score.setText(game.homePointTotal);
					holder.team1score.setText(game.visitorPointTotal);
					break;

				default:
					//Nothing to see here. Move along!
					break;
				}

				boolean isGameInProgress = CollegeDataManager.isGameInProgressNoHalftime(game);
				boolean isHomeTeamPossessional    = CollegeDataManager.isHomeTeamPossesion(game);
				boolean isVisitingTeamPossessional = CollegeDataManager.isVisitingTeamPossesion(game);

				String homeTeamName = game.homeTeamAbbr;
				String visitTeamName = game.visitingTeamAbbr;

				// An empty abbreviation is shown as TBD.
				if(homeTeamName.length() == 0) { homeTeamName = "TBD"; }
				if(visitTeamName.length() == 0) { visitTeamName = "TBD"; }
				// Names are built as HTML and parsed by Html.fromHtml below. With abbreviation
				// "ABC" and rank "5" the result is "<small>5</small> <b>ABC</b>".
				homeTeamName = "<b>" + homeTeamName + "</b>";
				visitTeamName = "<b>" + visitTeamName + "</b>";

				if(game.homeTeamRank.length() > 0) { homeTeamName = "<small>" + game.homeTeamRank + "</small> " + homeTeamName; }
				if(game.visitingTeamRank.length() > 0) { visitTeamName = "<small>" + game.visitingTeamRank + "</small> " + visitTeamName; }


				// At most one team gets the bullet, U+2022, and the home team is checked first. It
				// appears only while isGameInProgressNoHalftime is true.
				if(isGameInProgress && isHomeTeamPossessional)
				{
					homeTeamName = homeTeamName + " \u2022";
				}
				else if(isGameInProgress && isVisitingTeamPossessional)
				{
					visitTeamName = visitTeamName + " \u2022";
				}

				// Throughout, team2 is the home team and team1 the visitor.
				holder.team2.setText(Html.fromHtml(homeTeamName));
				holder.team1.setText(Html.fromHtml(visitTeamName));
				holder.phase.setText(CollegeDataManager.getGamePhaseTextMedium(game));


				// Each logo has its own try block, so a failed lookup for one team still lets the
				// other logo show. The failed team's label keeps no drawable, because clearHolder
				// removed it.
				try
				{
					int logo = ViewManager.getImageResForLogo(this.mContext, game.visitingTeamCollegeId);
					Drawable img = this.mContext.getResources().getDrawable(logo);
					// setCompoundDrawables draws with the drawable's existing bounds, so the 32 by
					// 32 pixel bounds must be set first or the logo will not appear at its size.
					img.setBounds(0, 0, 32, 32);
					holder.team1.setCompoundDrawables(img, null, null, null);
				}
				catch (Exception e)
				{
					LogUtils.debug(CLASS_TAG,"######### Error pulling Drawable from the Resources.");
				}
				try
				{
					int logo = ViewManager.getImageResForLogo(this.mContext, game.homeTeamCollegeId);
					Drawable img = this.mContext.getResources().getDrawable(logo);
					img.setBounds(0, 0, 32, 32);
					holder.team2.setCompoundDrawables(img, null, null, null);
				}
				catch (Exception e)
				{
					LogUtils.debug(CLASS_TAG,"######### Error pulling Drawable from the Resources.");
				}
			}
		}

		return convertView;
	}

	/**
	 * Method: setClickListener
	 * 
	 * Overview: This method is responsible for associating a click listener to the
	 *  click area.   When a click is detected it builds a text summary of the game
	 *  and offers it to the user through a share chooser.
	 * 
	 * Algorithm:
	 *  Step #1. Associate a click listener
	 *  Step #2. Pull data associated with the particular game
	 *  Step #3. Format the data into a subject and body and share it
	 *  
	 */
	private void setClickListener(ViewHolder holder, final CollegeGame game) 
	{
		holder.clickArea.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				// If the date fails to parse, gameDate stays null and the title leaves out the "
				// on " date part.
				Date gameDate = null;
				try 
				{
					gameDate = CollegeDataManager.getGameDate(game);
				} 
				catch (ParseException pe)
				{
					LogUtils.debug(CLASS_TAG, "Error parsing date for click listener");
				}

				StringBuilder title = new StringBuilder();
				
				title.append(game.visitingTeamName);
				title.append(" vs ");
				title.append(game.homeTeamName);
				if(gameDate != null)
				{
					title.append(" on ");
					title.append(sdfDate.format(gameDate));
				}

				StringBuilder emailBody = new StringBuilder();
				
				emailBody.append("- College Football Scores -\n\n");
				emailBody.append(title.toString());
				emailBody.append("\n");
				emailBody.append(game.visitingTeamAbbr);
				emailBody.append(" : ");			
				// An empty total is written as 0, so with totals "" and "14" the body reads "0"
				// and "14".
				emailBody.append(game.visitorPointTotal.length() == 0 ? 0 : game.visitorPointTotal);
				emailBody.append("\n");
				emailBody.append(game.homeTeamAbbr);
				emailBody.append(" : ");	
				emailBody.append(game.homePointTotal.length() == 0 ? 0 : game.homePointTotal);
				emailBody.append("\n");
				emailBody.append(CollegeDataManager.getGamePhaseTextMedium(game));
				emailBody.append("\n\nSent by a friend with the ");
				emailBody.append(mContext.getResources().getString(R.string.app_name));
				emailBody.append(".  Check it out!\n\n");
				// The Android market link wins if both flags are set. Amazon is used only when the
				// Android flag is false, and with neither flag set no link is added.
				boolean android_linked = mContext.getResources().getBoolean(R.bool.linkedToAndroidMarket);
				boolean amazon_linked = mContext.getResources().getBoolean(R.bool.linkedToAmazonMarket);
				String packageName = mContext.getPackageName();

				if(android_linked)
				{		
					emailBody.append("http://market.android.com/search?q=pname:<packagename>".replace("<packagename>", packageName));
				}
				else if(amazon_linked)
				{
					emailBody.append("http://www.amazon.com/gp/mas/dl/android?p=<packagename>".replace("<packagename>", packageName));
				}

				/*	
				 *  Prepare data for the share intent
				 */
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				// The subject is the same title that heads the body.
				i.putExtra(android.content.Intent.EXTRA_SUBJECT,title.toString());
				i.putExtra(android.content.Intent.EXTRA_TEXT, emailBody.toString());
				i.setType("text/plain");

				// The chooser lets the user pick any app that accepts text/plain.
				mContext.startActivity(Intent.createChooser(i,"Share This Game"));		
			}
		});	
	}

	/**
	 * Method to reset the holder to a default state
	 */
	private void clearHolder(ViewHolder holder)
	{
		// Resets every score cell, the leader line, the totals, the names and both logos. The
		// phase text is not cleared because getView always sets it.
		holder.team2OT.setText("");
		holder.team1OT.setText("");

		holder.team2Q1.setText("");
		holder.team1Q1.setText("");
		holder.team2Q2.setText("");
		holder.team1Q2.setText("");
		holder.team2Q3.setText("");
		holder.team1Q3.setText("");
		holder.team2Q4.setText("");
		holder.team1Q4.setText("");

		holder.gameLeader1.setText("");
		holder.team2score.setText("");
		holder.team1score.setText("");
		holder.team2.setText("");
		holder.team1.setText("");
		holder.team2.setCompoundDrawables(null, null, null, null);
		holder.team1.setCompoundDrawables(null, null, null, null);
	}


	/**
	 * Writes only while isGameInProgressNoHalftime is true; otherwise the field keeps the empty
	 * text clearHolder set. A non-empty last play takes priority; otherwise a down-and-distance
	 * line is built.
	 */
	private void setDownAndLeaderText(TextView gameLeader1, CollegeGame game)
	{
		if(CollegeDataManager.isGameInProgressNoHalftime(game))
		{
			String down       = game.scoreDown;
			String distance   = game.scoreDistance;
			try
			{
				// Only validates the value; a bad one is logged
				if(game.scoreYardsFromGoal.length() > 0) {
					// The parsed value is discarded. A non-numeric value only produces a warning.
					Integer.parseInt(game.scoreYardsFromGoal);
				}
			}
			catch (NumberFormatException nfe)
			{
				LogUtils.warning(CLASS_TAG, "Error parsing scoreYardsFromGoal", nfe);
			}

			String possession = game.scorePossesionTeamId;

			String resultString = "";
			String textualDesc  = game.lastPlay;

			if(textualDesc != null && !textualDesc.equalsIgnoreCase(""))
			{
				resultString = textualDesc;
				gameLeader1.setText(resultString);
			}
			else
			{
				// Down, distance and possession must all be non-null and non-empty, or the line is
				// set to empty.
				if((down != null && distance != null && possession != null)) 
				{
					if(!down.equalsIgnoreCase("") && !distance.equalsIgnoreCase("") && ! possession.equalsIgnoreCase(""))
					{
						// A down outside "1" to "4" leaves the prefix empty, so the text starts
						// with " and ".
						if(down.equalsIgnoreCase("1"))
						{
							resultString = "1st";
						}
						else if(down.equalsIgnoreCase("2"))
						{
							resultString = "2nd";
						}
						else if(down.equalsIgnoreCase("3"))
						{
							resultString = "3rd";
						}
						else if(down.equalsIgnoreCase("4"))
						{
							resultString = "4th";
						}

						resultString = resultString + " " + "and ";
						// A distance of "0" is shown as Goal. For example, down "3", distance "0",
						// yardLineAlign equal to homeTeamId, abbreviation "ABC" and yard line "20"
						// give "3rd and Goal from ABC 20".
						if(distance.equalsIgnoreCase("0"))
						{
							resultString = resultString + "Goal" + " ";
						}
						else
						{
							resultString = resultString + distance + " ";
						}

						// If yardLineAlign matches neither team id, no "from" part is added and
						// the text ends with a trailing space.
						if(game.homeTeamId.equalsIgnoreCase(game.yardLineAlign))
						{
							resultString = resultString + "from " + game.homeTeamAbbr + " " + game.yardLineValue;

						}
						else if(game.visitingTeamId.equalsIgnoreCase(game.yardLineAlign))
						{
							resultString = resultString + "from " + game.visitingTeamAbbr + " " + game.yardLineValue;
						}
						gameLeader1.setText(resultString);
					}
					else 
					{
						gameLeader1.setText("");
					}
				}
				else 
				{
					gameLeader1.setText("");
				}
			}
		}
	}

	/**
	 * 
	 * GameHolderCaching
	 *
	 * PerformanceImprovement: 
	 *  A very large reason why this ListView is fast is that View elements are reused instead
	 *  of unnecessarily inflating the layout and then associating elements back to the model.
	 *  This implementation ensures that any expensive lookups in the layout are only done once
	 *  and avoid having to lookup the same resources over and over again. 
	 */
	static class ViewHolder
	{
		/**
		 * Fields named team1 hold visitor values and team2 home values, matching the assignments
		 * in getView.
		 */
		TextView team1OT;
		TextView team2OT;

		TextView team2Q1;                  
		TextView team1Q1;                   
		TextView team2Q2;                    
		TextView team1Q2;                   
		TextView team2Q3;                  
		TextView team1Q3;              
		TextView team2Q4;               
		TextView team1Q4;

		TextView gameLeader1;
		TextView team1score;
		TextView team2score;
		TextView team1;
		TextView team2;
		TextView phase;

		/**
		 * The whole row area is the share tap target.
		 */
		LinearLayout clickArea;
	}

}
