/*
 * Builds one row per message board topic from list_mb, inflating a fresh row view on every call
 * instead of reusing convertView. Each row shows the topic title, text, optional author name and a
 * comment count, and it shows or hides the report and edit buttons from the global login flag. The
 * edit button also needs the topic's author id to match the login id read from private
 * preferences. Every button click is forwarded to the hosting context cast to
 * MainActivity_MessageBoard, so the adapter must be built with that activity. Like, unlike and
 * edit require a logged-in user with "active" status; otherwise they show a verification dialog or
 * a toast and send the user to login.
 */
package com.ixletro.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletro.globals.Globals;
import com.ixletro.main.MainActivity_MessageBoard;
import com.ixletro.setget.MessageBoardSetGet;
import com.ixletro.utils.AppUtils;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.ArrayList;

public class MessageBoardAdapter extends BaseAdapter
{
	private static final String CLASS_TAG = MessageBoardAdapter.class.getSimpleName();

	private final Context mContext;
	private ArrayList<MessageBoardSetGet> list_mb;
	/**
	 * Opened once in the constructor; login_id is read again on every getView, so a login change
	 * shows up on the next redraw.
	 */
	SharedPreferences myPrefs;
	String login_id;


	public MessageBoardAdapter(Context context, ArrayList<MessageBoardSetGet> list_mb)
	{
		mContext = context;
		this.list_mb = list_mb;
		
		myPrefs = mContext.getSharedPreferences("login_Prefs", Context.MODE_PRIVATE);
			
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view per call means no visibility or listener state carries over from another row,
		// so no branch below needs to reset what an earlier row set.
		View view = mInflater.inflate(R.layout.inflator_message_board, null);
		login_id=myPrefs.getString("login_id", null);
		
		TextView tv_mb_title = (TextView) view.findViewById(R.id.tv_mb_title);
		TextView tv_mb_content = (TextView) view.findViewById(R.id.tv_mb_content);
		TextView tv_mb_other = (TextView) view.findViewById(R.id.tv_mb_other);
		Button btn_mb_comment = (Button) view.findViewById(R.id.btn_mb_comment);
		TextView tv_mb_comment = (TextView) view.findViewById(R.id.tv_mb_comment);
		Button btn_mb_replay = (Button) view.findViewById(R.id.btn_mb_replay);
		Button btn_topic_like = (Button) view.findViewById(R.id.btn_topic_like);
		Button btn_topic_unlike = (Button) view.findViewById(R.id.btn_topic_unlike);
		Button btn_report_topic = (Button) view.findViewById(R.id.btn_report_topic);
		Button btn_edit_topic = (Button) view.findViewById(R.id.btn_edit_topic);
		
		// Made visible first; the login and author checks below then decide its final state in
		// every branch.
		btn_edit_topic.setVisibility(View.VISIBLE);
        
        // Wraps the button's own label in u tags and passes it through Html.fromHtml so it renders
        // underlined.
        String underlinedText = "<u>" + btn_report_topic.getText().toString()+ "</u>";
		btn_report_topic.setText(Html.fromHtml(underlinedText));
		
		// If the flag is neither "true" nor "false" ignoring case, the report button keeps
		// whatever visibility the layout gives it.
		if (Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true"))
		{
			btn_report_topic.setVisibility(View.VISIBLE);
		}
		else if (Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("false")) 
		{
			btn_report_topic.setVisibility(View.GONE);
		}
		
		// login_id is null when the preference key is absent, and equalsIgnoreCase(null) returns
		// false, so in that case the edit button is hidden.
		if (Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true")) 
		{
			// only the topic's author may edit it
			if (list_mb.get(position).getAuthor_id().equalsIgnoreCase(login_id))
			{
				btn_edit_topic.setVisibility(View.VISIBLE);
			}
			else 
			{
				btn_edit_topic.setVisibility(View.GONE);
			}
			
		}
		else
		{
			btn_edit_topic.setVisibility(View.GONE);
		}
		
		tv_mb_title.setText(list_mb.get(position).getTitle());
		tv_mb_content.setText(list_mb.get(position).getText());
		// A null or empty author name hides the author line; any other value is shown as is.
		if (list_mb.get(position).getAuthor_name() == null || list_mb.get(position).getAuthor_name().equalsIgnoreCase(""))
		{
			tv_mb_other.setVisibility(View.GONE);
		}
		else 
		{
			tv_mb_other.setText(list_mb.get(position).getAuthor_name());
		}
		
		
		tv_mb_comment.setVisibility(View.GONE);
		// For example, a posts count of 3 gives the label "3 Comments".
		btn_mb_comment.setText(list_mb.get(position).getPosts_count()+" Comments");
		
		// The comment button and the reply button both open the same detail screen, passing the
		// topic id, title and text.
		btn_mb_comment.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				((MainActivity_MessageBoard) mContext).goToMessageBoardDetail(list_mb.get(position).getTopic_id(), list_mb.get(position).getTitle(), list_mb.get(position).getText());
			}
		});

		
		btn_topic_like.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Like passes "1" and unlike passes "-1", each with the topic id and the row
				// position, so the activity can act on that row.
				if (Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true"))
				{
					if (Globals.STATUS_VALUE.equalsIgnoreCase("active"))
					{
						((MainActivity_MessageBoard) mContext).likeUnlike("1", list_mb.get(position).getTopic_id(), position);
					}
					else 
					{
						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mContext);
					}
				}
				else 
				{
					Toast.makeText(mContext, "Registration is required to post to Message Boards.", Toast.LENGTH_LONG).show();
					 ((MainActivity_MessageBoard) mContext).goToLoginActivity();
				}
			}
		});
		
		btn_topic_unlike.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true"))
				{
					if (Globals.STATUS_VALUE.equalsIgnoreCase("active"))
					{
						((MainActivity_MessageBoard) mContext).likeUnlike("-1", list_mb.get(position).getTopic_id(), position);
					}
					else 
					{
						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mContext);
					}
				}
				else 
				{
					Toast.makeText(mContext, "Registration is required to post to Message Boards.", Toast.LENGTH_LONG).show();
					 ((MainActivity_MessageBoard) mContext).goToLoginActivity();
				}
			}
		});
		
		btn_mb_replay.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				((MainActivity_MessageBoard) mContext).goToMessageBoardDetail(list_mb.get(position).getTopic_id(), list_mb.get(position).getTitle(), list_mb.get(position).getText());
			}
		});
		
		// Checks only the status value, not login; the button is visible only when the login flag
		// is "true".
		btn_report_topic.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (Globals.STATUS_VALUE.equalsIgnoreCase("active"))
				{
					((MainActivity_MessageBoard) mContext).goToReportActivity(list_mb.get(position).getTopic_id());
				}
				else
				{
					AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mContext);
				}
			}
		});
		
		btn_edit_topic.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true"))
				{
					if (Globals.STATUS_VALUE.equalsIgnoreCase("active"))
					{
						((MainActivity_MessageBoard) mContext).gotoTopic(list_mb.get(position).getTopic_id(), list_mb.get(position).getTitle(), list_mb.get(position).getText());
					}
					else 
					{
						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mContext);
					}
				}
				else 
				{
					Toast.makeText(mContext, "Registration is required to post to Message Boards.", Toast.LENGTH_LONG).show();
					 ((MainActivity_MessageBoard) mContext).goToLoginActivity();
				}
			}
		});

		
		// Logged at verbose level on every row bind, so it repeats as the list scrolls.
		Log.v("topic_id", list_mb.get(position).getTopic_id());
		Log.v("topic_name", list_mb.get(position).getTitle());
		

		return view;
	}


	@Override
	public int getCount()
	{
		// getItemId below returns the position, so ids change whenever the list changes.
		return list_mb.size();
	}

	@Override
	public MessageBoardSetGet getItem(int position) 
	{
		return list_mb.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}


}
