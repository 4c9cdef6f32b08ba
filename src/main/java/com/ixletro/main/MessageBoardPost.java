/*
 * Shows one message-board topic with its posts as a threaded list, and lets the user comment,
 * reply, like, edit, delete, report and share. onCreate reads the topic from the intent extras,
 * builds the list header and calls bindData, which fetches posts off the UI thread, orders them
 * with indentData and gives the ordered list to a MessageBoardPostAdapter. Each write action first
 * reads the stored login id and then runs a parser call in an AsyncTask. When the reply starts
 * with "id_", it refetches the posts and rebuilds the adapter; known server messages lead to the
 * login screen or a verification dialog. The ordered list survives a configuration change through
 * onRetainNonConfigurationInstance and is read back in onStart and onResume.
 */
package com.ixletro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletro.adapters.MessageBoardPostAdapter;
import com.ixletro.globals.Globals;
import com.ixletro.headlines.LikePostParser;
import com.ixletro.headlines.MessageBoardPostParser;
import com.ixletro.headlines.MessageBoardPost_Delete_Parser;
import com.ixletro.headlines.MessageBoardPost_Edit_Parser;
import com.ixletro.headlines.MessageBoardPost_Put_New_Post_Parser;
import com.ixletro.setget.MessageBoardPostSetGet;
import com.ixletro.utils.AppUtils;
import com.flurry.android.FlurryAgent;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.ArrayList;

/**
 * The public methods below take positions into parent, so a caller's position must index the same
 * ordered list that the current adapter was built from.
 */
public class MessageBoardPost extends Activity {

	Context context;
	Button btn_mb_back, btn_mb_comment, btn_mb_replay;
	ImageView comment_header_image;
	TextView comment_header_title, comment_header_content;
	/* Comment list */
	ListView lv_comment;
	View header_listview;
	Button comment_header_share;
	/* Edit text */
	EditText et_comment_box;

	MessageBoardPostParser mb_post_parser;
	MessageBoardPost_Put_New_Post_Parser putPostParser;
	LikePostParser like_unlike_parser;
	MessageBoardPost_Edit_Parser edit_parser;
	MessageBoardPost_Delete_Parser delete_parser;
	
	private static final String CLASS_TAG = "MessageBoardPost";
	
	/**
	 * Flat list of posts as the parser returns it. indentData removes each post it places, so
	 * afterwards this list holds only posts whose reply_on matched no post id.
	 */
	ArrayList<MessageBoardPostSetGet> list_mb_post;
	/**
	 * Posts in display order: each root post followed depth-first by its replies, each with a
	 * depth set by indentData. This is the list handed to the adapter and retained across a
	 * configuration change.
	 */
	ArrayList<MessageBoardPostSetGet> parent;
	/**
	 * The list passed on by the previous instance. It is null on a fresh start or when that
	 * instance had no posts.
	 */
	ArrayList<MessageBoardPostSetGet> parent_change_orientation_Temp;
	/**
	 * Topic id, title and detail from the launching intent; top_id selects which posts every fetch
	 * returns.
	 */
	String top_id, top_title, top_detail;

	MessageBoardPostAdapter mb_post_adapter;
	/**
	 * Reread from the login_Prefs preferences before each write action. A null value sends the
	 * user to the login screen without calling the server.
	 */
	String login_id;

	/** Shared Prefrence */
	SharedPreferences myPrefs;

	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);
		context = this;

		// Extras are optional; without them the three topic fields stay null.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			top_id = bundle.getString("topicid");
			top_title = bundle.getString("topic_title");
			top_detail = bundle.getString("topic_detail");
		}

		list_mb_post = new ArrayList<MessageBoardPostSetGet>();

		/** To maintain parent arraylist **/
		
		parent_change_orientation_Temp = new ArrayList<MessageBoardPostSetGet>();

		mb_post_parser = new MessageBoardPostParser();
		putPostParser = new MessageBoardPost_Put_New_Post_Parser();
		like_unlike_parser = new LikePostParser();
		edit_parser = new MessageBoardPost_Edit_Parser();
		delete_parser = new MessageBoardPost_Delete_Parser();

		/* Login preferences */
		myPrefs = context.getSharedPreferences("login_Prefs",
				Context.MODE_PRIVATE);

		/* Reference of comment list */
		lv_comment = (ListView) findViewById(R.id.lv_comment);

		/* Buttons comment and back */
		btn_mb_back = (Button) findViewById(R.id.btn_mb_back);
		btn_mb_comment = (Button) findViewById(R.id.btn_mb_comment);
		
		btn_mb_replay = (Button) findViewById(R.id.btn_mb_replay);

		/* Reference of edit text comment */
		et_comment_box = (EditText) findViewById(R.id.et_comment_box);

		// The comment box only keeps focus for a logged-in user whose status is active, judged
		// from the Globals flags rather than from the stored login id. An inactive user gets the
		// keyboard hidden, focus cleared and a verification dialog. A user who is not logged in
		// gets a toast, the same hiding and clearing, and the login screen.
		et_comment_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					
					if (Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true")) {
						
						if(!(Globals.STATUS_VALUE.equalsIgnoreCase("active"))){	
							
							InputMethodManager imm = (InputMethodManager)context.getSystemService(
							      Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_comment_box.getWindowToken(), 0);
							
							et_comment_box.clearFocus();
							
							AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", context);
							
						}
					} else {
						
						Toast.makeText(context, "Registration is required to post to Message Boards.",
								Toast.LENGTH_LONG).show();
						
						InputMethodManager imm = (InputMethodManager)context.getSystemService(
							      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_comment_box.getWindowToken(), 0);

						et_comment_box.clearFocus();

						goToLoginActivity();

					}
				}
			}
			
		});

		// The header shows the topic title, the detail and a share button, and is added as the
		// list's first row. It is added here, before any setAdapter call, and it counts as one
		// extra row in lv_comment.getCount().
		header_listview = getLayoutInflater().inflate(
				R.layout.topic_listview_header, null);

		comment_header_image = (ImageView) header_listview
				.findViewById(R.id.comment_header_image);
		
		comment_header_title = (TextView) header_listview
				.findViewById(R.id.comment_header_title);
		
		comment_header_content = (TextView) header_listview
				.findViewById(R.id.comment_header_content);
		
		comment_header_share = (Button) header_listview
				.findViewById(R.id.comment_header_share);

		comment_header_title.setText(top_title);
		comment_header_content.setText(top_detail);
		
		// Sends the detail as the text and the title as the subject through the system chooser, to
		// any app that accepts plain text.
		comment_header_share.setOnClickListener((new OnClickListener() {
		    @Override
		    public void onClick(View v) { 
		            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);    
		            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, top_detail.toString());    
		            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, top_title.toString()); 
		            shareIntent.setType("text/plain"); 
		            
		            startActivity(Intent.createChooser(shareIntent, "Share"));    
		    }
		}));
		
		lv_comment.addHeaderView(header_listview);

		
		/* To get current screen orientation(protrait or landscape) 
		 * and setting maxlines according to screen orientation*/
		int ort = getResources().getConfiguration().orientation;
		if (ort == Configuration.ORIENTATION_PORTRAIT) {
			et_comment_box.setMaxLines(6);
		}

		else {
			et_comment_box.setMaxLines(4);
		}

		// Starts the first fetch in the background. Until it finishes, the list has no adapter
		// unless onResume installs the retained list first.
		bindData();
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		// The analytics session opened here is closed in onStop, so each visible period gets its
		// own session.
		FlurryAgent.onStartSession(context, getString(R.string.flurryID));
		
		// Two lines for automatic page view.
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Main Page View");
		
		// Holds what the previous instance returned from onRetainNonConfigurationInstance, or null
		// on a first launch. onResume runs after onStart and uses this value to choose its path.
		parent_change_orientation_Temp = (ArrayList<MessageBoardPostSetGet>) getLastNonConfigurationInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// With a retained list, the adapter is rebuilt from it at once so the rows appear before
		// bindData's fetch returns; that fetch later sets its own adapter. Without one, an
		// existing adapter is only asked to redraw.
		if(parent_change_orientation_Temp != null)
		{
			parent = new ArrayList<MessageBoardPostSetGet>();
			parent = parent_change_orientation_Temp;
			mb_post_adapter = new MessageBoardPostAdapter(context, parent);
			lv_comment.setAdapter(mb_post_adapter);
		}
		else{
			if(mb_post_adapter != null)
			mb_post_adapter.notifyDataSetChanged();
		}

		// The listeners are set again on every resume. setOnClickListener replaces the previous
		// listener, so they do not stack.
		btn_mb_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		btn_mb_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				

				/* Hide Soft Keyboard */
				AppUtils.hideKeyboard(et_comment_box, context);

				/* Get Login id */
				login_id = myPrefs.getString("login_id", null);
				
				if (login_id != null) {

					// Input that is only whitespace counts as empty and only shows a prompt.
					if (et_comment_box.getText().toString().trim().length() > 0) {

						final String comment = et_comment_box.getText().toString().trim();
						// Posting and refetching both run in the background. The refetch happens
						// only when the server answers with an "id_" prefix, so posts stays null
						// on every other path and is read only on the success path.
						new AsyncTask<Void, Void, String>() {
							ArrayList<MessageBoardPostSetGet> posts;

							@Override
							protected String doInBackground(Void... params) {
								// The empty reply_on makes this a root post, which indentData
								// places at depth zero.
								String post_id = putPostParser.getMessageBoardPostPutData(
										comment,
										top_id, "");
								if (post_id != null && post_id.startsWith("id_"))
									posts = mb_post_parser.getMessageBoardData(top_id);
								return post_id;
							}

							@Override
							protected void onPostExecute(String post_id) {
								if (post_id != null) {

									if (post_id.startsWith("id_")) {
								
										Toast.makeText(context,
												"Your comment has been posted",
												Toast.LENGTH_LONG).show();
								
										list_mb_post = posts;
								
										if (list_mb_post.size() > 0) {
									
											// indentData rebuilds parent from the refetched flat
											// list, and a new adapter is built on that new list.
											indentData();
									
											mb_post_adapter = new MessageBoardPostAdapter(context, parent);
									
											lv_comment.setAdapter(mb_post_adapter);
										}
								
									
										et_comment_box.setText("");
								
										/* Hide Soft Keyboard */
										AppUtils.hideKeyboard(et_comment_box, context);
								
										scrollMyListViewToBottom();

								
									} else if(post_id.equalsIgnoreCase("Session is expired.")){
										Toast.makeText(context, "Registration is required to post to Message Boards.",
												Toast.LENGTH_LONG).show();
										goToLoginActivity();
									}
							
									else if(post_id.equalsIgnoreCase("you need to verify your email address")){
								
										AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", context);
								
									}
							
									else {

										Toast.makeText(context, post_id, Toast.LENGTH_LONG).show();
								
									}

								}
							}
						}.execute();
					} else {

						/* toast would get here only if entered no text in comment box*/
						Toast.makeText(context, "Please insert text", Toast.LENGTH_LONG).show();

					}

				} else {
					Toast.makeText(context, "Registration is required to post to Message Boards.",
							Toast.LENGTH_LONG).show();

					goToLoginActivity();
				}

			}
		});
		
		
	}
	
	/* To scroll the listview to the bottom after adding comment */

	private void scrollMyListViewToBottom() {

		// Posting the selection to the list's queue lets the ListView take in the adapter just set
		// before selecting. Because getCount includes the header row, count minus one is the last
		// post.
		lv_comment.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				lv_comment.setSelection(lv_comment.getCount() - 1);
			}
		});
	}

	


	/**
	 * Opens DetailActivity for one id, passed as the "id" extra together with a fixed data URI.
	 */
	private void loadDetailView(String id) {

		Intent intent = new Intent(context, DetailActivity.class);
		intent.setData(Uri.parse("http://detail"));
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * Opens MoreActivity with a fixed data URI and an empty "url" extra.
	 */
	private void loadMoreView() {

		Intent intent = new Intent(context, MoreActivity.class);
		intent.setData(Uri.parse("http://main"));
		intent.putExtra("url", "");
		startActivity(intent);
	}

	
	/**
	 * This method will be invoked when the current Activity gets destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**To end the session*/
	@Override
	protected void onStop() {
		// Closes the analytics session opened in onStart before the superclass stops the activity.
		FlurryAgent.onEndSession(context);
		super.onStop();
	}
	

	/**
	 * Follows the same flow as the comment button, but the text comes from the caller and reply_on
	 * carries the id of the post being answered, so after the refetch indentData places the reply
	 * under that post. Unlike the comment button, it neither clears the comment box nor scrolls.
	 */
	public void postReplay(String reply_on, String post_msg) {
		
		login_id = myPrefs.getString("login_id", null);
		
		
		if (login_id != null) {
		
		new AsyncTask<Void, Void, String>() {
			ArrayList<MessageBoardPostSetGet> posts;

			@Override
			protected String doInBackground(Void... params) {
				String replay_post_id = putPostParser.getMessageBoardPostPutData(
						post_msg, top_id, reply_on);
				
				if (replay_post_id != null && replay_post_id.startsWith("id_"))
					posts = mb_post_parser.getMessageBoardData(top_id);
				return replay_post_id;
			}

			@Override
			protected void onPostExecute(String replay_post_id) {
				if (replay_post_id != null) {

					if (replay_post_id.startsWith("id_")) {
				
						Toast.makeText(context,
								"Your comment has been posted",
								Toast.LENGTH_LONG).show();
				
						list_mb_post = posts;

					
						if (list_mb_post.size() > 0) {
					
							indentData();
					
							mb_post_adapter = new MessageBoardPostAdapter(context, parent);
					
							lv_comment.setAdapter(mb_post_adapter);
						}
				
				
					} 
					else if(replay_post_id.equalsIgnoreCase("Session is expired."))
					{
						Toast.makeText(context, "Registration is required to post to Message Boards.",
		    					Toast.LENGTH_LONG).show();

						goToLoginActivity();
					}
			
					else if(replay_post_id.equalsIgnoreCase("you need to verify your email address")){
				
						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", context);
				
					}
			
					else {

						Toast.makeText(context, replay_post_id, Toast.LENGTH_LONG).show();
				
					}

				}
			}
		}.execute();
		
		} else {
			
			Toast.makeText(context, "Registration is required to post to Message Boards.",
					Toast.LENGTH_LONG).show();

			goToLoginActivity();
			
		}
		
	}

	
	/**
	 * A like_flag of "1" reports a like and "-1" an unlike. Any other value still goes to the
	 * server and, on success, refreshes the list without a toast.
	 */
	public void likeUnlike(String like_flag, String post_id, int flag) {
		
		
		login_id = myPrefs.getString("login_id", null);
		
		
		if (login_id != null) {
		
		new AsyncTask<Void, Void, String>() {
			ArrayList<MessageBoardPostSetGet> posts;

			@Override
			protected String doInBackground(Void... params) {
				String like_unlike_post_id = like_unlike_parser.getLikeData(like_flag, post_id);
				
				if (like_unlike_post_id != null && like_unlike_post_id.startsWith("id_"))
					posts = mb_post_parser.getMessageBoardData(top_id);
				return like_unlike_post_id;
			}

			@Override
			protected void onPostExecute(String like_unlike_post_id) {
				if (like_unlike_post_id != null) {

					if (like_unlike_post_id.startsWith("id_")) {
				
						if(list_mb_post != null)
						{
							list_mb_post.clear();
						}

				
						if(like_flag.equalsIgnoreCase("1")){
							Toast.makeText(context,
									"Post is liked successfully",
									Toast.LENGTH_LONG).show();
						}
						else if(like_flag.equalsIgnoreCase("-1")){
							Toast.makeText(context,
									"Post is unliked successfully",
									Toast.LENGTH_LONG).show();
						}
				
				
						list_mb_post = posts;
				  
						if (list_mb_post.size() > 0) {
					
							indentData();
					
							mb_post_adapter = new MessageBoardPostAdapter(context, parent);
				  
							lv_comment.setAdapter(mb_post_adapter);
						}
				 
				
					} else if(like_unlike_post_id.equalsIgnoreCase("Session is expired.")) 
					{
						Toast.makeText(context, "Registration is required to post to Message Boards.",
		    					Toast.LENGTH_LONG).show();

						goToLoginActivity();
					}
			
					else if(like_unlike_post_id.equalsIgnoreCase("you need to verify your email address")){
				
						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", context);
				
					}
			
					else {

						Toast.makeText(context, like_unlike_post_id, Toast.LENGTH_LONG).show();
				
					}

				}
			}
		}.execute();
		
		} else {
			
			Toast.makeText(context, "Registration is required to post to Message Boards.",
					Toast.LENGTH_LONG).show();

			goToLoginActivity();
			
		}
	}
	
	
	
	/**
	 * Opens the login screen without finishing this activity.
	 */
	public void goToLoginActivity(){
		

		Intent goToLogin = new Intent(context, Login.class);
		goToLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(goToLogin);
		
	}
	
	
	/**
	 * Opens ReportThisActivity for one post, passed as the "post_id" extra.
	 */
	public void goToReportActivity(String post_id){
		
		Intent report_intent = new Intent(context, ReportThisActivity.class);
		report_intent.putExtra("post_id", post_id);
		startActivity(report_intent);
		
	}

	/**
	 * To indent particular post based on its parent node.
	 * This function is used to show the tree structure of parent and child post.
	 * A post whose reply_on is "0" or empty is a root/parent node.
	 * 
	 * A reply to a post carries the post_id of that post in its reply_on value,
	 * so it is placed right after its parent in the list.
	 */
	public void indentData()
	{
		// parent is replaced rather than cleared, so an adapter built earlier keeps the old list
		// until a new adapter is set.
		parent = new ArrayList<MessageBoardPostSetGet>();
		// get all root posts
		for(int i = 0; i<list_mb_post.size(); i++ ) 
		{
			// The first pass moves every root post (reply_on null, "0" or empty) into parent in
			// server order. After each removal, i steps back so the element that shifted into slot
			// i is not skipped.
			String replyon = list_mb_post.get(i).getReply_on();
			if(replyon == null
					|| replyon.equalsIgnoreCase("0")
					|| replyon.equalsIgnoreCase(""))
			{
				// get the parent posts into different array
				parent.add(list_mb_post.get(i));
				list_mb_post.remove(i);
				i--;
			}
		}
		
		// till here we have the parents and posts having parents separated
		
		/* get child of the node*/
		for(int i=0; parent.size()>i ; i++)
		{
			// The second pass walks parent while it grows, inserting each entry's direct replies
			// right after it. Because j runs backwards and each insert goes to i+1, replies keep
			// their server order; when the loop later reaches those replies, their own replies
			// land directly below them. Example: roots A and D, with B replying to A and C
			// replying to B, give A, B, C, D.
			String postid = parent.get(i).getPost_id();
			
			for(int j=list_mb_post.size()-1; j>=0; j--)
			{
				String replyon = list_mb_post.get(j).getReply_on();
				// The remaining posts never have a null reply_on, since the first pass moved those
				// into parent. Ids are compared ignoring case.
				if(replyon.equalsIgnoreCase(postid))
				{
					parent.add(i+1, list_mb_post.get(j));
					list_mb_post.remove(j);
				}
			}
		}
		
		// The third pass sets depth: roots get 0 and every other post gets one more than the post
		// it answers. Each reply sits after its target in parent, so the target's depth is already
		// set when the reply is reached; in the example, A is 0, B is 1 and C is 2.
		for(int i=0; i<parent.size(); i++)
		{
			String replyon = parent.get(i).getReply_on();
			if(replyon == null
					|| replyon.equalsIgnoreCase("0")
					|| replyon.equalsIgnoreCase(""))
			{
				parent.get(i).setFromRootNode(0);
			}
			else
			{
				searchPostOnReplyOn(replyon, i);
			}
		}
	}
	
	/**
	 * This method will check how deep the child is from parent.
	 * @param replyon_id
	 * @param pos
	 */
	public void searchPostOnReplyOn(String replyon_id, int pos)
	{
		
		// The loop scans the whole list instead of stopping at the first match, so if two posts
		// share an id, the later one decides the depth.
		for(int i=0; i<parent.size(); i++)
		{
			String postid = parent.get(i).getPost_id();
			
			if(postid.equalsIgnoreCase(replyon_id))
			{
				int value = parent.get(i).getFromRootNode();
				parent.get(pos).setFromRootNode(value+1);
			}
		}
	}
	
	/**
	 * This method is invoked automatically on a configuration change.
	 * The method saves and passes parent arraylist to next instance of activity, after orientation change 
	 * configuration.  
	 */
	@Override
	public ArrayList<MessageBoardPostSetGet> onRetainNonConfigurationInstance()
	{
		// An absent or empty list yields null, so the next instance takes the non-retained path in
		// onResume and relies on bindData alone.
		if (parent != null && parent.size() > 0)
			return parent;
		else
			return null;

	}
	
	/**
	 * Row UI state is kept on the post objects in parent, the list that is retained, so it
	 * survives a rotation. Here that state is the visible reply box and its text; pos must be a
	 * valid index into parent.
	 */
	public void setEditTextForConfigChange(String str, int pos)
	{
		parent.get(pos).setEdittextVisible(true);
		parent.get(pos).setStr_text_config_change(str);
	}
	
	/**
	 * Records whether the comment button of the row at pos was pressed, on the retained post
	 * object.
	 */
	public void setCommentButtonClicked(int pos, Boolean is_clicked)
	{
		parent.get(pos).setIsCommentButtonClicked(is_clicked);
	}
	
	/**Variable are set to get edit text and edit post buuton clicked on orientation change*/
	public void setEditPost_EditTextVisible(int pos, Boolean visible)
	{
		
		// Records on the retained post whether the edit-post box of the row at pos is open.
		parent.get(pos).setIsEditPost_EditTextVisible(visible);
			
	}
	
	public void setEditPost_Text_ForConfigChange(String str, int pos)
	{
		// Keeps the unsaved edit-post text of the row at pos on the retained post object.
		parent.get(pos).setStr_for_edit_post_config_change(str);
	}
	
	

	/**
	 * Fetches the topic's posts in the background, then orders them on the UI thread and installs
	 * a fresh adapter. With no posts it sets an empty adapter and removes the row dividers, and it
	 * leaves parent as it was.
	 */
	public void bindData() {

		new AsyncTask<Void, Void, ArrayList<MessageBoardPostSetGet>>() {
			@Override
			protected ArrayList<MessageBoardPostSetGet> doInBackground(Void... params) {
				return mb_post_parser.getMessageBoardData(top_id);
			}

			@Override
			protected void onPostExecute(ArrayList<MessageBoardPostSetGet> posts) {
				list_mb_post = posts;
				if (list_mb_post.size() > 0) {

					indentData();
			
					mb_post_adapter = new MessageBoardPostAdapter(context, parent);

					lv_comment.setAdapter(mb_post_adapter);

				} else {

					mb_post_adapter = new MessageBoardPostAdapter(context, new ArrayList<MessageBoardPostSetGet>());

					lv_comment.setAdapter(mb_post_adapter);
					lv_comment.setDivider(null);
				}
			}
		}.execute();
	}
	

	/**
	 * Sends the new text for post_id. On an "id_" reply it refetches and redisplays the topic,
	 * like the other write actions.
	 */
	public void editPost(String value, String post_id){
		
		login_id = myPrefs.getString("login_id", null);
		
		
		if (login_id != null) {
		
		new AsyncTask<Void, Void, String>() {
			ArrayList<MessageBoardPostSetGet> posts;

			@Override
			protected String doInBackground(Void... params) {
				String edit_post_id = edit_parser.getEditData(value, post_id);
				
				if (edit_post_id != null && edit_post_id.startsWith("id_"))
					posts = mb_post_parser.getMessageBoardData(top_id);
				return edit_post_id;
			}

			@Override
			protected void onPostExecute(String edit_post_id) {
				if (edit_post_id != null) {

					if (edit_post_id.startsWith("id_")) {
				
						Toast.makeText(context,
								"Post is edited",
								Toast.LENGTH_LONG).show();
				
				
						list_mb_post = posts;
				  
						if (list_mb_post.size() > 0) {
					
							indentData();
					
							mb_post_adapter = new MessageBoardPostAdapter(context, parent);
				  
							lv_comment.setAdapter(mb_post_adapter);
						}
				 
				
					} 
					else if(edit_post_id.equalsIgnoreCase("Session is expired.")) 
					{
						Toast.makeText(context, "Registration is required to post to Message Boards.",
		    					Toast.LENGTH_LONG).show();

						goToLoginActivity();
					}
			
					else if(edit_post_id.equalsIgnoreCase("you need to verify your email address")){
				
						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", context);
				
					}
			
					else {

						Toast.makeText(context, edit_post_id, Toast.LENGTH_LONG).show();
				
					}

				}
			}
		}.execute();
		
		} else {
			
			Toast.makeText(context, "Registration is required to post to Message Boards.",
					Toast.LENGTH_LONG).show();

			goToLoginActivity();
			
		}
	}
	
	
	/**
	 * Unlike the other actions, the delete task does not refetch itself. A successful reply calls
	 * bindData, which fetches in a second task and falls back to an empty adapter when the last
	 * post is gone.
	 */
	public void deletePost(String post_id){
		
		
		login_id = myPrefs.getString("login_id", null);
		
		
		if (login_id != null) {
		
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return delete_parser.getDeleteData(post_id);
			}

			@Override
			protected void onPostExecute(String delete_post_id) {
				if (delete_post_id != null) {

					if (delete_post_id.startsWith("id_")) {
				
						Toast.makeText(context,
								"Post is deleted",
								Toast.LENGTH_LONG).show();
				
				
						bindData();
				
					} 
					else if(delete_post_id.equalsIgnoreCase("Session is expired.")) 
					{
						Toast.makeText(context, "Registration is required to post to Message Boards.",
		    					Toast.LENGTH_LONG).show();

						goToLoginActivity();
					}
			
					else if(delete_post_id.equalsIgnoreCase("you need to verify your email address")){
				
						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", context);
				
					}
			
					else {

						Toast.makeText(context, delete_post_id, Toast.LENGTH_LONG).show();
				
					}

				}
			}
		}.execute();
		
		} else {
			
			Toast.makeText(context, "Registration is required to post to Message Boards.",
					Toast.LENGTH_LONG).show();

			goToLoginActivity();
			
		}
		
	}
	
	/**
	 * Replies sit directly after the post they answer, so a post has replies exactly when the next
	 * entry replies to it. Example: in A, B (reply to A), C (reply to B), D, positions 0 and 1
	 * give true and positions 2 and 3 give false. The last position returns false without reading
	 * past the end.
	 */
	public Boolean hasChild(int pos)
	{
		if(pos == parent.size()-1)
		{
			return false;
		}
		else if(pos != parent.size()-1)
		{
			String postid = parent.get(pos).getPost_id();
			String replyon = parent.get(pos+1).getReply_on();
			
			if(postid.equalsIgnoreCase(replyon))
			{
				return true;
			}
			else
				return false;
		}
		
		return false;
	}
	
}
