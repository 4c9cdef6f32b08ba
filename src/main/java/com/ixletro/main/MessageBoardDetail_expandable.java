/*
 * Shows a two-level comment board, with comments as the groups of an ExpandableListView and
 * replies as their children, both kept in memory and passed to one adapter. onCreate makes the
 * empty containers and binds the views. onResume reads the saved login id, adds sample data when
 * no comments exist yet, rebuilds the adapter and wires the buttons. Posting a comment or a reply
 * needs a non-null login id; without one the login screen opens. onStart and onStop open and close
 * an analytics session.
 */
package com.ixletro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ixletro.adapters.MessageBoardDetailAdapter_expandable;
import com.ixletro.setget.CommentSetGet;
import com.ixletro.setget.ReplaySetGet;
import com.ixletro.utils.AppUtils;
import com.flurry.android.FlurryAgent;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageBoardDetail_expandable extends Activity {
	Button btn_mb_back;
	Button btn_mb_comment;
	Button btn_mb_replay;
	ExpandableListView exp_lv_comment;
	MessageBoardDetailAdapter_expandable mb_detail_adapter;
	ArrayList<CommentSetGet> list_mb_detail;
	/**
	 * Reply lists keyed by the group index as a decimal string, so the seeded comments use "0" to
	 * "4"; comments added through the comment button get no entry here.
	 */
	HashMap<String,List<ReplaySetGet>> list_mb_child_detail;
	EditText et_comment_box;
	Context context;
	private static final String CLASS_TAG = MessageBoardDetail_expandable.class
			.getSimpleName();
	ArrayList<ReplaySetGet> list_child;
	String login_id;
	SharedPreferences myPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);
		context = MessageBoardDetail_expandable.this;
		list_mb_detail = new ArrayList<CommentSetGet>();
		list_mb_child_detail=new HashMap<String, List<ReplaySetGet>>();
		list_child=new ArrayList<ReplaySetGet>();
		
		// Private preferences file whose "login_id" entry decides whether posting is allowed.
		myPrefs = context.getSharedPreferences("login_Prefs",
				Context.MODE_PRIVATE);
		
		exp_lv_comment = (ExpandableListView) findViewById(R.id.exp_lv_comment);
		btn_mb_back = (Button) findViewById(R.id.btn_mb_back);
		btn_mb_comment = (Button) findViewById(R.id.btn_mb_comment);
		btn_mb_replay = (Button) findViewById(R.id.btn_mb_replay);
		et_comment_box = (EditText) findViewById(R.id.et_comment_box);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(context, getString(R.string.flurryID));
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Main Page View");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a login finished in another activity takes effect when
		// the user comes back here.
		login_id = myPrefs.getString("login_id", null);
		
		// Without this guard every resume would append five more sample comments and replace their
		// reply lists.
		if (list_mb_detail.isEmpty()) {
			for (int i = 0; i < 5; i++) {
				CommentSetGet mb_setget = new CommentSetGet();
				mb_setget.setComment_title("comment " + i);
				mb_setget.setComment_detail("detail " + i);
				mb_setget.setComment_other("other " + i);
				mb_setget.setComment_username("user " + i);
				list_mb_detail.add(mb_setget);
				ArrayList<ReplaySetGet> temp_child=new ArrayList<ReplaySetGet>();
				for (int j = 0; j < 5; j++) {
					ReplaySetGet com_setget = new ReplaySetGet();
					com_setget.setComment_title("replay " + j);
					com_setget.setComment_content("detail " + j);
					com_setget.setComment_other("other " + j);
					com_setget.setComment_username("user " + j);
					temp_child.add(com_setget);
				}
				// For i = 2 this stores five replies under the key "2", which matches the group's
				// index in list_mb_detail.
				list_mb_child_detail.put(String.valueOf(i),temp_child);
			}
		}
		

		// A new adapter is built on each resume, but over the same lists, so comments and replies
		// posted earlier stay visible.
		mb_detail_adapter = new MessageBoardDetailAdapter_expandable(
				context, list_mb_detail,list_mb_child_detail);
		exp_lv_comment.setAdapter(mb_detail_adapter);

		btn_mb_back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MessageBoardDetail_expandable.this.finish();
					}
				});
		
		btn_mb_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (login_id != null) {
					// Text is trimmed before the check, so input made only of spaces is refused
					// like empty input.
					if (et_comment_box.getText().toString().trim().length() > 0) {
						
						CommentSetGet mb_setget = new CommentSetGet();
						mb_setget.setComment_title(et_comment_box.getText().toString().trim());
						list_mb_detail.add(mb_setget);
						mb_detail_adapter.notifyDataSetChanged();
						et_comment_box.setText("");
						AppUtils.hideKeyboard(et_comment_box, context);
						Toast.makeText(
								context,
								"Comment is Inserted",
								5000).show();
						// Runs after notifyDataSetChanged so the new last group is counted when
						// choosing the row to show.
						scrollMyListViewToBottom();

					} else {
						Toast.makeText(
								context,
								"Please insert text",
								Toast.LENGTH_LONG).show();
					}
				} else
					goToLoginActivity();
			}
		});

	}

	private void scrollMyListViewToBottom() {
		// Posting defers the selection until the list has handled the data change; with six
		// groups, index 5 is selected.
		exp_lv_comment.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				exp_lv_comment.setSelection(mb_detail_adapter.getGroupCount() - 1);
				
			}
		});
	}

	/**
	 * groupPosition must be a valid index into list_mb_detail, since get at the start of the
	 * method throws for any other value, even though the reply itself is stored under the string
	 * key.
	 */
	public void setReplay(String rep,int groupPosition,EditText et_replay_box )
	{
		if (login_id != null) {
			ArrayList<ReplaySetGet> temp_child=new ArrayList<ReplaySetGet>();
			CommentSetGet mb_setget=new CommentSetGet();
			mb_setget=list_mb_detail.get(groupPosition);
			String groupKey=String.valueOf(groupPosition);
			// A group with no reply list yet, such as a comment posted from the box, gets the new
			// empty list instead; the cast holds because every stored value is an ArrayList.
			if (list_mb_child_detail.get(groupKey) != null)
				temp_child=(ArrayList<ReplaySetGet>) list_mb_child_detail.get(groupKey);
			ReplaySetGet com_setget=new ReplaySetGet();
			// The reply text gets " 11" appended, so "hi" is stored as "hi 11".
			com_setget.setComment_title(rep+" "+11);
			com_setget.setComment_content("detail " + 11);
			com_setget.setComment_other("other " + 11);
			com_setget.setComment_username("user " + 11);
			temp_child.add(com_setget);
			// Putting the list back is what creates the entry for groups that had none.
			list_mb_child_detail.put(groupKey, temp_child);
			mb_detail_adapter.notifyDataSetChanged();
			et_replay_box.setText("");
			AppUtils.hideKeyboard(et_replay_box, context);
			Toast.makeText(
					context,
					"Replay is Inserted",
					5000).show();
			
		} else
			goToLoginActivity();

	}
	
	
	private void loadDetailView(String id) {
		Intent i = new Intent(context, DetailActivity.class);
		// The data URI and the "id" extra are the only inputs handed to DetailActivity.
		i.setData(Uri.parse("http://detail"));
		i.putExtra("id", id);
		startActivity(i);
	}

	private void loadMoreView() {
		Intent i = new Intent(context, MoreActivity.class);
		i.setData(Uri.parse("http://main"));
		i.putExtra("url", "");
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The analytics session is closed before super.onStop, mirroring how onStart opens it
		// after super.onStart.
		FlurryAgent.onEndSession(context);
		super.onStop();
	}

	/**
	 * This activity is not finished, so after logging in the user returns here and onResume reads
	 * the new login id.
	 */
	public void goToLoginActivity() {
		Intent in_intent = new Intent(context, Login.class);
		startActivity(in_intent);
	}
}
