/*
 * Binds college schedule entries to rows that show a date header when the day changes, an optional
 * event title, a recap or preview marker, team names with ranks and logos, and either final scores
 * or records with a start time and media line. getView inflates schedule_row or reuses a row
 * through a ViewHolder tag, then reads the previous entry to decide whether to show the header.
 * setItems replaces the list that getCount and getView read.
 */
package com.BravoTor;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalriZo.LogUtils;
import com.ixletro.utils.StringUtils;
import com.college.ClockPro.R;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.ClockProUtils.ViewManager;
import com.college.Objects.CollegeSchedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CollegeScheduleAdapter extends ArrayAdapter<CollegeSchedule> {
    private final Context mContext;
    private ArrayList<CollegeSchedule> mSchedules;
    /**
     * Start-time pattern: hour without leading zero, colon, minutes, two spaces, the AM/PM marker
     * and a trailing space.
     */
    private final SimpleDateFormat mOutputDateFormat;
    private final SimpleDateFormat sdfDate;

    private static final String CLASS_TAG = "Schedules Adapter";

    public CollegeScheduleAdapter(Activity context, int textViewResourceId, ArrayList<CollegeSchedule> schedules) {
        super(context, textViewResourceId, schedules);
        mContext = context;
        mSchedules = schedules;
        mOutputDateFormat = new SimpleDateFormat("h:mm  a ");
        sdfDate = new SimpleDateFormat("EEE,  MMM d");

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.schedule_row, null);
            holder = new ViewHolder();

            holder.clickArea = (LinearLayout)convertView.findViewById(R.id.scheduleGame);

            holder.titleHolder = (LinearLayout)convertView.findViewById(R.id.college_schedule_event_title_holder);
            holder.eventTitle = (TextView) convertView.findViewById(R.id.college_schedule_event_title);
            holder.recapIcon = (TextView) convertView.findViewById(R.id.college_schedule_recap);

            holder.headerDate = (TextView) convertView.findViewById(R.id.college_schedule_date);

            holder.team1_logo = (ImageView) convertView.findViewById(R.id.college_schedule_team1_logo);
            holder.team2_logo = (ImageView) convertView.findViewById(R.id.college_schedule_team2_logo);

            holder.team1_name = (TextView) convertView.findViewById(R.id.college_schedule_team1_name);
            holder.team2_name = (TextView) convertView.findViewById(R.id.college_schedule_team2_name);

            holder.team1_score = (TextView) convertView.findViewById(R.id.college_schedule_team1_score);
            holder.team2_score = (TextView) convertView.findViewById(R.id.college_schedule_team2_score);

            holder.game_time = (TextView) convertView.findViewById(R.id.college_schedule_gameTime);
            holder.headerRow = convertView.findViewById(R.id.scheduleDate);

            convertView.setTag(holder);

        }else{

            holder = (ViewHolder)convertView.getTag();
        }

        // Positions past the end of mSchedules, or a null entry, return the row as it was without
        // rebinding.
        if (mSchedules != null && mSchedules.size() > position) {
            final CollegeSchedule schedule = mSchedules.get(position);
            if (null != schedule) {
                // Day strings are compared case-insensitively with the previous entry. Example:
                // rows with days A, A, B show the header on rows 0 and 2 and hide it on row 1.
                boolean firstPosition = (position == 0);
                boolean viewDateEqualsLastViewDate = firstPosition;

                if (!firstPosition) {
                    String prevDateString = mSchedules.get(position - 1).dateDay;
                    viewDateEqualsLastViewDate = schedule.dateDay.equalsIgnoreCase(prevDateString);
                }

                // show the date header only when the day changes from the previous row
                if( firstPosition || ((!firstPosition) && (!viewDateEqualsLastViewDate))) {

                    holder.headerRow.setVisibility(View.VISIBLE);

                    // If the schedule date cannot be parsed, the header row stays visible with
                    // blank text and a warning is logged.
                    try {
                        Date d = CollegeDataManager.getScheduleDate(schedule);

                        holder.headerDate.setText(sdfDate.format(d));

                    } catch(Exception ex) {
                        holder.headerDate.setText("");
                        LogUtils.warning(CLASS_TAG, "Error formating Header date", ex);
                    }
                }else{

                    holder.headerRow.setVisibility(View.GONE);
                }

                // The event title row appears only for names longer than 5 characters; a name of 5
                // characters or fewer, or null, hides it.
                if (schedule.eventName != null && schedule.eventName.length() > 5) {
                    holder.titleHolder.setVisibility(View.VISIBLE);
                    holder.eventTitle.setText(schedule.eventName);
                }else{
                    holder.titleHolder.setVisibility(View.GONE);
                }

                // Finished games with a recap id show R; unfinished games with a preview id show
                // P; every other case hides the marker so a recycled row does not keep an old one.
                if ((schedule.isFinal) && (schedule.recapId != null) && (schedule.recapId.length() > 0)) {

                    holder.recapIcon.setText("R");
                    holder.recapIcon.setVisibility(View.VISIBLE);

                } else if( (!schedule.isFinal) && (schedule.previewId != null) && (schedule.previewId.length() > 0)) {

                    holder.recapIcon.setText("P");
                    holder.recapIcon.setVisibility(View.VISIBLE);

                } else {

                    holder.recapIcon.setVisibility(View.GONE);
                }

                holder.team1_name.setText(Html.fromHtml(schedule.visitingNameRankHtml));
                holder.team2_name.setText(Html.fromHtml(schedule.homeNameRankHtml));

                int resLogo1 = ViewManager.getImageResForLogo(mContext, schedule.visitingTeamCollegeId);
                holder.team1_logo.setImageResource(resLogo1);

                int resLogo2 = ViewManager.getImageResForLogo(mContext, schedule.homeTeamCollegeId);
                holder.team2_logo.setImageResource(resLogo2);

                // Final games show scores and a bold Final in the time slot; other games reuse the
                // score cells for team records and show a start time instead.
                if (schedule.isFinal) {
                    holder.team1_score.setText(schedule.scoreVisitingTeam);
                    holder.team2_score.setText(schedule.scoreHomeTeam);

                    LogUtils.debug(CLASS_TAG, "Schedule Final Score : " + schedule.scoreVisitingTeam + " : " + schedule.scoreHomeTeam );

                    String gameTime = "<b>Final</b>";
                    holder.game_time.setText(Html.fromHtml(gameTime));
                } else {
                    holder.team1_score.setText(schedule.visitingTeamRecord);
                    holder.team2_score.setText(schedule.homeTeamRecord);

                    try {

                        // A null time marks the schedule object itself as TBA, so the flag stays
                        // set on that entry for later binds.
                        if(schedule.time == null) {

                            schedule.timeTBA = true;
                        }

                        String media = StringUtils.smartTrim(schedule.media);

                        String gameTime;
                        if(schedule.timeTBA) {

                            gameTime =  "TBA";
                        }else{
                            Date d = CollegeDataManager.getScheduleDate(schedule);

                            gameTime =  "<b>" + mOutputDateFormat.format(d) + "</b>";
                        }

                        // Example: a 7:30 PM start with a media value gives the bold time, then
                        // three spaces, a dash, three spaces and the media text.
                        if(media.length() > 0) {

                            gameTime += "   -   " + media;
                        }

                        holder.game_time.setText(Html.fromHtml(gameTime));
                    } catch(Exception ex) {

                        LogUtils.warning(CLASS_TAG, "Error parsing the date.", ex);
                     
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Only swaps the reference; nothing here redraws the list, and getCount and getView read
     * whatever is stored.
     */
    public void setItems(ArrayList<CollegeSchedule> schedules){

        mSchedules = schedules;
    }

    @Override
    public int getCount() {
        return mSchedules.size();
    }

    /**
     * Caches a row's child views; team1 fields hold the visiting side and team2 fields the home
     * side, and headerRow is the date header that getView shows or hides.
     */
    private static class ViewHolder {
        LinearLayout clickArea;
        LinearLayout titleHolder;
        TextView eventTitle;
        TextView headerDate;
        TextView recapIcon;
        ImageView team1_logo;
        ImageView team2_logo;
        TextView team1_name;
        TextView team2_name;
        TextView team1_score;
        TextView team2_score;
        TextView game_time;
        View headerRow;

    }
}
