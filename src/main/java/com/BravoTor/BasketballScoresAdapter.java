/*
 * Binds college basketball games to rows of a list, showing period scores, totals, team names with
 * ranks and logos, the game phase and the last play, and lets each row share its game as plain
 * text. getView inflates or reuses a row, and its ViewHolder keeps the child views so findViewById
 * runs only once per inflated row. On each bind the holder is first cleared, then a share listener
 * is attached, then the cells are filled in an order set by the phase from CollegeDataManager.
 * setItems swaps the list that getCount and getView read.
 */
package com.BravoTor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

/**
 * Adapter that draws rows from mGames rather than from the list handed to ArrayAdapter, so
 * getCount and getView follow whatever setItems last stored.
 */
public class BasketballScoresAdapter extends ArrayAdapter<CollegeGame> {

    private Context mContext;
    private ArrayList<CollegeGame> mGames;
    private final int mResId;
    /**
     * Share-title date pattern: abbreviated weekday, a comma and two spaces, abbreviated month,
     * then day of month with no leading zero.
     */
    private final SimpleDateFormat sdfDate;

    private static final String CLASS_TAG = "BasketballScoresAdapter";


    public BasketballScoresAdapter(Activity context, int textViewResourceId, ArrayList<CollegeGame> games) {
        super(context, textViewResourceId, games);
        mContext = context;
        mGames = games;
        mResId = textViewResourceId;
        sdfDate = new SimpleDateFormat("EEE,  MMM d");
    }

    /**
     * Only swaps the reference, and a null argument is ignored so getCount never sees a null list
     * from here; nothing in this method redraws the list.
     */
    public void setItems(ArrayList<CollegeGame> games){
        if(games != null){
            mGames = games;
        }
    }

    @Override
    public int getCount() {
        return mGames.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // A null view means the list has no row to recycle, so one is inflated from mResId and its
        // children are cached in a new ViewHolder stored as the tag.
        if (view == null) {

            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(mResId, null);
            holder = new ViewHolder();

            holder.team1 = (TextView)view.findViewById(R.id.team1);
            holder.team2 = (TextView)view.findViewById(R.id.team2);

            holder.team1H1 = (TextView)view.findViewById(R.id.team1H1);
            holder.team2H1 = (TextView)view.findViewById(R.id.team2H1);

            holder.team1H2 = (TextView)view.findViewById(R.id.team1H2);
            holder.team2H2 = (TextView)view.findViewById(R.id.team2H2);

            holder.team1OT = (TextView)view.findViewById(R.id.team1OT);
            holder.team2OT = (TextView)view.findViewById(R.id.team2OT);

            holder.gameLeader1 = (TextView)view.findViewById(R.id.gameLeader1);
            holder.team1score = (TextView)view.findViewById(R.id.team1score);
            holder.team2score = (TextView)view.findViewById(R.id.team2score);

            holder.phase = (TextView)view.findViewById(R.id.phase);

            holder.clickArea = (LinearLayout) view.findViewById(R.id.clickArea);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The size check stops an out-of-range get when position is at or past the end of the
        // list; in that case the row is returned unchanged.
        if (mGames != null && mGames.size() > position) {
            final CollegeGame game = mGames.get(position);
            if (game != null) {

                // Recycled rows still hold the previous game's text and logos, so every cell is
                // blanked before any phase fills only part of it.
                clearHolder(holder);

                setClickListener(holder, game);

                // Example: an overtime phase fills the OT cells, then falls through to also fill
                // the second-half cells, the first-half cells and both totals. A PHASE_QUARTER_1
                // game fills only the first-half cells and totals. Any phase not listed hits
                // default, so every score cell stays blank.
                int phase = CollegeDataManager.calculateGamePhaseType(game);

                // cases fall through so later periods also fill in the earlier ones
                switch(phase){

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

                    case CollegeDataManager.PHASE_FINAL:
                        holder.team2H2.setText(game.homePointQ2);

                        holder.team1H2.setText(game.visitorPointQ2);

                    case CollegeDataManager.PHASE_QUARTER_2:
                    case CollegeDataManager.PHASE_HALFTIME:

                        holder.team2H2.setText(game.homePointQ2);

                        holder.team1H2.setText(game.visitorPointQ2);

                    case CollegeDataManager.PHASE_QUARTER_1:

                        holder.team2H1.setText(game.homePointQ1);

                        holder.team1H1.setText(game.visitorPointQ1);

                        holder.team2score.setText(game.homePointTotal);

                        holder.team1score.setText(game.visitorPointTotal);
                        break;
                    default:
                        break;
                }

                // Empty team names become TBD so the label is never blank; each name is then
                // bolded and, when a rank is present, prefixed with the rank in small text before
                // Html.fromHtml renders it.
                String homeName = game.homeTeamName;
                String visitingName = game.visitingTeamName;

                if (homeName.length() == 0) {
                    homeName = "TBD";
                }

                if (visitingName.length() == 0) {
                    visitingName = "TBD";
                }

                homeName = "<b>" + homeName + "</b>";
                visitingName = "<b>" + visitingName + "</b>";

                if (game.homeTeamRank.length() > 0) {
                    homeName = "<small>" + game.homeTeamRank + "</small> " + homeName;
                }

                if (game.visitingTeamRank.length() > 0) {
                    visitingName = "<small>" + game.visitingTeamRank + "</small> " + visitingName;
                }

                holder.team2.setText(Html.fromHtml(homeName));
                holder.team1.setText(Html.fromHtml(visitingName));

                holder.phase.setText(CollegeDataManager.getGamePhaseTextMedium(game));

                //display last play. only if game is in progress
                boolean gameInProgress = CollegeDataManager.isGameInProgressNoHalftime(game);
                if(gameInProgress) {

                    holder.gameLeader1.setText(game.lastPlay);

                }else{
                    holder.gameLeader1.setText("");
                }

                // setCompoundDrawables draws with the bounds already on the drawable, hence the
                // explicit 32 by 32 bounds. If the logo lookup or getDrawable throws, the message
                // is logged and the label stays without an icon, since clearHolder removed the old
                // one.
                try {
                    // set the Logo icon for the visiting team

                    Drawable icon = mContext.getResources().getDrawable(
                            ViewManager.getImageResForLogo(mContext, game.visitingTeamCollegeId));
                    icon.setBounds(0, 0, 32, 32);
                    holder.team1.setCompoundDrawables(icon, null, null, null);
                } catch (Exception ex) {
                    LogUtils.debug(CLASS_TAG, "######### Error pulling Drawable from the Resources.");
                }

                try {
                    // set the Logo icon for the home team

                    Drawable icon = mContext.getResources().getDrawable(
                            ViewManager.getImageResForLogo(mContext, game.homeTeamCollegeId));
                    icon.setBounds(0, 0, 32, 32);
                    holder.team2.setCompoundDrawables(icon, null, null, null);
                } catch (Exception ex) {
                    LogUtils.debug(CLASS_TAG, "######### Error pulling Drawable from the Resources.");
                }
            }
        }

        return view;
    }

    /**
     * The phase cell is not blanked here because getView always sets it after this call.
     */
    private void clearHolder(ViewHolder holder){

        holder.team2OT.setText("");
        holder.team1OT.setText("");
        holder.team2H1.setText("");
        holder.team1H1.setText("");
        holder.team2H2.setText("");
        holder.team1H2.setText("");
        holder.gameLeader1.setText("");
        holder.team2score.setText("");
        holder.team1score.setText("");
        holder.team2.setText("");
        holder.team1.setText("");
        holder.team2.setCompoundDrawables(null, null, null, null);
        holder.team1.setCompoundDrawables(null, null, null, null);

    }

    /**
     * Replaces the listener on each bind, so a recycled row shares the game it currently shows
     * rather than one it showed before.
     */
    private void setClickListener(ViewHolder holder, final CollegeGame game){

        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the game date cannot be parsed, d stays null and the title is just visitor vs
                // home without the " on " date suffix.
                Date d = null;
                try{
                    d = CollegeDataManager.getGameDate(game);
                }catch(ParseException e){
                    LogUtils.debug(CLASS_TAG, "Error parsing date for click listener");
                }
                StringBuilder title = new StringBuilder();
                title.append(game.visitingTeamName);
                title.append(" vs ");

                title.append(game.homeTeamName);

                if(d != null) {

                    title.append(" on ");
                    title.append(sdfDate.format(d));
                }


                StringBuilder score = new StringBuilder();

                score.append("- College Basketball Scoreboard -\n\n");

                score.append(title.toString());
                score.append("\n");

                score.append(game.visitingTeamAbbr);
                score.append(" : ");
                // An empty total is written as 0, so the shared text always shows a number for
                // each team.
                score.append((game.visitorPointTotal.length() == 0) ? (0) : (game.visitorPointTotal));
                score.append("\n");


                score.append(game.homeTeamAbbr);
                score.append(" : ");
                score.append((game.homePointTotal.length() == 0) ? (0) : (game.homePointTotal));
                score.append("\n");

                score.append(CollegeDataManager.getGamePhaseTextMedium(game));
                score.append("\n\n");
                score.append("Sent using the College Basketball Scoreboard App. ");
                score.append("Check it out!\n\n");

                Resources res = mContext.getResources();
                boolean android_linked = res.getBoolean(R.bool.linkedToAndroidMarket);
                boolean amazon_linked = res.getBoolean(R.bool.linkedToAmazonMarket);

                String packageName = mContext.getPackageName();

                // The store link is chosen from resource flags: the Android market search wins
                // when both are set, the Amazon link is used only when the Android flag is false,
                // and with neither flag no link is appended. In each URL the package name replaces
                // the placeholder.
                if(android_linked) {

                    String marketURI = "http://market.android.com/search?q=pname:<packagename>";
                    marketURI = marketURI.replace("<packagename>", packageName);
                    score.append(marketURI);
                }else if(amazon_linked) {

                    String marketURI = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>";
                    marketURI = marketURI.replace("<packagename>", packageName);
                    score.append(marketURI);
                }

                // The game title becomes the subject and the full score text the body; the chooser
                // lets the user pick which app sends it.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);

                String gameSubject = title.toString();
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, gameSubject);
                i.putExtra(android.content.Intent.EXTRA_TEXT, score.toString());
                i.setType("text/plain");

                mContext.startActivity(Intent.createChooser(i, "Share This Game"));

            }
        });
    }

    /**
     * Caches a row's child views; team1 fields hold the visiting side and team2 fields the home
     * side, as getView fills them.
     */
    static class ViewHolder {

        LinearLayout clickArea;
        TextView team1;
        TextView team2;

        TextView team1H1;
        TextView team2H1;

        TextView team1H2;
        TextView team2H2;

        TextView team1OT;
        TextView team2OT;

        TextView gameLeader1;
        TextView team1score;
        TextView team2score;

        TextView phase;
    }
}
