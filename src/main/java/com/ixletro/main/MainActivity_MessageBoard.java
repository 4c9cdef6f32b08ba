/*
 * Hosts the message board tab. On creation it fetches the category list, sets the starting
 * category and saves it as the current-conference preference; when the launch intent carries one
 * particular data string, it opens DetailActivity at once. Pressing the message board button reads
 * that preference back and calls populateMessageBoard. That method inflates a fresh tab into
 * tab_content, loads one category's topics through MessageBoardParser, binds them to
 * MessageBoardAdapter and wires the posting and item clicks. The category ids are static, so all
 * instances share them, and the parser calls here run on the calling thread rather than in a
 * background task. Like and unlike requests need the login id that Login stores in "login_Prefs";
 * the remaining methods build intents for other screens.
 */
package com.ixletro.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletro.adapters.MessageBoardAdapter;
import com.ixletro.globals.Globals;
import com.ixletro.headlines.LikeTopicParser;
import com.ixletro.headlines.MessageBoardCategoryParser;
import com.ixletro.headlines.MessageBoardParser;
import com.ixletro.setget.MessageBoardCategorySetGet;
import com.ixletro.setget.MessageBoardSetGet;
import com.ixletro.utils.AppUtils;
import com.ixletro.utils.LogUtils;
import com.ixletro.utils.MBCategory;
import com.ixletro.utils.PrefUtils;
import com.flurry.android.FlurryAgent;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.ArrayList;

public class MainActivity_MessageBoard extends Activity implements View.OnClickListener  {
	private static final String CLASS_TAG = "MainActivity_MessageBoard";
	
	/**
	 * Static page marker that loadDetailView resets to 0 before opening a detail screen.
	 */
	static int currentPage=-1;
	
	Button btn_news,btn_message_board; 
	ImageView iv_news_line,iv_message_board_line;
	MessageBoardAdapter mb_adapter;
	ArrayList<MessageBoardSetGet> list_mb;
	/**
	 * Static, so every instance sees the same values. onCreate overwrites both before any list is
	 * shown, so these initial values are replaced on each creation.
	 */
	private static String mDefaultCategoryId_MB = "4267";
	private static String mLastViewedCategoryId_MB = "4267";
	private static String mPrimaryTeamId_MB = "1"; 
	
	ArrayList<MessageBoardCategorySetGet> list_mb_category;


	//for listview for message board
	ListView lv_message_board;
	
	int viewCounter=-1;
	
	// for parser in message board category
	MessageBoardCategoryParser mb_parser;
	// for login preferences
	SharedPreferences myPrefs;
	// for like,unlike topic
	LikeTopicParser like_unlike_topic_parser;

	private LayoutInflater mInflater;
	/**
	 * Set to the instance itself, so anonymous listeners can pass it as the Context without
	 * qualifying this.
	 */
	private MainActivity_MessageBoard mMainContext = this;
	
	String cat_id_MB=null;
		

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(getWindow().FEATURE_NO_TITLE); // hide the title bar
		setContentView(R.layout.main_screen_msgboard);
		// Any exception from setting the pixel format is only logged as a warning, and startup
		// continues.
		try {
			getWindow().setFormat(PixelFormat.RGBA_8888);
		} catch (Exception e) {
			LogUtils.warning(CLASS_TAG, "Error setting RGBA_8888", e);
		}
		
		// __ instantiate our local Inflater, grab system inflater
		mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		list_mb_category = new ArrayList<MessageBoardCategorySetGet>();
		mb_parser=new MessageBoardCategoryParser();
		myPrefs=mMainContext.getSharedPreferences("login_Prefs", MODE_PRIVATE);
		
		like_unlike_topic_parser=new LikeTopicParser();

		// message board category tabs
		list_mb_category=mb_parser.getMessageBoardCategory("Election");
		
		// Both static ids are reset here and saved as the current conference. The message board
		// button therefore opens this category until another one is viewed.
		mDefaultCategoryId_MB = "4172";
		mLastViewedCategoryId_MB = "4172";
		PrefUtils.saveString(mMainContext, Globals.PREF_CURRENTCONF,mLastViewedCategoryId_MB);
		btn_news = (Button) findViewById(R.id.btn_news);
		btn_message_board = (Button) findViewById(R.id.btn_message_board);
		btn_message_board.setOnClickListener(this);
		// Only a launch intent whose data string matches exactly forwards its id and cat_id extras
		// to the detail screen. Any other data, or none, leaves the tab empty until the button is
		// pressed.
		if ("http://tab.headline".equals(getIntent().getDataString()))
		{
			loadDetailView(getIntent().getStringExtra("id"), getIntent().getStringExtra("cat_id"));
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The analytics session opens in onStart and closes in onStop, so each visible period
		// forms one session.
		FlurryAgent.onStartSession(mMainContext, getString(R.string.flurryID));
    	FlurryAgent.onPageView();
    	FlurryAgent.logEvent("Main Page View");
   	}
	
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(mMainContext);
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	 @Override
	    protected void onDestroy() {
		 super.onDestroy();
	 }
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the menu key is handled here. Every other key goes to the default handler, and its
		// result is returned, so unhandled keys still behave normally.
		boolean done = false; // tell Android if we're done in the method or not
		
		// check to see which button they key up on
		if (keyCode == KeyEvent.KEYCODE_MENU){ // menu button			
			 	loadMoreView();
			 	done = true;
		}
		 
		if (!done) done = super.onKeyDown(keyCode, event);
		return done;
	}
	
		
   
    
	/**
	 * Each call replaces everything under tab_content with a newly inflated tab, so the list and
	 * listeners from an earlier call are dropped. If the parser returns null, no adapter is set
	 * and the list stays as inflated. The id is saved as the current tab, e.g.
	 * "messageboard_4172", and as the current conference, which the message board button reads
	 * back.
	 */
	public void populateMessageBoard(String confId) {
		mLastViewedCategoryId_MB = confId;
		
		final View tabView = mInflater.inflate(R.layout.message_board_tab, null);
		((ViewGroup) findViewById(R.id.tab_content)).removeAllViews();
		((ViewGroup) findViewById(R.id.tab_content)).addView(tabView);
		lv_message_board = (ListView) tabView.findViewById(R.id.lv_message_board);
		
		ImageButton ib_message_board_next =(ImageButton) tabView.findViewById(R.id.ib_message_board_next);
	    ImageButton ib_message_board_back =(ImageButton) tabView.findViewById(R.id.ib_message_board_back);
	    
		final TextView tv_message_board_conf_name =(TextView) tabView.findViewById(R.id.tv_message_board_conf_name);
	    
		Button btn_new_topic=(Button) tabView.findViewById(R.id.btn_new_topic);
				
		String categoryText = null; // assume no category
		Log.v(CLASS_TAG, "refill listview");
	    if (categoryText != null) tv_message_board_conf_name.setText(categoryText);
			
	    
	    // do the conf buttons
	    setMbButtons(ib_message_board_back, ib_message_board_next, tv_message_board_conf_name);
	    
			
		list_mb = new ArrayList<MessageBoardSetGet>();
		MessageBoardParser mb_parser=new MessageBoardParser();
		list_mb=mb_parser.getMessageBoardData(mLastViewedCategoryId_MB);
			
		if(list_mb != null)
		{
			mb_adapter=new MessageBoardAdapter(mMainContext,list_mb);
			lv_message_board.setAdapter(mb_adapter);
			lv_message_board.setVisibility(View.VISIBLE);
		}
		btn_new_topic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posting needs the global logged-in flag to equal "true" and the status to equal
				// "active", both compared ignoring case. A logged-in account that is not active
				// gets the verification prompt; anyone else gets a toast and the login screen.
				if(Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true"))
				{
					if(Globals.STATUS_VALUE.equalsIgnoreCase("active"))
					{
						Intent i=new Intent(mMainContext,MessageBoardTopic.class);
						i.putExtra("cat_id", mLastViewedCategoryId_MB);
						startActivity(i);
					}
					else
					{
						AppUtils.promptDialog("Verification","Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.",mMainContext);
	
					}
				}
				else
				{
					Toast.makeText(mMainContext,"Registration is required to post to Message Boards.", 5000).show();
					goToLoginActivity();
				}
				
			}
		});
		lv_message_board.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Log.v(CLASS_TAG,"item click");
				
				// Reads list_mb at click time, so the clicked position indexes the list loaded by
				// the latest call.
				goToMessageBoardDetail(
					list_mb.get(position).getTopic_id(),
					list_mb.get(position).getTitle(),
					list_mb.get(position).getText());
			}
		});
		PrefUtils.saveString(mMainContext, "current_tab", "messageboard_"+mLastViewedCategoryId_MB);
		
		PrefUtils.saveString(mMainContext, Globals.PREF_CURRENTCONF,mLastViewedCategoryId_MB);
	}   
	
    /**
     * Enables both arrows, then disables back when the index is 0 or below, and next when it is at
     * or past the last index. The index is looked up from the text currently shown in conf_text.
     * Example: with 5 categories, index 4 disables only next and index 0 disables only back; with
     * one category, both are disabled.
     */
    public static  void setMbButtons(ImageButton mb_back, ImageButton mb_next, TextView conf_text){
    	int total = MBCategory.totalCategories();
		int index = MBCategory.findIndexByFullName(conf_text.getText().toString());
	
    	mb_back.setEnabled(true);
		mb_next.setEnabled(true);
    	if (index <= 0){
    		mb_back.setEnabled(false);
    	}
    	if (index >= (total-1)) {
    		mb_next.setEnabled(false);
    	}
	}
    
	// load DetailActivity with the given ids
    private void loadDetailView(String id,String cat_id){
    	// Resets the shared static page marker to 0 before the detail screen starts.
    	currentPage = 0;
    	Intent detail=new Intent(mMainContext, DetailActivity.class);
    	detail.setData(Uri.parse("http://detail"));
    	detail.putExtra("id", id);
    	detail.putExtra("cat_id", cat_id);
    	startActivity(detail);    	
    }
    
    private void loadMoreView(){
    	Intent more_detail=new Intent(mMainContext,MoreActivity.class);
    	more_detail.setData(Uri.parse("http://main"));
    	more_detail.putExtra("url", "");
    	startActivity(more_detail);
    }
   
	

	@Override
	public void onClick(View v) {
		// message board button: show the last viewed category, or the default one
		if (v == btn_message_board){
			
			// A saved conference id wins, and the default is used only when the preference lookup
			// returns null.
			String c_id = PrefUtils.getString(mMainContext, Globals.PREF_CURRENTCONF,null);
			if (c_id != null) {
				mLastViewedCategoryId_MB= c_id;
				populateMessageBoard(mLastViewedCategoryId_MB);
			}
			else {
				populateMessageBoard(mDefaultCategoryId_MB);
			}
			
		}
	}
    
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returns "news_" or "messageboard_" followed by the last viewed id for whichever button
		// is selected, checking news first. Returns null when neither is selected. The platform
		// hands this object to the next instance after a configuration change.
		String currentTab = null;
		if (btn_news.isSelected()) currentTab = "news_"+mLastViewedCategoryId_MB;
		else if (btn_message_board.isSelected()) currentTab = "messageboard_"+mLastViewedCategoryId_MB;
		return currentTab;
	}

	/**
	 * Opens MessageBoardPost with the topic passed in the extras topicid, topic_title and
	 * topic_detail.
	 */
	public void goToMessageBoardDetail(String id, String title, String detail) {
		Intent intent = new Intent(mMainContext,MessageBoardPost.class);
		intent.putExtra("topicid", id);
		intent.putExtra("topic_title", title);
		intent.putExtra("topic_detail", detail);
		startActivity(intent);
	}
	
	
	/**
	 * Maps the chosen row position to a category id through MBCategory and reloads the board with
	 * it, which also saves it as the current conference.
	 */
	private void showCategoryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select a Category");
		builder.setCancelable(true);
		final View titleView =
			mInflater.inflate(R.layout.mb_cat_popup_title, null);
		builder.setCustomTitle(titleView);
		builder.setAdapter(MBCategory.getArrayAdapter(this),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					mLastViewedCategoryId_MB = MBCategory.findIndex(item).getId();
					populateMessageBoard(mLastViewedCategoryId_MB);
				}
			}).show();
	}
	
	/**
	 * Requires a login_id in login_Prefs, which Login writes after a successful sign-in; without
	 * one, the user gets a toast and the login screen. A reply starting with "id_" counts as
	 * success. Value "1" then shows a like toast, "-1" an unlike toast and any other value no
	 * toast, and every success reloads the board.
	 */
	public void likeUnlike(String value,String topic_id,int index)
	{
		String login_id=myPrefs.getString("login_id", null);
		if(login_id != null)
		{
			String likeUnlike_response=like_unlike_topic_parser.getLikeTopicData(value,topic_id);
			
			if(likeUnlike_response != null)
			{
				if(likeUnlike_response.startsWith("id_"))
				{
					if(value.equalsIgnoreCase("1"))
					{
						Toast.makeText(mMainContext, "Topic is liked successfully", 5000).show();
					}
					else if(value.equalsIgnoreCase("-1"))
					{
						Toast.makeText(mMainContext, "Topic is unliked successfully", 5000).show();
					}
					populateMessageBoard(mLastViewedCategoryId_MB);
				}
				else if(likeUnlike_response.equalsIgnoreCase("Session is expired."))
				{
					Toast.makeText(mMainContext,"Registration is required to post to Message Boards.", 5000).show();
					goToLoginActivity();
				}
				else if(likeUnlike_response.equalsIgnoreCase("you need to verify your email address"))
				{
					AppUtils.promptDialog("Verification","Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.",mMainContext);
				}
				else{
					Toast.makeText(mMainContext,likeUnlike_response, 5000).show();
				}
			}
		}else{
			Toast.makeText(mMainContext,"Registration is required to post to Message Boards.", 5000).show();
			goToLoginActivity();
		}
	}
	
	public void goToLoginActivity()
	{
		Intent in=new Intent(mMainContext, Login.class);
		// Login is started with FLAG_ACTIVITY_NEW_TASK, and this screen is not finished.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(in);
	}
	
	// go to the topic view
	public void gotoTopic(String id, String title, String text) {
		Intent intent = new Intent(mMainContext,MessageBoardTopic.class);
		intent.putExtra("cat_id", mLastViewedCategoryId_MB);
		intent.putExtra("topic_id", id);
		intent.putExtra("topic_title", title);
		intent.putExtra("topic_text", text);
		startActivity(intent);
	}

	// Go to the report this system activity
		public void goToReportActivity(String id) {
			// The reported topic travels in the topic_id extra.
			Intent report_intent = new Intent(mMainContext,ReportThisActivity .class);
			report_intent.putExtra("topic_id", id);
			startActivity(report_intent);
		}
	
}
