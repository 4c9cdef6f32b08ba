package com.college.ClockPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoTor.BasketballScoresAdapter;
import com.BravoTor.CollegeScheduleAdapter;
import com.BravoTor.FootballScoresAdapter;
import com.BravoTor.HeadlinesAdapter;
import com.BravoTor.MessageBoardAdapter;
import com.LordeRia.LordeRiaChecker;
import com.TeltaTia.RatingPrompter.RatingPrompter;
import com.TeltaTia.RatingPrompter.SharePrompter;
import com.JalriZo.AnimUtils;
import com.ixletro.utils.AppUtils;
import com.ixletro.utils.GraphicUtils;
import com.JalriZo.ImageCache;
import com.JalriZo.LogUtils;
import com.ixletro.utils.PrefUtils;
import com.JalriZo.ScreenUtils;
import com.ixletro.utils.StringUtils;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.ClockProUtils.Conference;
import com.college.ClockProUtils.NewScrollTextView;
import com.college.CollegeCaches.CollegeGameCache;
import com.college.CollegeCaches.CollegeHeadlineCache;
import com.college.CollegeCaches.CollegeScheduleCache;
import com.college.CollegeCaches.TimeRangeCache;
import com.college.Globals.Globals;
import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;
import com.college.Objects.CollegeSchedule;
import com.college.Parsing.CollegeGameParser;
import com.college.Parsing.CollegeHeadlineParser;
import com.ixletro.headlines.LikeTopicParser;
import com.ixletro.headlines.LoginParser;
import com.ixletro.headlines.MessageBoardCategoryParserLiveClock;
import com.ixletro.headlines.MessageBoardParser;
import com.ixletro.main.Login;
import com.ixletro.main.MessageBoardPost;
import com.ixletro.main.MessageBoardTopic;
import com.ixletro.main.ReportThisActivity;
import com.ixletro.setget.LoginSetGet;
import com.ixletro.setget.MessageBoardCategoryLiveClockSetGet;
import com.ixletro.setget.MessageBoardSetGet;
import com.ixletro.utils.MBCategory;
import com.flurry.android.FlurryAgent;
import com.smart.tools.HttpManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Receives tab button clicks and changes to the package-named preferences file, which pick the
 * sport and default conference.
 */
public class MainActivity extends Activity implements OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String CLASS_TAG = "MainActivity";
	
    private static final String TAG = "Clock Widget";
    /**
     * Last page index reported by a swipe; it is static, so every instance shares it.
     */
    static int currentPage;
	
    /*******************************************/
    //   Variables
	/*******************************************/
    private String str_Username, str_Password;
    /**
     * When true, the category task fetches the category list for the board conference again; when
     * false it reuses list_mb_category from the previous load.
     */
    private boolean callMsgBoardApi;
	/**
	 * Static, so the displayed week outlives a single activity instance; the schedule adapter
	 * callback, the retained state string and the error footer all read it.
	 */
	private static int mDisplayedScheduleWeek = 0;
	/**
	 * Conference shown on the schedule, news and scores pages; onSharedPreferenceChanged replaces
	 * this initial value with the sport's default conference from resources.
	 */
	private static String mLastViewedConferenceId = "9999";
	/**
	 * Team id passed to the time-range and live-game caches; onCreate replaces the initial value
	 * with the currentTeam resource.
	 */
	private static String mPrimaryTeamId = "1";
	private static String mDefaultConferenceId = "9999";
	/**
	 * Created in onStart, after the five page views exist, because instantiateItem calls methods
	 * on them.
	 */
	MyPagerAdapter adapter;
	/**
	 * Non-null once the network error dialog has been built, so promptDialog shows it at most once
	 * per instance.
	 */
	AlertDialog alertDialog;
	
	ViewPager vPage;
	/**
	 * True while a headline, preview or the options screen has replaced a list; it makes BACK call
	 * showPreviousNewsView instead of leaving the activity.
	 */
	private boolean isHeadlineShowing = false;
	/**
	 * Built on the main thread, so every runnable posted through it runs there; the background
	 * threads below use it for all view work.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Posted one second after onResume, then reposted every minute by updateAll; every lifecycle
	 * exit removes it.
	 */
	private final Runnable mUpdateAllRunnable = new UpdateRunnable();
	
	private Button mMsgBoardTabButton;
	private Button mScheduleTabButton, mScoresTabButton, mNewsTabButton, mOptionsTabButton;
	/**
	 * Coloured strips under the tabs. They are looked up only in portrait, so they stay null in
	 * landscape, and setTabSelected touches them only in portrait.
	 */
	private ImageView mScheduleLine,mNewsLine,mScoresLine,mOptionLine,mMsgBoardLine;
	private RelativeLayout mBottomLine;
	private RelativeLayout mTabContent;
	private NewScrollTextView mScrollText;
	
	private TimeRangeCache mTimeRangeCache;
	private CollegeGameCache mGameCache;
	private CollegeHeadlineCache mHeadlineCache;
	private CollegeScheduleCache mCollegeScheduleCache;
	private CollegeScheduleAdapter mCollegeScheduleAdapter;
	private FootballScoresAdapter mFootballScoresAdapter;
	private BasketballScoresAdapter mBasketballScoresAdapter;
	private HeadlinesAdapter mNewsListAdapter;
	
	private ListView mNewsListView;
	private View mNewsFooterView;
	private ProgressDialog mProgressDialog;
	private LayoutInflater mInflater;
	/**
	 * Starts as football; onCreate, setGameData and onSharedPreferenceChanged overwrite it, and
	 * every cache call keys on it.
	 */
	private int mSportId = CollegeScheduleCache.FOOTBALL;
	/**
	 * Views for pager pages 2 and 0; each populate call replaces them, and a preview or recap view
	 * can take the schedule slot.
	 */
	private View mReturnScoreView = null;
	private View mReturnScheduleView = null;
	
	/**
	 * -1 before onStart, 0 after onStart or any tab selection, and 1 while a headline opened from
	 * the news list fills page 1; changePageSelection skips repopulating news at 1, so the
	 * headline survives a swipe back to that page.
	 */
	int viewCounter = -1;
	private String strPurchaseState = "";
	/**
	 * Set by checkScoreAvailability. Only when it is true does the ticker fetch and show live
	 * games instead of headlines.
	 */
	boolean ScoreCheckAvailable = false;
	/**
	 * A value of 7 selects the wider score row layouts.
	 */
	private int mScreenSize = 1;
	/**
	 * Read once in onCreate; onStart and every minute refresh check it, and when it is false they
	 * show the network dialog.
	 */
	boolean isConnected = false;
	
	/**
	 * 0 until the first populateScores, which then resets games-today to false so an old choice
	 * does not carry over; determineInitialPage sets it to 1 after a configuration change when
	 * games-today was on, which keeps that choice.
	 */
	int flag_gametodayall = 0;
	/**
	 * Row to select in the score list. The background thread and the posted callback both write
	 * it, and the callback reads it.
	 */
	int index = 0;
	/**
	 * Set to 1 when retained state is found, so the next populateMessageBoard takes the conference
	 * it is given (or the sport default) and always fetches categories; that call resets it to 0.
	 */
	int flag_after_configchange = 0;
	/**
	 * Conference and category shown on the message board; clearMBPreference nulls the conference
	 * when any other tab is chosen.
	 */
	private String mLastViewedConferenceId_MB;
	private String mLastViewedCategoryId_MB;
	private Button btn_new_topic;
	ArrayList<LoginSetGet> login_data;
	LoginParser login_parser;
	/**
	 * Set by every message-board action; determineInitialPage reopens page 3 only when it is set
	 * and the saved board conference is not "default".
	 */
	private boolean flag_MB_page = false;
	/**
	 * Kept as the strings "true" or "false", matching how the login preferences store them.
	 */
	private String isLogout="true";
	private String keepMeLoggedIn = "false";
	
	private ListView lv_message_board;
	private View mReturnNewsView;
	private TextView tv_message_board_conf_name,tv_message_board_cat_name;
	private ImageButton ib_message_board_next,ib_message_board_back;
	/**
	 * Topics of the current category, filled by the category task; the list click listener indexes
	 * into it by row position.
	 */
	private ArrayList<MessageBoardSetGet> list_mb;
	private MessageBoardCategoryParserLiveClock mb_cat_parser;
	/**
	 * Category list from the last fetch; the category task reuses it when no fetch is needed, and
	 * setMbButtons disables navigation when it is empty.
	 */
	private ArrayList<MessageBoardCategoryLiveClockSetGet> list_mb_category;
	
	PageListener pageListener;
	private View mMsgBoardView;
	private View mOptionView;

    private String strTeamColor;
	
	private View mNewsView;
	ScoreCheckerHandler objScoreCheckerHandler;
	TextView tv_user_name,tv_logout;
	private RelativeLayout rl_user_name;
	
	private LikeTopicParser like_unlike_topic_parser;
	SharedPreferences myPrefs;
	/**
	 * This activity, set in onCreate; PrefUtils calls and the board intents use it as their
	 * context.
	 */
	Context mainContext;


    /*******************************************/
    //   Life Cycle Methods
	/*******************************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView adds content, so this call stays
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen);
		// Permitting everything on the main thread lets the network calls made directly here (the
		// score-check download, the keep-me-logged-in login) and in some callbacks run without a
		// StrictMode violation.
		if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);
        }
		
		mainContext = this;
		
		mScreenSize = ScreenUtils.getScreenSize(this);
		// A missing connection skips all setup below, leaving view fields null; onStart and
		// UpdateRunnable check the same flag before touching them.
		isConnected = AppUtils.isInternetAvailable(getApplicationContext());
		if(isConnected)
		{
			// The score-check file is downloaded before checkScoreAvailability reads it further
			// down.
			CollegeDataManager.getSeasonStart();
			downloadScoreCheckerXML(Globals.urlScoreCheckRange);	
			// If the purchase state fails, this starts the purchase screen and calls finish, but
			// the rest of onCreate still runs.
			checkPurchase();
			vPage = (ViewPager) findViewById(R.id.myfivepanelpager);
			
			try
			{
				getWindow().setFormat(PixelFormat.RGBA_8888);
			}
			catch(Exception e)
			{
				LogUtils.warning(CLASS_TAG, "Error setting RGBA_8888", e);
			}
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// The sport comes from a boolean resource here; onSharedPreferenceChanged below can
			// still switch it from the game_type preference.
			mSportId = getResources().getBoolean(R.bool.isFootball) ? CollegeScheduleCache.FOOTBALL : CollegeScheduleCache.BASKETBALL;
			if(mSportId == CollegeScheduleCache.FOOTBALL)
			{
				mDisplayedScheduleWeek = CollegeDataManager.getFootballWeekNumber();
			}
			else if (mSportId == CollegeScheduleCache.BASKETBALL) 
			{
				mDisplayedScheduleWeek = CollegeDataManager.getBasketballWeekNumber();
			}
			mPrimaryTeamId = getResources().getString(R.string.currentTeam);
			mTimeRangeCache = TimeRangeCache.getInstance();
			mGameCache = CollegeGameCache.getInstance();
			mHeadlineCache = CollegeHeadlineCache.getInstance();
			mCollegeScheduleCache = CollegeScheduleCache.getInstance();
			mScrollText = (NewScrollTextView) findViewById(R.id.scrollText);
			mScheduleTabButton = (Button) findViewById(R.id.schedule);
			mScoresTabButton = (Button) findViewById(R.id.scores);
			mNewsTabButton = (Button) findViewById(R.id.news);
			mMsgBoardTabButton= (Button) findViewById(R.id.message_board);
			mOptionsTabButton = (Button) findViewById(R.id.options);
			mTabContent = (RelativeLayout) findViewById(R.id.tab_content);
			mScheduleTabButton.setOnClickListener(this);
			mScoresTabButton.setOnClickListener(this);
			mNewsTabButton.setOnClickListener(this);
			mOptionsTabButton.setOnClickListener(this);
			mMsgBoardTabButton.setOnClickListener(this);
			
			// The team colour resource is read as a string; the tab strips use getColor on the
			// same resource instead.
			strTeamColor = getResources().getString(R.color.team_color);
			 
		    int orientation = getResources().getConfiguration().orientation;
		    
		    // The tab strip views exist only in the portrait layout, so they are looked up only
		    // then.
		    if(orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				mScheduleLine = (ImageView)findViewById(R.id.schedule_line);
				mNewsLine =(ImageView)findViewById(R.id.news_line);
				mScoresLine =(ImageView)findViewById(R.id.scores_line);
				mOptionLine =(ImageView)findViewById(R.id.option_line);
				mMsgBoardLine =(ImageView)findViewById(R.id.message_board_line);
				mBottomLine = (RelativeLayout)findViewById(R.id.imageLine);
				mBottomLine.setBackgroundColor(getResources().getColor(R.color.team_color));
			}
						
			/*******************************************/
		    //   Rating and Share Prompts
		    /*******************************************/
			boolean android_linked = getResources().getBoolean(R.bool.linkedToAndroidMarket);
			boolean amazon_linked = getResources().getBoolean(R.bool.linkedToAmazonMarket);
			// Only one store's launch counter is bumped; the Android flag wins when both flags are
			// set.
			if(android_linked == true) RatingPrompter.countAppLaunch(this, RatingPrompter.ANDROID);
			else if(amazon_linked == true) RatingPrompter.countAppLaunch(this, RatingPrompter.AMAZON);
		
			if(android_linked == true) SharePrompter.countAppLaunchForSharePromoter(this, SharePrompter.ANDROID);
			else if(amazon_linked == true) SharePrompter.countAppLaunchForSharePromoter(this, SharePrompter.AMAZON);
			
			// Registering, then calling the listener by hand with a null key, applies the stored
			// sport once now and posts an update.
			SharedPreferences mSharedPreferences = getSharedPreferences(getPackageName(), 0);
			mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mSharedPreferences, null);
			
			// Runs after the download and after the sport is settled, because it reads the file
			// and passes mSportId to the parser.
			checkScoreAvailability();
			mLastViewedConferenceId = mDefaultConferenceId;
			
			SharedPreferences myPrefs = this.getSharedPreferences("login_Prefs", MODE_PRIVATE);
			isLogout = myPrefs.getString(com.ixletro.globals.Globals.PREF_ISLOGOUT, "true");
			keepMeLoggedIn = myPrefs.getString(com.ixletro.globals.Globals.PREF_KEEP_ME_LOGGED_IN, "false");
			
			// With keep-me-logged-in set, the stored credentials are sent at once on the main
			// thread.
			if(keepMeLoggedIn.equalsIgnoreCase("true")){
				
				str_Username = myPrefs.getString(com.ixletro.globals.Globals.PREF_USERNAME, "default");
				str_Password = myPrefs.getString(com.ixletro.globals.Globals.PREF_PASSWORD, "default");
				loginRequest();
				
			}
		}
		else
		{
			// No connection: only the dialog is shown, and its OK button finishes the activity.
			promptDialog();	
		}
		
	}
	
	/**
	 * Create memory card directory
	 */
	private void createDir()
	{
		// Makes only the one ClockWidget folder under external storage; the parent is expected to
		// exist.
		File f = new File(Environment.getExternalStorageDirectory() +"/ClockWidget");
	    if(!f.isDirectory() )
		{
	    	f.mkdir();
		}
	}
	/**
	 * Download Score check xml from the server
	 * @param strURL : Xml url
	 */
	private void downloadScoreCheckerXML(String strURL)
	{
		// The download runs at most once per calendar day, keyed by the date saved in the
		// package-named preferences.
		SharedPreferences mFilePrefernces = getSharedPreferences(getPackageName(), 0);
		String dateofLastSave = mFilePrefernces.getString("fileStoreDate", "NULL");
		Calendar cal = Calendar.getInstance();  
		cal.setTimeInMillis(new Date().getTime());
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year  = cal.get(Calendar.YEAR);
        // The date is not zero-padded: the ninth day of the third month gives "year-3-9". It only
        // has to match the saved value exactly.
        String strCurrentDate = year + "-"+month+"-"+day;
        
		if(!strCurrentDate.equals(dateofLastSave))
		{
			try
			{  
				File xmlFile = new File(Environment.getExternalStorageDirectory()+"/ClockWidget/" + Globals.deviceScoreCheckerXML);
				createDir();
				URL url = new URL(strURL); 
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(); 
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				// Opening the output file truncates any previous copy before the new bytes arrive.
				FileOutputStream fileOutput = new FileOutputStream(xmlFile);
				InputStream inputStream = urlConnection.getInputStream();
				
				//Downloading the file
				int totalSize = urlConnection.getContentLength();
				int downloadedSize = 0;
				byte fbuffer[] = new byte[1024];   
				int len1 = 0;
				
				//Writing to the stored file
				while ((len1 = inputStream.read(fbuffer)) > 0)
				{
					fileOutput.write(fbuffer, 0, len1);
					downloadedSize += len1;
					int progress = downloadedSize * 100/totalSize;        
				}
				// The date is saved only after the whole file is written; any exception skips
				// this, so the next launch tries again.
				fileOutput.close();
				SharedPreferences.Editor editor = mFilePrefernces.edit();
				editor.putString("fileStoreDate", strCurrentDate);
				editor.commit();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Check date expire or not with the application
	 */
	public void checkPurchase()
	{
		// A false result sends the user to the purchase screen and closes this one.
		if(readPurchaseXML() == false)
		{
			Intent purchase = new Intent(this,purchase.class);
			startActivity(purchase);
			finish();
		}
	}
	/**
	 *  Read & parse the purchaset state xml
	 */
	public Boolean readPurchaseXML()
	{
		// The composed path is only logged; the file is actually read from getFilesDir().
		String deviceXMLPathAppend = Globals.deviceXMLPath;
		deviceXMLPathAppend += getApplicationContext().getPackageName();
		deviceXMLPathAppend += "/files/";
		Log.i(TAG, "Main activity check purchase xml: " + deviceXMLPathAppend);
		File xmlFile = new File(getFilesDir(), Globals.purchaseListXML);
		if(xmlFile.exists()){try {
            SAXParser sp;

                FileInputStream is = new FileInputStream(xmlFile);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                disableExternalEntities(xr);
                purchaseXMLHandler purchaseXML = new purchaseXMLHandler();
                xr.setContentHandler(purchaseXML);
                xr.parse(new InputSource(is));
                ArrayList<purchaseXMLDataSet> parseArr = new ArrayList<purchaseXMLDataSet>();
                parseArr = purchaseXML.getParsedApplicatonData();
                // Only the first parsed entry counts; an empty list throws, which the catch turns
                // into false.
                purchaseXMLDataSet obj = parseArr.get(0);
                strPurchaseState = obj.type;
                Globals.expireDate = obj.expireDate;
                Log.i(TAG,"Number:" + obj.appInstanceId);
                // A non-numeric instance id throws here and the method returns false.
                Globals.appInstanceId = Integer.parseInt(obj.appInstanceId);
                // The parse result is discarded; the call only makes a non-numeric time value fail
                // the check.
                Long.parseLong(obj.time);
                // Only subscription states can pass. The day count truncates, so an expiry 36
                // hours away gives 1 and true, while one 20 hours away gives 0 and false.
                if(strPurchaseState.contains("sub"))
                {
                    String inputString1 = Globals.expireDate;
                    Date dateOld = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(inputString1);
                    Date now = new Date();
                    int noOfDay = (int) ((dateOld.getTime() - now.getTime()) / (1000 * 60 * 60 * 24));
                    if(noOfDay > 0)
                        return true;
                    else
                        return false;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
		
		// Reached when the file is missing, the state has no "sub", or anything above throws.
		return false;
	}
	
	/**
	 * Keeps the reader from loading external entities; readers that lack these features are left as they are.
	 */
	private static void disableExternalEntities(XMLReader reader)
	{
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(Exception e)
		{
			LogUtils.debug(CLASS_TAG, "XML reader does not support disabling external entities");
		}
	}
	
	/**
	 * Decide which page to load
	 * @param pos : page number
	 */
	private void changePageSelection(int pos)
	{
		// Page indexes are fixed: 0 schedule, 1 news, 2 scores, 3 message board, 4 options. Every
		// page except the board clears the saved board conference and category first.
		if(pos == 0)
		{
			clearMBPreference();
			// Swiping to the schedule always shows the current week, not the last week browsed.
			int week = 1;
			if(mSportId == CollegeScheduleCache.FOOTBALL)
			{
				week = CollegeDataManager.getFootballWeekNumber();
			}
			else if(mSportId == CollegeScheduleCache.BASKETBALL)
			{
				week = CollegeDataManager.getBasketballWeekNumber();
			}
			populateCollegeScheduleWeek(week, mLastViewedConferenceId, AnimUtils.InFromTop);
		}
		else if(pos == 1)
		{
			clearMBPreference();
			// Skipped while a headline from the news list fills this page, so swiping back does
			// not replace it with the list.
			if(viewCounter != 1)
			{
				populateNews(mLastViewedConferenceId, AnimUtils.InFromTop);
			}
		}
		else if(pos == 2)
		{
			clearMBPreference();
			populateScores(mLastViewedConferenceId, AnimUtils.InFromTop);
		}
		else if(pos == 3)
		{
			// The board keeps its saved conference and category, so they are not cleared here.
			populateMessageBoard(mLastViewedConferenceId_MB,mLastViewedCategoryId_MB);
		}
		else if(pos == 4)
		{
			clearMBPreference();
			showOptions();
		}
	}
	
	@Override
	protected void onDestroy()
	{
	    // Stops the minute refresh so no posted update runs after the activity is gone.
	    mHandler.removeCallbacks(mUpdateAllRunnable);
	    super.onDestroy();
	}
	
	@Override
	protected void onStart()
	{
		// Starts a Flurry analytics session; onStop ends it.
		FlurryAgent.onStartSession(this, getString(R.string.flurryID));
		if(isConnected)
		{
			// Runs on every start, so a sport change made in the options screen is picked up when
			// the user returns.
			setGameData();	
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			int resId = R.layout.blank;
			
				// All five slots get a blank view before the adapter is set, because
				// instantiateItem calls setTag on each slot and would fail on null.
				viewCounter = 0;
				
				mNewsView = inflater.inflate(resId, null);
				mReturnScheduleView=inflater.inflate(resId,null);
				mReturnScoreView=inflater.inflate(resId, null);
				mOptionView = inflater.inflate(resId, null);
				mMsgBoardView = inflater.inflate(resId,null);
				
				// A new listener and adapter are built on every start, so returning from a child
				// activity routes the page again through determineInitialPage.
				pageListener = new PageListener();
				vPage.setOnPageChangeListener(pageListener);
				adapter = new MyPagerAdapter();
				vPage.setAdapter(adapter);
				
				/*
				 * Launching App with landing page specified in
				 *  the intent extras
				 */
				determineInitialPage();
				
			
		}
		else
		{
			promptDialog();	
		}
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
	    FlurryAgent.onEndSession(this);
	    // Stops the refresh so a stopped activity makes no network calls; onResume reposts it.
	    mHandler.removeCallbacks(mUpdateAllRunnable);
	    super.onStop();
	}
	
	@Override
	protected void onPause()
	{
	    mHandler.removeCallbacks(mUpdateAllRunnable);
	    super.onPause();
	}
	
	@Override
	protected void onResume()
	{
	    mHandler.removeCallbacks(mUpdateAllRunnable); // Remove any current callbacks
	    // Clearing first avoids two refresh chains running at once; the first refresh comes one
	    // second after resume.
	    mHandler.postDelayed(mUpdateAllRunnable, 1000);
	    super.onResume();
	}
	
	/**
	 * This is called when preferences are changed.
	 * Picks the sport and its default conference, then schedules an update.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// game_type "1" (also the default when unset) means football; any other value means
		// basketball. Either way the last conference goes back to the sport's default.
		if(sharedPreferences.getString("game_type", "1").equals("1"))
		{
			mSportId = CollegeScheduleCache.FOOTBALL;
			mDefaultConferenceId = getResources().getString(R.string.confId_football);
			mLastViewedConferenceId = mDefaultConferenceId;
		}
		else
		{
			mSportId = CollegeScheduleCache.BASKETBALL;
			mDefaultConferenceId = getResources().getString(R.string.confId_basketball);
			mLastViewedConferenceId = mDefaultConferenceId;
		}
		// Replaces any pending refresh with one posted at once, unless the activity is closing.
		mHandler.removeCallbacks(mUpdateAllRunnable);
		if (!isFinishing())
    	{
    		mHandler.post(mUpdateAllRunnable);
    	}
	}

	/**
	 * This allows the Activity to remember across device orientation changes (and other configuration changes)
	 * which Tab we were on.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		// The board ids are written to preferences because the retained object is only one string;
		// determineInitialPage reads them back.
		PrefUtils.saveString(mainContext, "config_change_conf", mLastViewedConferenceId_MB);
		PrefUtils.saveString(mainContext, "config_change_conf_cat", mLastViewedCategoryId_MB);
		// Encodes the selected tab as "tab_conference", with "%week" or "%category" added for the
		// schedule and board, so schedule, conference 12, week 5 gives "schedule_12%5". Options
		// gives null, and so does a start without a connection.
		return !isConnected ? null :
		(
				mScoresTabButton.isSelected() ? ("scores_" + mLastViewedConferenceId) : 
					(mScheduleTabButton.isSelected() ? ("schedule_" + mLastViewedConferenceId + "%" + mDisplayedScheduleWeek) : 
						(mNewsTabButton.isSelected() ? ("news_" + mLastViewedConferenceId) :
							(mMsgBoardTabButton.isSelected() ? ("messageboard_" + mLastViewedConferenceId + "%" + mLastViewedCategoryId_MB) : null)))
		);
	}
	
	 /**
	 *  Tab Button Click handler
	 */
	@Override
	public void onClick(View view) 
	{
		// Tab clicks repeat the swipe logic, but news is rebuilt even when a headline is showing,
		// so clicking the news tab returns to the list.
		if(view == mNewsTabButton)
		{
			clearMBPreference();
			populateNews(mLastViewedConferenceId, AnimUtils.InFromTop);
	    }
		else if(view == mScoresTabButton)
		{
			clearMBPreference();
			populateScores(mLastViewedConferenceId, AnimUtils.InFromTop);
	    }
		else if(view == mOptionsTabButton)
	    {
			clearMBPreference();
			showOptions();
	    }
	    else if(view == mScheduleTabButton)
	    {
	    	clearMBPreference();
			// As with swiping, the schedule tab opens on the current week of the active sport.
			int week = 1;
			
			if(mSportId == CollegeScheduleCache.FOOTBALL)
			{
				week = CollegeDataManager.getFootballWeekNumber();
			}
			else if(mSportId == CollegeScheduleCache.BASKETBALL)
			{
				week = CollegeDataManager.getBasketballWeekNumber();
			}
			populateCollegeScheduleWeek(week, mLastViewedConferenceId, AnimUtils.InFromTop);
	    }
		else if(view == mMsgBoardTabButton)
		{
			// The board keeps its last conference and category; a null conference makes
			// populateMessageBoard pick the sport default.
			populateMessageBoard(mLastViewedConferenceId_MB, mLastViewedCategoryId_MB);
		}
	}
	
	/**
	 *  Opens the preferences screen.
	 */
	void showOptions()
	{
		// The flag stays set after the preferences screen closes, so the next BACK here shows the
		// previous list view instead of leaving.
		isHeadlineShowing = true;
		Intent options = new Intent(this, PreferencesActivity.class);
		startActivity(options);
	}

	/**
	 *  Listens for a user to press the Menu button or BACK.
	 *  Menu opens the preferences; BACK returns from a shown headline to the previous view.
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Returning true marks the key as handled; only keys not matched below go to the platform
        // default.
        boolean result = true;
		
        if (keyCode == KeyEvent.KEYCODE_MENU) 
        {
            showOptions();
        }
        else if (isHeadlineShowing == true && keyCode == KeyEvent.KEYCODE_BACK)
        {
            showPreviousNewsView();
        }
        else
		{
			result = super.onKeyDown(keyCode, event);
		}
        return result;
    }
	
	/**
	 *	Load the starting view.
	 *  If it is a non-config data reload it.
	 *  If it is from an intent extra, load that.
	 */
	private void determineInitialPage()
	{
		// Chooses the opening page from the retained state string first, then from a "tab" intent
		// extra, then from the saved board preferences, and falls back to news (page 1) on any
		// error.
		String startingScreen = "";
		String confId = mDefaultConferenceId;
		try
		{
			int week = 1;
			String intentExtra = getIntent().getStringExtra("tab");
			String nonConfigExtra = (String) getLastNonConfigurationInstance();
			
			// A retained string means a configuration change, so the board ids and the games-today
			// choice saved before it are restored.
			if(nonConfigExtra != null)
			{
				startingScreen = nonConfigExtra;
				flag_after_configchange = 1;
				// Handle config Change				
				mLastViewedConferenceId_MB = PrefUtils.getString(mainContext, "config_change_conf", "default");				
				if(mLastViewedConferenceId_MB.equalsIgnoreCase("default"))
				{
					mLastViewedConferenceId_MB = null;
				}
				
				mLastViewedCategoryId_MB = PrefUtils.getString(mainContext, "config_change_conf_cat", "default");
				
				// Setting this flag keeps populateScores from resetting the restored games-today
				// choice.
				if(PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
				{
					flag_gametodayall = 1;
				}
			}
			else if(intentExtra != null)
			{
				startingScreen = intentExtra;
			}
			
            // A saved board conference of "default" means no board screen is waiting to be
            // reopened, so the starting string decides the page.
            if(PrefUtils.getString(mainContext, Globals.PREF_CURRENT_CONF, "default") != null)
            {
                if(PrefUtils.getString(mainContext, Globals.PREF_CURRENT_CONF, "default").equalsIgnoreCase("default"))
                {
                	// Handle Tab Changes	
					if(startingScreen.contains("%"))
					{
					    // For "schedule_12%5" the underscore is at 8 and the percent sign at 11,
					    // so the conference is "12" and the week 5; a board string such as
					    // "messageboard_12%cat" fails the number parse and leaves week at 1.
					    int index = 0;
					    index = startingScreen.indexOf('_');
					    int index2 = 0;
					    index2 = startingScreen.indexOf('%');
					    confId = startingScreen.substring(index + 1, index2);
						String weekText = startingScreen.substring(startingScreen.indexOf('%') + 1);
						try
						{
					        week = Integer.parseInt(weekText);
					    }
				        catch(NumberFormatException nfe){}
					}
					else if (startingScreen.contains("_"))
					{
						// Strings without a week or category, such as "news_12", yield the text
						// after the first underscore, "12".
						int index = 0;
						index = startingScreen.indexOf('_');
						confId = startingScreen.substring(index + 1);
					}
					
					if(startingScreen.startsWith("scores"))
					{
						if(PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
						{
							mLastViewedConferenceId = confId;
							// Moving to page 2 fires the page listener, which builds the scores
							// view for the conference set just above.
							vPage.setCurrentItem(2);
						}
						else
						{
							mLastViewedConferenceId = confId;
							vPage.setCurrentItem(2);
						}
		            }
					else if(startingScreen.startsWith("schedule"))
					{
						// Page 0 is where a new pager already sits, so the schedule is built
						// directly here rather than left to the page listener.
						vPage.setCurrentItem(0);
						populateCollegeScheduleWeek(week, confId, AnimUtils.InFromTop);
					}
					else if(startingScreen.startsWith("news"))
					{
						mLastViewedConferenceId = confId;
						vPage.setCurrentItem(1);
					}
					else if(startingScreen.equalsIgnoreCase("headline"))
					{
						// A headline opened from an intent is looked up in the default
						// conference's cached headlines; if it is not found, the news list is
						// shown.
						String headlineId = getIntent().getStringExtra("id");
						CollegeHeadline h = CollegeDataManager.findHeadlineById(mHeadlineCache.getHeadlines(mSportId, mDefaultConferenceId), headlineId);
						if(h != null)
						{
							setTabSelected(mNewsTabButton);
							showHeadlineView(h);
						}
						else
						{
							vPage.setCurrentItem(1);
						}
					}
					else if(startingScreen.startsWith("messageboard"))
					{
						mLastViewedConferenceId = confId;
						// The retained board ids go to preferences so the category task can
						// restore the same category.
						PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CONF, mLastViewedConferenceId_MB);
						PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CAT_MB, mLastViewedCategoryId_MB);
						vPage.setCurrentItem(3);
					}
					else
					{
						// No known tab in the string: the board preferences are reset and news
						// opens on the chosen conference.
						PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CONF, "default");
                        PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CAT_MB, "default");
						mLastViewedConferenceId = confId;
					                                                                   
	                    vPage.setCurrentItem(1);
					}
                }
                else
                {
                    // A saved board conference means a board screen was left for a child activity,
                    // so the board reopens when the flag is set.
                    if (startingScreen.contains("%"))
                    {
                        if (startingScreen.contains("messageboard"))
                        {
                            flag_MB_page = true;

                        }
                    }
                    if (flag_MB_page)
                    {
                        // Reopens the board with the conference and category saved just before the
                        // child activity started.
                        confId = PrefUtils.getString(mainContext, Globals.PREF_CURRENT_CONF, "default");
                        String categoryId = PrefUtils.getString(mainContext, Globals.PREF_CURRENT_CAT_MB, "default");
                        mLastViewedConferenceId_MB = confId;
                        mLastViewedCategoryId_MB = categoryId;
						vPage.setCurrentItem(3);
                    }
					else
					{
						// Board preferences without the flag are discarded and news is shown.
						PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CONF, "default");
                        PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CAT_MB, "default");
						vPage.setCurrentItem(1);
					}
                }
            }
            else
            {
                mLastViewedConferenceId = confId;
				vPage.setCurrentItem(1);
            }
		}
		catch(Exception e)
		{
			// A malformed extra or retained string lands here and opens news.
			LogUtils.warning(CLASS_TAG, "Error getting Extras from the calling Intent or NonConfig", e);
			vPage.setCurrentItem(1);
		}
	}
	
	/**
	 *	Shows the previously displayed view again, or the news if there is none.
	 */
	private void showPreviousNewsView()
	{
		isHeadlineShowing = false;
		// Only the schedule page keeps its own return slot; every other page returns into the news
		// slot.
		int page = vPage.getCurrentItem() == 0 ? 0 : 1;

        // mReturnNewsView holds the last list built by the schedule or news populate call; without
        // one the default conference's news is loaded.
        if(mReturnNewsView != null)
        {
			AnimUtils.InFromLeft.animateView(mReturnNewsView);
			if(page == 0)
			{
				mReturnScheduleView = mReturnNewsView;
			}
			else
			{
				mNewsView = mReturnNewsView;
			}
			adapter.notifyDataSetChanged();
			vPage.setCurrentItem(page);
		}
		else
		{
			populateNews(mDefaultConferenceId, AnimUtils.InFromTop);
		}
	}
	
	/**
	 *	Populate the schedules with the given week/conference.
	 */
	private void populateCollegeScheduleWeek(final int week, final String confId, AnimUtils animation)
	{
		// The fields are set before anything else, because the posted adapter code below reads
		// them instead of the captured arguments.
		mLastViewedConferenceId = confId;
		mDisplayedScheduleWeek = week;
		setTabSelected(mScheduleTabButton);
		final RelativeLayout tab = (RelativeLayout) mInflater.inflate(R.layout.schedule_tab, null);
		ImageButton schedule_back = (ImageButton) tab.findViewById(R.id.schedule_back);
		ImageButton schedule_next = (ImageButton) tab.findViewById(R.id.schedule_next);
		TextView week_number = (TextView) tab.findViewById(R.id.schedule_week_number);
		TextView conf_name = (TextView) tab.findViewById(R.id.schedule_conf_name);
		final ListView scheduleListView = (ListView) tab.findViewById(R.id.list_schedules);
		scheduleListView.setCacheColorHint(0);
		// Saved as both return slots, so closing a preview or recap restores this list.
		mReturnNewsView=tab;
		mReturnScheduleView= tab;
		setScheduleButtons(schedule_back, schedule_next, week_number, conf_name, week, confId);
		
		week_number.setText(CollegeDataManager.getWeekName(week, mSportId));
		if(mSportId == CollegeScheduleCache.FOOTBALL)
		{
			conf_name.setText(Conference.findByFootballId(confId).shortName());
		}
		else
		{
			conf_name.setText(Conference.findByBasketballId(confId).shortName());
		}
		
		// The cache may hit the network, so it is read on a worker thread; all view work is posted
		// back to the main thread.
		new Thread()
		{
			public void run()
	   		{
				if(mCollegeScheduleCache.getLeagueScheduleTotal(mSportId, week, confId) == 0)
				{
					// No data -> need to hit network
					showProgressDialog();
					mCollegeScheduleCache.updateLeagueSchedule(mSportId, week, confId);
				}
				
				// Computed on the worker thread so the list opens on the first game of today.
				final int index = CollegeDataManager.getIndexOfTodaysFirstSchedule(mCollegeScheduleCache.getLeagueShedules(mSportId, week, confId));
				mHandler.post(new Runnable()
                {
                    public void run() 
                    {
                    	try
                    	{
                    		// Reads the week and conference fields, which the latest populate call
                    		// has already set.
                    		mCollegeScheduleAdapter = new CollegeScheduleAdapter(MainActivity.this, R.layout.schedule_row, mCollegeScheduleCache.getLeagueShedules(mSportId, mDisplayedScheduleWeek, mLastViewedConferenceId));
                    		// The footer is added before setAdapter, which older platform versions
                    		// require for ListView footers.
                    		if(mCollegeScheduleAdapter.getCount() > 0)
                    		{
                    			setTimeZoneFooter(scheduleListView);
                    		}
                    		else
                    		{
                    			setErrorFooter(scheduleListView, "Schedules Are Not Available", true, true);
                    		}
                    		scheduleListView.setAdapter(mCollegeScheduleAdapter);
                    		scheduleListView.setSelection(index);
                    		setScheduleListListener(scheduleListView);
                    		// After an empty-cache fetch or a cache hit, a stale schedule is still
                    		// refreshed in the background.
                    		updateLeagueSchedule(week, confId);
                    	}
                    	catch(Exception e)
                    	{
                    		LogUtils.warning(CLASS_TAG, "Error setting up the Schedule Adapter", e);
                    	}
                		finally
                		{
                			// In finally, so the page is shown and the dialog dismissed even when
                			// building the adapter fails.
                			adapter.notifyDataSetChanged();
                			vPage.setCurrentItem(0);
                			dismissProgressDialog();
                		}
                    }
                });
	   		}
	    }.start();
	}
	
	/**
	 *	Sets the click listeners for the schedule list.
	 *	Clicking on a row shows its recap or preview, or else shares the schedule.
	 */
	private void setScheduleListListener(ListView list)
	{
		list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) 
            {
            	// A null result (for example a row with no schedule behind it) is ignored.
            	final CollegeSchedule schedule = mCollegeScheduleCache.getLeagueScheduleAtIndex(position, mSportId, mDisplayedScheduleWeek, mLastViewedConferenceId);
				if (schedule != null)
				{
					// A finished game with a recap id opens the recap, an unfinished one with a
					// preview id opens the preview, and anything else falls back to sharing.
					boolean showRecap = schedule.isFinal && (schedule.recapId != null) && (schedule.recapId.length() > 0) ? true : false;
					boolean showPreview = !schedule.isFinal && (schedule.previewId != null) && (schedule.previewId.length() > 0) ? true : false;
					if(showRecap)
					{
						downloadPreviewRecap(schedule, schedule.recapId);
					}
					else if(showPreview)
					{
						downloadPreviewRecap(schedule, schedule.previewId);
					}
					else
					{
						shareSchedule(schedule);
					}
				}
            }
        });
	}
	
	/**
	 *	Downloads the preview or recap for the given schedule. 
	 */
	private void downloadPreviewRecap(final CollegeSchedule schedule, final String previewId)
	{
		new Thread()
		{
			public void run()
	   		{
				// The parse runs on a worker thread; showPreviewRecapView shares the game instead
				// when it returns null.
				CollegeHeadlineParser collegeHeadlineParser = new CollegeHeadlineParser();
				final CollegeHeadline preview = collegeHeadlineParser.getCollegePreviewRecap(mSportId, previewId);
				mHandler.post(new Runnable()
	            {
	                public void run() 
	                {
	                	showPreviewRecapView(schedule, preview);
	                }
	            });
	   		}
	    }.start();
	}
	
	/**
	 *	Shares the schedule as a text block. 
	 */
	private void shareSchedule(final CollegeSchedule schedule)
	{
		// A date that fails to parse only drops the " on ..." part from the subject.
		Date gameDate = null;
		try {
			gameDate = CollegeDataManager.getScheduleDate(schedule);
		} catch (ParseException e) {
			LogUtils.debug(CLASS_TAG, "Error parsing date for click listener");
		}
		StringBuilder subject = new StringBuilder();
		subject.append(schedule.homeTeamName);
		subject.append(" vs ");
		subject.append(schedule.visitingTeamName);
		if(gameDate != null)
		{
			subject.append(" on ");
			// Formats as weekday, two spaces, month abbreviation and day of month.
			subject.append(new SimpleDateFormat("EEE,  MMM d").format(gameDate));
		}
		StringBuilder body = new StringBuilder();
		body.append("- College Football Schedules -\n\n");
		body.append(subject.toString());
		body.append("\n\nSent by a friend with the ");
		body.append(getResources().getString(R.string.app_name));
		body.append(".  Check it out!\n\n");
		
		boolean android_linked = getResources().getBoolean(R.bool.linkedToAndroidMarket);
		boolean amazon_linked = getResources().getBoolean(R.bool.linkedToAmazonMarket);
		String packageName = getPackageName();
		// The store link is added only when a store flag is set; with neither flag the body has no
		// link.
		if(android_linked == true)
		{
			body.append("http://market.android.com/search?q=pname:<packagename>".replace("<packagename>", packageName));
		}
		else if(amazon_linked == true)
		{
			body.append("http://www.amazon.com/gp/mas/dl/android?p=<packagename>".replace("<packagename>", packageName));
		}
		
		// A chooser lets the user pick any app that accepts plain text.
		Intent i = new Intent(Intent.ACTION_SEND);
    	i.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
    	i.putExtra(Intent.EXTRA_TEXT, body.toString());
    	i.setType("text/plain");
    	startActivity(Intent.createChooser(i, "Share This Game"));
	}
	
	/**
	 *	Updates the schedules if needed. 
	 */
	private void updateLeagueSchedule(final int week, final String confId)
	{
		new Thread()
		{
			public void run()
	   		{
				// Only refetches when the cache reports the data has aged; otherwise nothing
				// changes.
				if(mCollegeScheduleCache.shouldUpdateLeagueSchedule(mSportId, week, confId))
				{
					// Time has elapsed, update
					mCollegeScheduleCache.updateLeagueSchedule(mSportId, week, confId);
					
					mHandler.post(new Runnable()
		            {
		                public void run() 
		                {
		                	try
		                	{
		                		// The adapter may be null if no schedule page has been built yet.
		                		if(mCollegeScheduleAdapter != null)
		                		{
		                			mCollegeScheduleAdapter.setItems(mCollegeScheduleCache.getLeagueShedules(mSportId, week, confId));
		                			mCollegeScheduleAdapter.notifyDataSetChanged();
		                		}
		                	}
		                	catch(Exception e)
		                	{
		                		LogUtils.warning(CLASS_TAG, "Error Updating the Schedules Adapter", e);
		                	}
		                }
		            });
				}
	   		}
	    }.start();
	}
	
	/**
	 *	Sets the button for navigating the schedule, with the current data. 
	 */
	private void setScheduleButtons(ImageButton schedule_back, ImageButton schedule_next, TextView week_text, TextView conf_text, final int week, final String confId)
	{
		schedule_back.setEnabled(true);
		schedule_next.setEnabled(true);
		// Week 1 disables back; football week 16 and basketball week 19 disable next. With
		// else-if, only one button can be disabled at a time.
		if(week <= 1)
		{
			schedule_back.setEnabled(false);
		}
		else if(mSportId == CollegeScheduleCache.FOOTBALL && week >= 16){
			schedule_next.setEnabled(false);
		}
		else if(mSportId == CollegeScheduleCache.BASKETBALL && week >= 19){
			schedule_next.setEnabled(false);
		}
		
		schedule_back.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	// The listeners check the same bounds, so a disabled-looking button still cannot
	        	// step past them.
	        	if(week > 1)
	        	{
	        		populateCollegeScheduleWeek(week - 1, confId, AnimUtils.InFromLeft);
	        	}
	        }
	    });
		
		schedule_next.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	if(mSportId == CollegeScheduleCache.FOOTBALL && week < 16)
	        	{
	        		populateCollegeScheduleWeek(week + 1, confId, AnimUtils.InFromRight);
	        	}
	        	else if(mSportId == CollegeScheduleCache.BASKETBALL && week < 19)
	        	{
	        		populateCollegeScheduleWeek(week + 1, confId, AnimUtils.InFromRight);
	        	}
	        }
	    });
		
		week_text.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	showScheduleWeekSpinner(confId);
	        }
	    });
		
		conf_text.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	showScheduleConferenceSpinner(week);
	        }
	    });
	}
	
	/**
	 *	Shows the week spinner to navigate the schedule. 
	 */
	private void showScheduleWeekSpinner(final String confId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Select a Week");
	    builder.setCancelable(true);
	    
	    if(mSportId == CollegeScheduleCache.FOOTBALL)
	    {
	    	builder.setItems(R.array.football_schedule_weeks, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		            // Dialog rows are zero-based and weeks start at 1, so row 0 opens week 1.
		            populateCollegeScheduleWeek((item + 1), confId, AnimUtils.InFromTop);
		        }
		    }).show();
	    }
	    else
	    {
	    	builder.setItems(R.array.basketball_schedule_weeks, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		            populateCollegeScheduleWeek((item + 1), confId, AnimUtils.InFromTop);
		        }
		    }).show();
	    }
	}
	
	/**
	 *	Shows the conference spinner to navigate the schedule. 
	 */
	private void showScheduleConferenceSpinner(final int week)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Select a Conference");
	    builder.setCancelable(true);
	    
	    Drawable icon = getTeamIcon();
	    if(icon != null)
	    {
	    	builder.setIcon(icon);
	    }
	    
	    if(mSportId == CollegeScheduleCache.FOOTBALL)
	    {
	    	builder.setAdapter(Conference.getArrayAdapter(this, false), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	// Rows map to conference index item+1, while the scores spinner, built with
		        	// true, maps rows directly and checks for the "_gt" entry.
		        	populateCollegeScheduleWeek(week, Conference.findIndex(item+1).footballId(), AnimUtils.InFromTop);
		        }
		    }).show();
	    }
	    else
	    {
	    	builder.setAdapter(Conference.getArrayAdapter(this, false), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	populateCollegeScheduleWeek(week, Conference.findIndex(item+1).basketballId(), AnimUtils.InFromTop);
		        }
		    }).show();
	    }
	}
	
	/**
	 *	Shows the Preview/Recap view with the downloaded preview recap info. 
	 */
	public void showPreviewRecapView(final CollegeSchedule schedule, final CollegeHeadline headline)
	{
		// Without a downloaded preview or recap, the game is shared instead.
		if(headline == null)
		{
			shareSchedule(schedule);
		}
		else
		{
			try
		    {
				// The dialog is posted, so it appears after this method returns; the finally block
				// posts its dismissal right after.
				showProgressDialog();
		 		isHeadlineShowing = true;
		 		
                // inflate the view
		 		final View tab = mInflater.inflate(R.layout.headline_view, null);
                // get the animation
		 		AnimUtils.InFromRight.animateView(tab);
			    ImageView headlineImage = (ImageView) tab.findViewById(R.id.headline_image);
			    headlineImage.setVisibility(View.GONE);
			    
		 		TextView headlineTitle = (TextView) tab.findViewById(R.id.headline_title);
                headlineTitle.setText(headline.title);
                TextView headlineContent = (TextView) tab.findViewById(R.id.headline_content);
                // trim the returned string and double its line breaks
                String content = StringUtils.smartTrim(headline.content).replaceAll("\n\n", "\n").replaceAll("\n", "\n\n");
                // Source title and author are appended below the text; the author is skipped when
                // it matches the title ignoring case. Before that, the content is trimmed, doubled
                // newlines are collapsed and every newline is doubled, so "a\n\nb\nc" becomes
                // "a\n\nb\n\nc".
                if((headline.sourceTitle.length() > 0) || (headline.sourceAuthor.length() > 0))
				{
					content += "\n";
					if(headline.sourceTitle.length() > 0)
					{
						content += "\n" + headline.sourceTitle;
					}
				    if((headline.sourceAuthor.length() > 0) && (!headline.sourceAuthor.equalsIgnoreCase(headline.sourceTitle)))
				    {
				    	content += "\n" + headline.sourceAuthor;
				    }
				}
                headlineContent.setText("\t " + content);
			    
			    Button shareHeadline = (Button) tab.findViewById(R.id.headline_share);
			    // The headline layout's buttons are relabelled for a game: share the game, and
			    // close back to the schedule.
			    shareHeadline.setText("Share Game");
			    shareHeadline.setOnClickListener(new View.OnClickListener() 
                {
            		public void onClick(View v)
                	{
                		shareSchedule(schedule);
                	}
                });
			    
			    final Button viewHeadlineOnline = (Button) tab.findViewById(R.id.headline_view);
			    viewHeadlineOnline.setText("Close");
			    viewHeadlineOnline.setOnClickListener(new View.OnClickListener() 
			    	{
			    		public void onClick(View v)
			    		{
			    			showPreviousNewsView();
			    		}
			    	});
				// The view goes into the schedule slot, page 0; BACK or Close restores the saved
				// schedule list.
				mReturnScheduleView =tab;  
			    adapter.notifyDataSetChanged();
	        	vPage.setCurrentItem(0);
	        }
	        catch(Exception exception)
	        {
	       		// On failure the schedule is rebuilt and the game shared, so the tap still does
	       		// something.
	       		LogUtils.error(CLASS_TAG, "ERROR Creating Preview/Recap Activity: ", exception);
	            populateCollegeScheduleWeek(mDisplayedScheduleWeek, mLastViewedConferenceId, AnimUtils.InFromTop);
	            shareSchedule(schedule);
	        }
	        finally
	        {
	        	dismissProgressDialog();
	        }
		}
	}
	
	/**
	 *	Shows the Headline view with the downloaded headline info. 
	 */
	public void showHeadlineView(final CollegeHeadline headline)
	{
		// inflate the view
		final View tab = mInflater.inflate(R.layout.headline_view, null);
        // get the animation
		AnimUtils.InFromRight.animateView(tab);
		try
        {
			// set the image view
			ImageView headlineImage = (ImageView) tab.findViewById(R.id.headline_image);
	        // An image is loaded only when the URL is not empty; a load error hides the image.
	        if(!headline.imageUrl.equals(""))
	        {
	        	try
	        	{
	        		ImageCache.getInstance().fillImageView(headlineImage, headline.imageUrl);
		        	headlineImage.setVisibility(View.VISIBLE);
	        	}
	        	catch(Exception exception)
	        	{
	        		LogUtils.error(CLASS_TAG, "Error loading image from ImageCache: ", exception);
	        		headlineImage.setVisibility(View.GONE);
	        	}
	        }
        
        
        	// The text is prepared on a worker thread and only the page switch is posted to the
        	// main thread.
        	new Thread()
        	{
		        public void run()
		        {
		        	showProgressDialog();
		        	TextView headlineTitle = (TextView) tab.findViewById(R.id.headline_title);
	                headlineTitle.setText(headline.title);
	                TextView headlineContent = (TextView) tab.findViewById(R.id.headline_content);
	                String content = headline.content;
	                // Each removeformobile block is cut out with its tags; 18 is the length of the
	                // closing tag, so "A<removeformobile>x</removeformobile>B" becomes "AB".
	                while (content.contains("<removeformobile>"))
	        		{
	        			String before = content.substring(0, content.indexOf("<removeformobile>"));
	        			String after = content.substring(content.indexOf("</removeformobile>") + 18, content.length());
	        			content = before + after;
	        		}
	                // double the line breaks
	                content = content.replace("\n", "\n\n");
	                // add source title/title if they aren't empty
	                if((headline.sourceTitle.length() > 0) || (headline.sourceAuthor.length() > 0))
					{
						content += "\n";
						if(headline.sourceTitle.length() > 0)
						{
							content += "\n" + headline.sourceTitle;
						}
					    if((headline.sourceAuthor.length() > 0) && (!headline.sourceAuthor.equalsIgnoreCase(headline.sourceTitle)))
					    {
					    	content += "\n" + headline.sourceAuthor;
					    }
					}
	                headlineContent.setText("\t " + content);
				    
				    Button shareHeadline = (Button) tab.findViewById(R.id.headline_share);
				    shareHeadline.setOnClickListener(new View.OnClickListener()
                    {
                		public void onClick(View v)
                    	{
                			Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        	shareIntent.putExtra(Intent.EXTRA_TEXT, headline.sourceUrl);
                        	shareIntent.putExtra(Intent.EXTRA_SUBJECT, "College News: " + headline.title);
                        	shareIntent.setType("text/plain");
                        	startActivity(Intent.createChooser(shareIntent, "Share"));
                    	}
                    });
				    
				    final Button viewHeadlineOnline = (Button) tab.findViewById(R.id.headline_view);
				    // The headline replaces the news slot; showPreviousNewsView restores the list
				    // from mReturnNewsView.
				    mNewsView =tab;
				    // With no source URL the view-online button is hidden rather than left
				    // pointing nowhere.
				    if(headline.sourceUrl.equals(""))
					{
				    	viewHeadlineOnline.setVisibility(View.GONE);
					}
				    else
				    {
				    	viewHeadlineOnline.setVisibility(View.VISIBLE);
				    	viewHeadlineOnline.setOnClickListener(new View.OnClickListener() 
	                	{
	                		public void onClick(View v)
	                    	{
	                    		Uri uri = Uri.parse(headline.sourceUrl);
	                    		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	                    	}
	                    });
				    }
				    
				    mHandler.post(new Runnable()
				    {
		        		public void run()
				        {
		        			try {
		        				isHeadlineShowing = true;
		        				// Marks page 1 as holding a headline, so a swipe back to it keeps
		        				// the headline.
		        				viewCounter = 1;
		        				dismissProgressDialog();
			        			adapter.notifyDataSetChanged();
			        			vPage.setCurrentItem(1);
		        			} catch (Exception e) {
		        				dismissProgressDialog();
		                		LogUtils.error(CLASS_TAG, "Error setting up the Headline view: ", e);
		        			}
		        		}
				    });
        		}
			}.start();
        }
        catch(Exception exception)
        {
       		LogUtils.error(CLASS_TAG, "ERROR Creating Headline Activity: ", exception);
            populateNews(mDefaultConferenceId, AnimUtils.InFromTop);
        }
	}
	
	/**
	 *	Populates the scores with the given conference. 
	 */
	private void populateScores(String confId, AnimUtils animation)
	{
		// The first scores load after start resets games-today to false, unless a configuration
		// change set the flag to keep it.
		if(flag_gametodayall == 0)
		{
			PrefUtils.saveBoolean(mainContext, "gameTodayIsSelected", false);
			flag_gametodayall = 1;
		}
		// "_gt" turns games-today on without changing the last conference, so leaving that mode
		// returns to the old conference.
		if(confId.equalsIgnoreCase("_gt"))
		{
			PrefUtils.saveBoolean(mainContext, "gameTodayIsSelected", true);
		}
		else
		{
			// While games-today is on, a real conference id keeps the mode on and is ignored;
			// callers clear the preference first when they leave the mode.
			if(PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
			{
				PrefUtils.saveBoolean(mainContext, "gameTodayIsSelected", true);
			}
			else
			{
				PrefUtils.saveBoolean(mainContext, "gameTodayIsSelected", false);
				mLastViewedConferenceId = confId;
			}
		}
		
		setTabSelected(mScoresTabButton);
		final View tab = mInflater.inflate(R.layout.scores_tab, null);
		ImageButton scores_back = (ImageButton) tab.findViewById(R.id.scores_back);
		ImageButton scores_next = (ImageButton) tab.findViewById(R.id.scores_next);
		TextView conf_name = (TextView) tab.findViewById(R.id.scores_conf_name);
		final ListView scoresListView = (ListView) tab.findViewById(R.id.list_scores);
		scoresListView.setCacheColorHint(0);
		mReturnScoreView =tab;
		
		String conferenceText = null;
		// The label decides where setScoresButtons places the user in the conference list.
		if(PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
		{
			conferenceText = "Games Today";
		}
		else
		{
			if(mSportId == CollegeScheduleCache.FOOTBALL)
			{
				conferenceText = Conference.findByFootballId(mLastViewedConferenceId).fullName();
			}
			else if(mSportId == CollegeScheduleCache.BASKETBALL)
			{
				conferenceText = Conference.findByBasketballId(mLastViewedConferenceId).fullName();
			}
		}
		
		if(conferenceText != null)
		{
			conf_name.setText(conferenceText);
		}
		
		setScoresButtons(scores_back, scores_next, conf_name);
		new Thread()
		{
			public void run()
	   		{
				// Games-today data does not come from the week cache; it is fetched in the posted
				// code below.
				if(PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
				{
					showProgressDialog();
				}
				else
				{
					if(mGameCache.getWeekGameTotal(mSportId, mLastViewedConferenceId) == 0)
					{
						// No data -> need to hit network
						showProgressDialog();
						mGameCache.updateWeekGames(mSportId, mLastViewedConferenceId);
					}
					// The list opens on the first live game of the cached week.
					index = CollegeDataManager.getIndexOfFirstLiveGame(mGameCache.getWeekGames(mSportId, mLastViewedConferenceId));
				}
				
				mHandler.post(new Runnable()
                {
                    public void run() 
                    {
                    	try
                    	{
                    		if(mSportId == CollegeScheduleCache.FOOTBALL)
                    		{
                    			ArrayList<CollegeGame> footballGamesThisWeek;
                    			// The today list is fetched on the main thread through the parser,
                    			// and the selection moves to its first live game when the list is
                    			// not empty.
                    			if(PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
                    			{
                    				CollegeGameParser parser = new CollegeGameParser();
                    				footballGamesThisWeek = parser.getGamesForTodayAllConferenceScore(CollegeScheduleCache.FOOTBALL);
                    				if(footballGamesThisWeek != null && footballGamesThisWeek.size() > 0)
                    				{
										index = CollegeDataManager.getIndexOfFirstLiveGame(footballGamesThisWeek);
                    				}
                    			}
                    			else
                    			{
                    				footballGamesThisWeek = mGameCache.getWeekGames(mSportId, mLastViewedConferenceId);
                    			}
                    			
                    			int viewId;
                    			// Screen size 7 or landscape use the wider row layout.
                    			if(mScreenSize == 7)
                    			{
                    				viewId = R.layout.scores_row_7;
                    			}
                    			else
                    			{
                    				viewId = R.layout.scores_row;
                    			}
                    			
                    			int ort = getResources().getConfiguration().orientation;
                				if (ort == Configuration.ORIENTATION_LANDSCAPE)
                				{
                					viewId=R.layout.scores_row_7;
                				}
                    			mFootballScoresAdapter = new FootballScoresAdapter(MainActivity.this, viewId, footballGamesThisWeek);
                    			if(mFootballScoresAdapter.getCount() > 0)
                        		{
                        			setTimeZoneFooter(scoresListView);
                        		}
                        		else
                        		{
                        			setErrorFooter(scoresListView, "Scores Are Not Available", true, false);
                        		}
                    			scoresListView.setAdapter(mFootballScoresAdapter);
                    		}
                    		else if(mSportId == CollegeScheduleCache.BASKETBALL)
                    		{
                    			ArrayList<CollegeGame> basketballGamesThisWeek;
                    			
                    			if(PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
                    			{
                    				CollegeGameParser parser = new CollegeGameParser();
                    				basketballGamesThisWeek = parser.getGamesForTodayAllConferenceScore(CollegeScheduleCache.BASKETBALL);
                    				if(basketballGamesThisWeek != null && basketballGamesThisWeek.size() > 0)
                    				{
										index = CollegeDataManager.getIndexOfFirstLiveGame(basketballGamesThisWeek);
                    				}
                    			}
                    			else
                    			{
                    				basketballGamesThisWeek = mGameCache.getWeekGames(mSportId, mLastViewedConferenceId);
                    			}
                    			
                    			int viewIdbascket;
                    			if(mScreenSize == 7)
                    			{
                    				viewIdbascket = R.layout.scores_basketball_row_7;
                    			}
                    			else
                    			{
                    				viewIdbascket = R.layout.scores_basketball_row;
                    			}
                    			int ort = getResources().getConfiguration().orientation;
                				if (ort == Configuration.ORIENTATION_LANDSCAPE)
                				{
                					viewIdbascket=R.layout.scores_basketball_row_7;
                				}
                				
                    			mBasketballScoresAdapter = new BasketballScoresAdapter(MainActivity.this, viewIdbascket, basketballGamesThisWeek);
                    			if(mBasketballScoresAdapter.getCount() > 0)
                        		{
                        			setTimeZoneFooter(scoresListView);
                        		}
                        		else
                        		{
                        			setErrorFooter(scoresListView, "Scores Are Not Available", true, false);
                        		}
                    			scoresListView.setAdapter(mBasketballScoresAdapter);
                    		}
                    		
                    		// Only week data gets a background refresh; the games-today list is
                    		// fetched fresh on each populate.
                    		if(PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
                            {
                            	scoresListView.setSelection(index);
                            }
                    		else
                    		{
								scoresListView.setSelection(index);
                    			updateScores();
                    		}
                    	}
                    	catch(Exception e)
                    	{
                    		LogUtils.error(CLASS_TAG, "Error setting up the Scores Adapter", e);
                    	}
                		finally
                		{
                			// In finally, so the dialog closes and page 2 shows even when adapter
                			// setup fails.
                			dismissProgressDialog();
                			adapter.notifyDataSetChanged();
                			vPage.setCurrentItem(2);
                		}
                    }
                });
	   		}
	    }.start();
	}
	
	/**
	 *	Updates the scores for the current conference. 
	 */
	private void updateScores()
	{
		new Thread()
		{
			public void run()
	   		{
				// Refetches the current conference's week games only when the cache says they have
				// aged, then refreshes the adapter of the active sport on the main thread.
				if(mGameCache.shouldUpdateWeeksGames(mSportId, mLastViewedConferenceId))
				{
					// Time has elapsed, update
					mGameCache.updateWeekGames(mSportId, mLastViewedConferenceId);
					
					mHandler.post(new Runnable()
		            {
		                public void run() 
		                {
		                	try
		                	{
		                		if(mSportId == CollegeScheduleCache.FOOTBALL)
		                		{
		                			if(mFootballScoresAdapter != null)
		                			{
			                			mFootballScoresAdapter.setItems(mGameCache.getWeekGames(mSportId, mLastViewedConferenceId));
			                			mFootballScoresAdapter.notifyDataSetChanged();
		                			}
		                		}
		                		else if(mSportId == CollegeScheduleCache.BASKETBALL)
		                		{
		                			if(mBasketballScoresAdapter != null)
		                			{
			                			mBasketballScoresAdapter.setItems(mGameCache.getWeekGames(mSportId, mLastViewedConferenceId));
			                			mBasketballScoresAdapter.notifyDataSetChanged();
		                			}
		                		}
		                	}
		                	catch(Exception e)
		                	{
		                		LogUtils.error(CLASS_TAG, "Error Updating the Scores Adapter", e);
		                	}
		                }
		            });
				}
	   		}
	    }.start();
	}
	
	/**
	 *	Sets the button for navigating the scores, with the current data. 
	 */
	private void setScoresButtons(ImageButton scores_back, ImageButton scores_next, TextView scores_text)
	{
		// The position comes from the label text, so "Games Today" and each full name map to their
		// own index.
		int total = Conference.totalConferences();
		final int index = Conference.findIndexByFullName(scores_text.getText().toString());
		scores_back.setEnabled(true);
		scores_next.setEnabled(true);
		
		// Index 0 or lower (including a label not found) disables back; the last index disables
		// next.
		if(index <= 0)
		{
			scores_back.setEnabled(false);
		}
		else if (index >= total - 1)
		{
			scores_next.setEnabled(false);
		}
		
		scores_back.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	String nextConfId;
	        	if(PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
	        	{
	        		nextConfId = "_gt";
	        	}
	        	else
	        	{
	        		nextConfId = mLastViewedConferenceId;
	        	}
	    		// The sport branch always replaces the starting value, so the step moves by index
	    		// from the current label.
	    		if(mSportId == CollegeScheduleCache.FOOTBALL)
	    		{
	    			nextConfId = Conference.findFootballIdByIndex(index-1);
	    		}
	    		else if(mSportId == CollegeScheduleCache.BASKETBALL)
	    		{
	    			nextConfId = Conference.findBasketballIdByIndex(index-1);
	    		}
	    		
	    		// Leaving for a real conference clears games-today, so populateScores accepts the
	    		// new id; stepping onto the "_gt" entry leaves the flag for populateScores to set.
	    		if(!nextConfId.equalsIgnoreCase("_gt"))
	    		{
	    			PrefUtils.saveBoolean(mainContext, "gameTodayIsSelected", false);
	    		}
	    		populateScores(nextConfId, AnimUtils.InFromLeft);
	        }
	    });
		
		scores_next.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	String nextConfId;
	        	if(PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
	        	{
	        		nextConfId = "_gt";
	        	}
	        	else
	        	{
	        		nextConfId = mLastViewedConferenceId;
	        	}
	    		if(mSportId == CollegeScheduleCache.FOOTBALL)
	    		{
	    			nextConfId = Conference.findFootballIdByIndex(index+1);
	    		}
	    		else if(mSportId == CollegeScheduleCache.BASKETBALL)
	    		{
	    			nextConfId = Conference.findBasketballIdByIndex(index+1);
	    		}
	    		
	    		if(!nextConfId.equalsIgnoreCase("_gt"))
	    		{
	    			PrefUtils.saveBoolean(mainContext, "gameTodayIsSelected", false);
	    		}
	    		populateScores(nextConfId, AnimUtils.InFromRight);
	        }
	    });
		
		scores_text.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	showScoresConferenceSpinner();
	        }
	    });
	}
	
	/**
	 *	Shows the conference spinner to navigate the scores. 
	 */
	private void showScoresConferenceSpinner()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Select a Conference");
	    builder.setCancelable(true);
	    
	    Drawable icon = getTeamIcon();
	    if(icon != null)
	    {
	    	builder.setIcon(icon);
	    }
	   
	    if(mSportId == CollegeScheduleCache.FOOTBALL)
	    {
	    	builder.setAdapter(Conference.getArrayAdapter(this, true), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	// This list, built with true, includes the games-today entry, so rows map
		        	// straight to conference indexes.
		        	if(Conference.findIndex(item).footballId().equalsIgnoreCase("_gt"))
		        	{
		        		PrefUtils.saveBoolean(mainContext, "gameTodayIsSelected", true);
		        		populateScores("_gt", AnimUtils.InFromTop);
		        	}
		        	else
		        	{
		        		PrefUtils.saveBoolean(mainContext, "gameTodayIsSelected", false);
		        		mLastViewedConferenceId = Conference.findIndex(item).footballId();
						populateScores(mLastViewedConferenceId, AnimUtils.InFromTop);
		        	}
		        }
		    }).show();
	    }
	    else
	    {
	        builder.setAdapter(Conference.getArrayAdapter(this, true), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	if(Conference.findIndex(item).footballId().equalsIgnoreCase("_gt"))
		        	{
		        		PrefUtils.saveBoolean(mainContext, "gameTodayIsSelected", true);
		        		populateScores("_gt", AnimUtils.InFromTop);
		        	}
		        	else
		        	{
		        		PrefUtils.saveBoolean(mainContext, "gameTodayIsSelected", false);
		        		mLastViewedConferenceId = Conference.findIndex(item).basketballId();
						populateScores(mLastViewedConferenceId, AnimUtils.InFromTop);
		        	}
		        }
		    }).show();
	    }
	}
	
	/**
	 *	To open the custom preferences. 
	 */
	private void populateOptions()
	{
		setTabSelected(mOptionsTabButton);
		// Puts the custom preference layout into the options slot, page 4.
		final View tab = mInflater.inflate(R.layout.custom_pref, null);
		getResources();
		mOptionView = tab;
		adapter.notifyDataSetChanged();
		vPage.setCurrentItem(4);
	}
	
	/**
	 *	Populates the news with the given conference. 
	 */
	private void populateNews(String confId, AnimUtils animation)
	{
		// The conference is stored first, because the worker and the click listener read the
		// field.
		mLastViewedConferenceId = confId;
		setTabSelected(mNewsTabButton);
		final View tab = mInflater.inflate(R.layout.news_tab, null);
		ImageButton news_back = (ImageButton) tab.findViewById(R.id.news_back);
		ImageButton news_next = (ImageButton) tab.findViewById(R.id.news_next);
		TextView conf_name = (TextView) tab.findViewById(R.id.news_conf_name);
		mNewsListView = (ListView) tab.findViewById(R.id.list_news);
		mNewsListView.setCacheColorHint(0);
		// The list is saved as both the return view and the page 1 view, so closing a headline
		// comes back here.
		mReturnNewsView =tab;
		mNewsView =tab;
		String conferenceText = null;
		if(mSportId == CollegeScheduleCache.FOOTBALL)
		{
			conferenceText = Conference.findByFootballId(mLastViewedConferenceId).fullName();
		}
		else if(mSportId == CollegeScheduleCache.BASKETBALL)
		{
			conferenceText = Conference.findByBasketballId(mLastViewedConferenceId).fullName();
		}
		
		if(conferenceText != null)
		{
			conf_name.setText(conferenceText);
		}
		
		setNewsButtons(news_back, news_next, conf_name);
		
		new Thread()
		{
			public void run()
	   		{
				// Unlike scores, news is refetched whenever the cache reports it stale, not only
				// when empty.
				if(mHeadlineCache.shouldUpdateNews(mSportId, mLastViewedConferenceId))
				{
					// Needs Update -> hit the network
					showProgressDialog();
					mHeadlineCache.updateHeadlines(mSportId, mLastViewedConferenceId);
				}
				
				mHandler.post(new Runnable()
                {
                    public void run() 
                    {
                    	try
                    	{
                    		mNewsListAdapter = new HeadlinesAdapter(MainActivity.this, R.layout.story_row, mHeadlineCache.getHeadlines(mSportId, mLastViewedConferenceId));
                    		int count = mNewsListAdapter.getCount();
                    		// No headlines adds an error footer; 16 to 25 headlines add a
                    		// load-more footer, so 20 shows it while 15 and 26 do not.
                    		if(count == 0)
                    			setErrorFooter(mNewsListView, "Headlines Are Not Available", true, false);
                    		else if(count > 15 && count < 26)
                    			setMoreNewsFooter(mNewsListView);
                    		// Footers are added before setAdapter, which older ListView versions
                    		// require.
                    		mNewsListView.setAdapter(mNewsListAdapter);
                    		setNewsListListener(mNewsListView);
                    	}
                    	catch(Exception e)
                    	{
                    		LogUtils.warning(CLASS_TAG, "Error setting up the news Adapter", e);
                    	}	
                		finally
                		{
                			adapter.notifyDataSetChanged();
                			vPage.setCurrentItem(1);
                			dismissProgressDialog();
                		}
                    }
                });
	   		}
	    }.start();
	}
	
	/**
	 *	Updates the news for the current conference. 
	 */
	private void updateNews()
	{
		new Thread()
		{
			public void run()
	   		{
				// The refetch and adapter update run on the worker thread, with no post to the
				// main thread.
				if(mHeadlineCache.shouldUpdateNews(mSportId, mLastViewedConferenceId))
				{
					mHeadlineCache.updateHeadlines(mSportId, mLastViewedConferenceId);
				}
				if(mNewsListAdapter != null)
				{
					mNewsListAdapter.setItems(MainActivity.this, mHeadlineCache.getHeadlines(mSportId, mLastViewedConferenceId));
				}
	   		}
	    }.start();
	}
	
	/**
	 *	Sets the click listeners for the news list. 
	 */
	private void setNewsListListener(ListView list)
	{
		list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) 
            {
            	// The footer sits just after the last headline, so with 20 headlines row 20 is the
            	// load-more footer.
            	if(position == mHeadlineCache.getHeadlineTotal(mSportId, mLastViewedConferenceId))
            	{
            		loadMoreNews();
            	}
            	else
            	{
            		CollegeHeadline headline = mHeadlineCache.getHeadlineAtIndex(position, mSportId, mLastViewedConferenceId);
            		showHeadlineView(headline);
            	}
            }
        });
	}
	
	/**
	 *	Sets the button for navigating the news, with the current data. 
	 */
	private void setNewsButtons(ImageButton news_back, ImageButton news_next, TextView conf_text)
	{
		int total = Conference.totalConferences();
		final int index = Conference.findIndexByFullName(conf_text.getText().toString());
		news_back.setEnabled(true);
		news_next.setEnabled(true);
		
		// Back is disabled at index 1 or lower, one higher than on the scores bar, matching the
		// news spinner that also leaves index 0 out.
		if(index <= 1)
		{
			news_back.setEnabled(false);
		}
		else if(index >= total - 1)
		{
			news_next.setEnabled(false);
		}
		
		news_back.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	String nextConfId = mLastViewedConferenceId;
	    		if(mSportId == CollegeScheduleCache.FOOTBALL)
	    		{
	    			nextConfId = Conference.findFootballIdByIndex(index-1);
	    		}
	    		else if(mSportId == CollegeScheduleCache.BASKETBALL)
	    		{
	    			nextConfId = Conference.findBasketballIdByIndex(index-1);
	    		}
	    		populateNews(nextConfId, AnimUtils.InFromLeft);
	        }
	    });
		
		news_next.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	String nextConfId = mLastViewedConferenceId;
	    		if(mSportId == CollegeScheduleCache.FOOTBALL)
	    		{
	    			nextConfId = Conference.findFootballIdByIndex(index+1);
	    		}
	    		else if(mSportId == CollegeScheduleCache.BASKETBALL)
	    		{
	    			nextConfId = Conference.findBasketballIdByIndex(index+1);
	    		}
	    		populateNews(nextConfId, AnimUtils.InFromRight);
	        }
	    });
		
		conf_text.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	showNewsConferenceSpinner();
	        }
	    });
	}

	/**
	 *	Shows the conference spinner to navigate the news. 
	 */
	private void showNewsConferenceSpinner()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Select a Conference");
	    builder.setCancelable(true);
	    
	    Drawable icon = getTeamIcon();
	    if(icon != null)
	    {
	    	builder.setIcon(icon);
	    }
	    
	    builder.setAdapter(Conference.getArrayAdapter(this, false), new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int item) 
	        {
	            String nextConfId;
	        	if(mSportId == CollegeScheduleCache.FOOTBALL)
	            {
	        		// Rows map to conference index item+1, the same offset as the schedule
	        		// spinner.
	        		nextConfId = Conference.findIndex(item+1).footballId();
	            }
	            else
	            {
	                nextConfId = Conference.findIndex(item+1).basketballId();
	            }
	            populateNews(nextConfId, AnimUtils.InFromTop);
	        }
	    });
	    
	    builder.show();
	}

    
	/**
	 *	Sets the selected tab, and un-selects the rest. 
	 */
	private void setTabSelected(View tab)
	{
		// Any tab selection ends headline mode and resets viewCounter, so BACK and swipes act
		// normally again.
		isHeadlineShowing = false;
		viewCounter = 0;
		int orientation = getResources().getConfiguration().orientation;
		
		// The coloured strips exist only in portrait; in landscape only the buttons' selected
		// state changes.
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(tab == mScheduleTabButton)
			{
				
				mScoresLine.setBackgroundColor(Color.BLACK);
				mNewsLine.setBackgroundColor(Color.BLACK);
				mOptionLine.setBackgroundColor(Color.BLACK);
				mMsgBoardLine.setBackgroundColor(Color.BLACK);
				mScheduleLine.setBackgroundColor(getResources().getColor(R.color.team_color));
				mScheduleTabButton.setSelected(true);
				mNewsTabButton.setSelected(false);
				mScoresTabButton.setSelected(false);
				mOptionsTabButton.setSelected(false);
				mMsgBoardTabButton.setSelected(false);
				
			}
			else if(tab == mNewsTabButton)
			{
				
				mScoresLine.setBackgroundColor(Color.BLACK);
				mScheduleLine.setBackgroundColor(Color.BLACK);
				mOptionLine.setBackgroundColor(Color.BLACK);
				mMsgBoardLine.setBackgroundColor(Color.BLACK);
				mNewsLine.setBackgroundColor(getResources().getColor(R.color.team_color));
				mScheduleTabButton.setSelected(false);
				mNewsTabButton.setSelected(true);
				mScoresTabButton.setSelected(false);
				mOptionsTabButton.setSelected(false);
				mMsgBoardTabButton.setSelected(false);
			}
			else if(tab == mScoresTabButton)
			{
				
				mNewsLine.setBackgroundColor(Color.BLACK);
				mScheduleLine.setBackgroundColor(Color.BLACK);
				mOptionLine.setBackgroundColor(Color.BLACK);
				mMsgBoardLine.setBackgroundColor(Color.BLACK);
				mScoresLine.setBackgroundColor(getResources().getColor(R.color.team_color));
				
				mScheduleTabButton.setSelected(false);
				mNewsTabButton.setSelected(false);
				mScoresTabButton.setSelected(true);
				mOptionsTabButton.setSelected(false);
				mMsgBoardTabButton.setSelected(false);
			}
			else if(tab == mMsgBoardTabButton)
			{
				
				mNewsLine.setBackgroundColor(Color.BLACK);
				mScheduleLine.setBackgroundColor(Color.BLACK);
				mScoresLine.setBackgroundColor(Color.BLACK);
				mOptionLine.setBackgroundColor(Color.BLACK);
				mMsgBoardLine.setBackgroundColor(getResources().getColor(R.color.team_color));
				
				mScheduleTabButton.setSelected(false);
				mNewsTabButton.setSelected(false);
				mScoresTabButton.setSelected(false);
				mOptionsTabButton.setSelected(false);
				mMsgBoardTabButton.setSelected(true);
			}
			else if(tab == mOptionsTabButton)
			{
				
				mNewsLine.setBackgroundColor(Color.BLACK);
				mScheduleLine.setBackgroundColor(Color.BLACK);
				mScoresLine.setBackgroundColor(Color.BLACK);
				mMsgBoardLine.setBackgroundColor(Color.BLACK);
				mOptionLine.setBackgroundColor(getResources().getColor(R.color.team_color));
				mScheduleTabButton.setSelected(false);
				mNewsTabButton.setSelected(false);
				mScoresTabButton.setSelected(false);
				mOptionsTabButton.setSelected(true);
				mMsgBoardTabButton.setSelected(false);
			}
		}
		else
		{
			if(tab == mScheduleTabButton)
			{
				mScheduleTabButton.setSelected(true);
				mNewsTabButton.setSelected(false);
				mScoresTabButton.setSelected(false);
				mOptionsTabButton.setSelected(false);
				mMsgBoardTabButton.setSelected(false);
			}
			else if(tab == mNewsTabButton)
			{
				mScheduleTabButton.setSelected(false);
				mNewsTabButton.setSelected(true);
				mScoresTabButton.setSelected(false);
				mOptionsTabButton.setSelected(false);
				mMsgBoardTabButton.setSelected(false);
			}
			else if(tab == mScoresTabButton)
			{
				mScheduleTabButton.setSelected(false);
				mNewsTabButton.setSelected(false);
				mScoresTabButton.setSelected(true);
				mOptionsTabButton.setSelected(false);
				mMsgBoardTabButton.setSelected(false);
			}
			else if(tab == mMsgBoardTabButton)
			{
				mScheduleTabButton.setSelected(false);
				mNewsTabButton.setSelected(false);
				mScoresTabButton.setSelected(false);
				mOptionsTabButton.setSelected(false);
				mMsgBoardTabButton.setSelected(true);
			}
			else if(tab == mOptionsTabButton)
			{
				mScheduleTabButton.setSelected(false);
				mNewsTabButton.setSelected(false);
				mScoresTabButton.setSelected(false);
				mOptionsTabButton.setSelected(true);
				mMsgBoardTabButton.setSelected(false);
			}
		}
	}
	
	/**
	 *	Updates the information in the current view. 
	 */
	private void updateAll()
	{
		// The week is only logged here; each refresh uses the fields its tab set.
		new Thread()
		{
			public void run()
	   		{
				int currentWeek = 1;
				if(mSportId == CollegeScheduleCache.FOOTBALL)
				{
					currentWeek = CollegeDataManager.getFootballWeekNumber();
				}
				else if(mSportId == CollegeScheduleCache.BASKETBALL)
				{
					currentWeek = CollegeDataManager.getBasketballWeekNumber();
				}
				
				LogUtils.debug(CLASS_TAG, "updateAll - week: " + currentWeek);
				
				// Only the tab on screen is refreshed; scores are skipped in games-today mode,
				// which has no cached week to update.
				if(mScoresTabButton.isSelected())
                {
		            mHandler.post(new Runnable()
		            {
		                public void run() 
		                {
		                	if(!PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
		            		{
		                		updateScores();
		            	    }
                        }
		            });
                }
                else if(mScheduleTabButton.isSelected())
                {
		            mHandler.post(new Runnable()
		            {
		                public void run() 
		                {
		                	updateLeagueSchedule(mDisplayedScheduleWeek, mLastViewedConferenceId);
                        }
		            });
                }
                else if(mNewsTabButton.isSelected())
                {
		            mHandler.post(new Runnable()
		            {
		                public void run() 
		                {
		                	updateNews();
                        }
		            });
                }
				
				// The game time ranges are refreshed whenever the cache says they are due,
				// whichever tab is showing.
				if(mTimeRangeCache.shouldUpdateGameTimeRanges())
				{
					if(mSportId == CollegeScheduleCache.FOOTBALL)
					{
						mTimeRangeCache.updateGameTimeRanges(mSportId, mPrimaryTeamId);
					}
					else if(mSportId == CollegeScheduleCache.BASKETBALL)
					{
						mTimeRangeCache.updateGameTimeRanges(mSportId, mPrimaryTeamId);
					}
                }
                
                // Runs on this worker thread, so its network calls stay off the main thread.
                updateLiveGameTicker();
	   		}
	    }.start();
        
        // Reset the runnable
        mHandler.removeCallbacks(mUpdateAllRunnable);
        // The next refresh is set for 60 seconds, but only while the activity is not finishing and
        // the tab area is on screen.
        if (!isFinishing() && mTabContent.isShown())
        {
        	mHandler.postDelayed(mUpdateAllRunnable, 60000L);
        }
	}
	
	/**
	 *	Checks if there is anything for the ticker to show. If so constructs it and displays it.
	 */
	private void updateLiveGameTicker()
	{
		// Live scores are fetched only inside a score-check window; outside one the ticker falls
		// back to headlines.
		boolean inScoreCheckRange = ScoreCheckAvailable;
		
		if(inScoreCheckRange && mGameCache.shouldUpdateLiveGames())
		{
			// Start by updating the live games
			mGameCache.updateLiveGames(mSportId, mDefaultConferenceId, mPrimaryTeamId);
		}
		
		// Each game adds "Visitor 14   Home 7   (phase)" with bold nicknames, between bullet
		// separators that Html.fromHtml renders.
		if(inScoreCheckRange && mGameCache.getLiveGameTotal() > 0)
		{
			ArrayList<CollegeGame> liveGames = mGameCache.getLiveGameList();
			StringBuilder tickerBuilder = new StringBuilder();
			tickerBuilder.append("&nbsp;&nbsp;&#8226;&nbsp;&nbsp;");
			for(CollegeGame game: liveGames)
			{
				tickerBuilder.append("<b>");
				tickerBuilder.append(game.visitingTeamNick);
				tickerBuilder.append("</b> ");
				tickerBuilder.append(game.visitorPointTotal);
				tickerBuilder.append("   <b>");
				tickerBuilder.append(game.homeTeamNick);
				tickerBuilder.append("</b> ");
				tickerBuilder.append(game.homePointTotal);
				tickerBuilder.append("   (");						
				tickerBuilder.append(CollegeDataManager.getGamePhaseTextShort(game));
				tickerBuilder.append(")&nbsp;&nbsp;&#8226;&nbsp;&nbsp;");
			}
			publishTextToTicker(tickerBuilder.toString());
		}
		else if(mHeadlineCache.getHeadlineTotal(mSportId, mDefaultConferenceId) > 0)
		{
			StringBuilder tickerBuilder = new StringBuilder();
			
			tickerBuilder.append("&nbsp;&nbsp;&#8226;&nbsp;&nbsp;");
			ArrayList<CollegeHeadline> headlines = mHeadlineCache.getHeadlines(mSportId, mDefaultConferenceId);
			// The count is checked after each title is appended and before it is increased, so the
			// ticker holds at most 22 titles.
			int count = 0;
			int limit = 20;
			for(CollegeHeadline h : headlines)
			{
				tickerBuilder.append(h.title);
				tickerBuilder.append("&nbsp;&nbsp;&#8226;&nbsp;&nbsp;");
				
				if(count > limit)
				{
					break;
				}
				count++;
			}
			publishTextToTicker(tickerBuilder.toString());
		}
	}
	
	/**
	 * Sets ScoreCheckAvailable to true when today's date appears in the downloaded score-check
	 * file and the current hour lies inside one of that day's two time ranges.
	 */
	private void checkScoreAvailability()
	{
		try {
			SAXParser sp;
			File xmlFile = new File(Environment.getExternalStorageDirectory()+"/ClockWidget/" + Globals.deviceScoreCheckerXML);
			if(xmlFile.exists())
			{
				FileInputStream is = new FileInputStream(xmlFile);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				disableExternalEntities(xr);
				objScoreCheckerHandler = new ScoreCheckerHandler();
				// The handler is given the sport id as text before parsing.
				objScoreCheckerHandler.sportId = mSportId + "";
				xr.setContentHandler(objScoreCheckerHandler);
				xr.parse(new InputSource(is));
			    ArrayList<ScoreCheckerDataSet> arrChecker = new ArrayList<ScoreCheckerDataSet>();
		        arrChecker = objScoreCheckerHandler.getParsedApplicatonData();
		        Calendar ci = Calendar.getInstance();
		        int mon = ci.get(Calendar.MONTH)+1;
		        String month = mon+ "";
		        // Month and day are zero-padded to match the file's dates, giving for example
		        // "03/09/" followed by the year.
		        if(month.length() == 1)
		        	month = "0" + month;
		        
		        String strDay = ci.get(Calendar.DAY_OF_MONTH)+ "";
		        if(strDay.length() == 1)
		        	strDay = "0" + strDay;
		        
		        String CiDate = month+"/"+strDay+"/"+ci.get(Calendar.YEAR);
		        int hours = ci.get(Calendar.HOUR_OF_DAY);
		        int minutes = ci.get(Calendar.MINUTE);
		        
		       
			        // The first matching range sets true and returns; otherwise each entry writes
			        // false, so the result is false.
			        for(int i=0;i<arrChecker.size();i++)
			        {
			        	ScoreCheckerDataSet obj = arrChecker.get(i);
			        	
			        	if(CiDate.equals(obj.strDate))
			        	{
			        		if(obj.strTime1.toString().length() > 0)
			        		{
			        			
			        	        String[] arrTime1 = obj.strTime1.split("-");
			        	        
			        	        int startHour = 0;
			        	        int endHour = 0;
			        	        
			        	        // Each range is split on "-" and the first two characters of each
			        	        // half are read as hours.
			        	        startHour = Integer.parseInt(arrTime1[0].substring(0, 2));
			        	        endHour = Integer.parseInt(arrTime1[1].substring(0, 2));

			        	        
			        	        // Both ends count, so for a range from 13 to 16 the hours 13
			        	        // through 16 match, and 16:45 is still inside.
			        	        if( (hours >= startHour && hours <= endHour) )
			        	        {
			        	        	ScoreCheckAvailable = true;
			        	        	return;
			        	        }
			        		}
				        	else
				        	{
				        		ScoreCheckAvailable = false;
				        	}
			        		
			        		if(obj.strTime2.toString().length() > 0)
			        		{
			        	        String[] arrTime2 = obj.strTime2.split("-");
			        	        
			        	        int startHour = 0;
			        	        int endHour = 0;
			        	        
			        	        startHour = Integer.parseInt(arrTime2[0].substring(0, 2));
			        	        endHour = Integer.parseInt(arrTime2[1].substring(0, 2));

			        	        
			        	        if( (hours >= startHour && hours <= endHour) )
			        	        {
			        	        	ScoreCheckAvailable = true;
			        	        	return;
			        	        }
			        		}
				        	else
				        	{
				        		ScoreCheckAvailable = false;
				        	}
			        	}
			        	else
			        	{
			        		ScoreCheckAvailable = false;
			        	}

			        }
			}
			else
			{
				// Without the file there is no score window.
				ScoreCheckAvailable = false;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 *	Publishes the given text to the live game/headline ticker.
	 */
	private void publishTextToTicker(final String text)
	{
        // Callers run on worker threads, so the text is set and scrolled on the main thread.
        mHandler.post(new Runnable()
        {
            public void run() 
            {
            	LogUtils.debug(CLASS_TAG, "Ticker: " + text);
        		mScrollText.setText(Html.fromHtml(text));
        		mScrollText.setVisibility(View.VISIBLE);
        		mScrollText.startScroll(0L);
            }
        });
	}

	
	/**
	 *	Show a progress dialog on the main thread.
	 */
	private void showProgressDialog()
	{
		// Posting lets the worker threads call this; the dialog is built on the main thread.
		mHandler.post(new Runnable()
        {
            public void run() 
            {
            	try
            	{
            		mProgressDialog = ProgressDialog.show(MainActivity.this, "   Loading...", "Please wait while your content is being loaded");
            		Drawable icon = getTeamIcon();
            		if(icon != null)
            		{
            			mProgressDialog.setIcon(icon);
            		}
            	}
            	catch (Exception e)
            	{
            		LogUtils.warning(CLASS_TAG, "Error posting runnable to add Progress Dialog: ", e);
            	}
            }
        });
	}
	
	/**
	 *	Dismiss the progress dialog on the main thread.
	 */
	private void dismissProgressDialog()
	{
		// Posted as well, so a dismiss queued after a show runs after it.
		mHandler.post(new Runnable()
        {
            public void run() 
            {
            	try
            	{
            		if(mProgressDialog != null && mProgressDialog.isShowing())
            		{
            			mProgressDialog.dismiss();
            		}
            	}
            	catch(Exception e)
            	{
            		LogUtils.warning(CLASS_TAG, "Error posting runnable to add Progress Dialog: ", e);
            	}
            }
        });
	}
	
	/**
	 *	Gets the team icon for use in the Progress and Conference dialog.
	 */
	private Drawable getTeamIcon()
	{
		// Scales the header logo to a 50 dp square; on failure it returns null and callers leave
		// the icon off.
		int dim = AppUtils.dipToPixels(50, this);
		Drawable icon = null;
	    try
		{
			Bitmap bm = GraphicUtils.load(R.drawable.header_logo, this);
			bm = GraphicUtils.resize(bm, dim, dim);
			icon = new BitmapDrawable(bm);
		}
		catch(Exception e)
		{
			LogUtils.warning(CLASS_TAG, "Error loading bitmap for dialog icon", e);
		}
	    return icon;
	}
	
	/**
	 * Show News Footer while it is loading.
	 */
	private void loadMoreNews()
	{
		// Swaps the footer text for a spinner while more headlines load; a missing footer view
		// only logs a warning.
		mHandler.post(new Runnable()
        {
            public void run() 
            {
            	try
            	{
            		TextView text = (TextView) mNewsFooterView.findViewById(R.id.news_footer);
            		ProgressBar progress = (ProgressBar) mNewsFooterView.findViewById(R.id.news_progress);
            		text.setVisibility(View.GONE);
                	progress.setVisibility(View.VISIBLE);
            		
        		}
            	catch(Exception e)
            	{
            		LogUtils.warning(CLASS_TAG, "Error changing news footer", e);
            	}
            }
        });
		
		// Extra headlines are fetched on a worker thread, then appended to the cache on the main
		// thread before the footer is removed.
		new Thread()
		{
			public void run()
	   		{
				final ArrayList<CollegeHeadline> list = mHeadlineCache.getMoreHeadlines(mSportId, mLastViewedConferenceId);
				mHandler.post(new Runnable()
				{
	        		public void run()
			        {
	        			try
	                	{
	        				mHeadlineCache.addToHeadlineList(list, mSportId, mLastViewedConferenceId);
	        				mNewsListView.removeFooterView(mNewsFooterView);
	        				updateNews();
	                	}
	                	catch(Exception e)
	                	{
	                		LogUtils.warning(CLASS_TAG, "Error removing news footer", e);
	                	}
			        }
				});
			}
		}.start();
	}
	
	/**
	 * Add the timezone footer to the passed ListView
	 */
	private void setTimeZoneFooter(final ListView list)
	{
		try
		{
			View footer = mInflater.inflate(R.layout.timezone_footer, null);
			TextView timezone = (TextView) footer.findViewById(R.id.timezone_footer_text);
			// Four or more z letters give the full time zone name, such as "Pacific Standard
			// Time".
			SimpleDateFormat format = new SimpleDateFormat("zzzzzzzz");
			String time = "* All Times Displayed in " + format.format(new Date());
			timezone.setText(time);
			list.addFooterView(footer);
        }
		catch(Exception e)
        {
       		LogUtils.warning(CLASS_TAG, "Error setting time zone footer", e);
        }
	}
	
	/**
	 * Add the More News footer to the passed ListView
	 */
	private void setMoreNewsFooter(final ListView list)
	{
		try
		{
			// The footer is kept in a field so loadMoreNews can switch it to a spinner and remove
			// it later.
			mNewsFooterView = mInflater.inflate(R.layout.news_footer, null);
			list.addFooterView(mNewsFooterView);
        }
		catch(Exception e)
        {
       		LogUtils.warning(CLASS_TAG, "Error setting time zone footer", e);
        }
	}
	
	/**
	 * Add the error footer to the passed ListView
	 */
	private void setErrorFooter(final ListView list, String message, boolean withSportsStatus, boolean withWeek)
	{
		try
		{
			View footer = mInflater.inflate(R.layout.error_footer, null);
			TextView tv = (TextView) footer.findViewById(R.id.error_footer_text);
			// A scores miss with games-today reads "Scores Are Not Available for :\nFootball -
			// Games Today"; the schedule also adds " - " and the week name.
			if(withSportsStatus)
			{
				tv.setText(message + getSportStatusData(withWeek));
			}
			else
			{
				tv.setText(message);
			}
			list.addFooterView(footer);
        }
		catch(Exception e)
        {
       		LogUtils.warning(CLASS_TAG, "Error setting time zone footer", e);
        }
	}
	
	/**
	 *	Used to construct a string for the error footer.
	 */
	private String getSportStatusData(boolean withWeek)
	{
		String sport, conference, week;
		StringBuilder status = new StringBuilder();
		if(mSportId == CollegeScheduleCache.FOOTBALL)
		{
			sport = "Football";
			// "Games Today" replaces the conference name only on the scores tab; other tabs show
			// the last conference's short name.
			if(PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
			{
				if(mScoresTabButton.isSelected())
				{
					conference = "Games Today";
				}
				else
				{
					conference = Conference.findByFootballId(mLastViewedConferenceId).shortName();
				}
			}
			else
			{
				conference = Conference.findByFootballId(mLastViewedConferenceId).shortName();
			}
			
			week = CollegeDataManager.getWeekName(mDisplayedScheduleWeek, mSportId);
		}
		else
		{
			sport = "Basketball";
			if(PrefUtils.getBoolean(mainContext, "gameTodayIsSelected", false))
			{
				if(mScoresTabButton.isSelected())
				{
					conference = "Games Today";
				}
				else
				{
					conference = Conference.findByBasketballId(mLastViewedConferenceId).shortName();
				}
			}
			else
			{
				conference = Conference.findByBasketballId(mLastViewedConferenceId).shortName();
			}
			
			week = CollegeDataManager.getWeekName(mDisplayedScheduleWeek, mSportId);
		}
		// The text after the message, as in " for :\nBasketball - conference name".
		status.append(" for :\n");
		status.append(sport);
		status.append(" - ");
		status.append(conference);
		if(withWeek)
		{
			status.append(" - ");
			status.append(week);
		}
		return status.toString();
	}
	
	
	/**
	 * Resets the sport and the displayed week from resources, then replays the stored preferences,
	 * which may switch the sport back and post an update.
	 */
	public void setGameData()
	{
		mSportId = getResources().getBoolean(R.bool.isFootball) ? CollegeScheduleCache.FOOTBALL : CollegeScheduleCache.BASKETBALL;
		if(mSportId == CollegeScheduleCache.FOOTBALL)
		{
			mDisplayedScheduleWeek = CollegeDataManager.getFootballWeekNumber();
		}
		else if(mSportId == CollegeScheduleCache.BASKETBALL)
		{
			mDisplayedScheduleWeek = CollegeDataManager.getBasketballWeekNumber();
		}
		SharedPreferences mSharedPreferences = getSharedPreferences(getPackageName(), 0);
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(mSharedPreferences, null);
	}
	
	/**
	 * Built at most once per instance, and not cancelable by tapping outside; OK closes the dialog
	 * and finishes the activity.
	 */
	public void promptDialog()
	{
		if(alertDialog == null)
		{
			alertDialog = new AlertDialog.Builder(this).create();
	    	
	    	alertDialog.setCanceledOnTouchOutside(false);
	    	// Setting Dialog Title
	    	alertDialog.setTitle("Network Error");
	 
	        // Setting Dialog Message
	    	alertDialog.setMessage("Please check your internet connection first.");
	 
	        // Setting OK Button
	    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	alertDialog.dismiss();
	        	finish();
	        }
	    	});
		    alertDialog.show();
		}
	}
	
	/**
	 * Chooses the board conference and whether categories must be fetched again, builds a new
	 * board view with login row and buttons, then hands the fetch to setMBCategoryAsync, which
	 * fills the list and shows page 3.
	 */
	public void populateMessageBoard(String confId,String cat_id)
	{
		flag_MB_page = true;
		callMsgBoardApi = true;
		myPrefs = mainContext.getSharedPreferences("login_Prefs", Activity.MODE_PRIVATE);
		setTabSelected(mMsgBoardTabButton);
		
		mLastViewedCategoryId_MB = cat_id;
		
		// After a configuration change the given conference is used, or the sport default when it
		// is null, and categories are always fetched.
		if(flag_after_configchange == 1)
		{
			mLastViewedConferenceId_MB = confId;
			if(mLastViewedConferenceId_MB == null)
			{
				if(mSportId == CollegeScheduleCache.FOOTBALL)
				{
					mLastViewedConferenceId_MB = getResources().getString(R.string.confId_football);
				}
				else
				{
					mLastViewedConferenceId_MB = getResources().getString(R.string.confId_basketball);
				}
			}
			callMsgBoardApi = true;
			flag_after_configchange = 0;
			
		}
		else
		{
            // The same conference skips the category fetch, unless a category was saved before a
            // child screen opened; then it is fetched so the saved category can be restored.
            if(mLastViewedConferenceId_MB != null)
            {
				if (mLastViewedConferenceId_MB.equalsIgnoreCase(confId))
				{
					mLastViewedConferenceId_MB = confId;
					callMsgBoardApi = false;

                    if(PrefUtils.getString(mainContext, Globals.PREF_CURRENT_CAT_MB, "default") != null)
                    {
                        if(!PrefUtils.getString(mainContext, Globals.PREF_CURRENT_CAT_MB, "default").equalsIgnoreCase("default"))
                        {
                            callMsgBoardApi = true;
                        }
                    }
				} else
				{
					mLastViewedConferenceId_MB = confId;
					callMsgBoardApi = true;
				}
            }
            else
            {
                // The first board visit uses the sport's default conference.
                if(mSportId == CollegeScheduleCache.FOOTBALL)
                {
                    mLastViewedConferenceId_MB = getResources().getString(R.string.confId_football);
                }
                else
                {
                    mLastViewedConferenceId_MB = getResources().getString(R.string.confId_basketball);
                }
                callMsgBoardApi = true;
            }
			
		}
		
		View tab_msgboard = mInflater.inflate(R.layout.message_board_tab, null);
		lv_message_board = (ListView) tab_msgboard.findViewById(R.id.lv_message_board);
		
		ib_message_board_next = (ImageButton)tab_msgboard.findViewById(R.id.ib_message_board_next);
		ib_message_board_back = (ImageButton)tab_msgboard.findViewById(R.id.ib_message_board_back);
		
		tv_message_board_conf_name = (TextView)tab_msgboard.findViewById(R.id.tv_message_board_conf_name);
		tv_message_board_cat_name = (TextView)tab_msgboard.findViewById(R.id.tv_message_board_cat_name);
		
		tv_user_name = (TextView)tab_msgboard.findViewById(R.id.tv_user_name);
		tv_logout = (TextView)tab_msgboard.findViewById(R.id.tv_logout);
		rl_user_name = (RelativeLayout)tab_msgboard.findViewById(R.id.rl_user_name);
		
		// The name row shows only when the stored state is logged in and the shared login flag is
		// also "true".
		SharedPreferences myPrefs = this.getSharedPreferences("login_Prefs", MODE_PRIVATE);
		isLogout = myPrefs.getString(com.ixletro.globals.Globals.PREF_ISLOGOUT, "true");
		str_Username = myPrefs.getString(com.ixletro.globals.Globals.PREF_USERNAME, "default");
		if(isLogout.equalsIgnoreCase("false"))
		{
			if(com.ixletro.globals.Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true"))
			{
				rl_user_name.setVisibility(View.VISIBLE);
				tv_user_name.setText(str_Username);
			}
			else
			{
				rl_user_name.setVisibility(View.GONE);
			}
		}
		else
		{
			rl_user_name.setVisibility(View.GONE);
		}
		
		// Logout resets the stored credentials to "default", the value loginRequest skips, drops
		// the HTTP session client and the shared login flag, then redraws page 3 with the row
		// hidden.
		tv_logout.setOnClickListener(new OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				SharedPreferences myPrefs = MainActivity.this.getSharedPreferences("login_Prefs", MODE_PRIVATE);
				Editor editor = myPrefs.edit();
				
				editor.putString(com.ixletro.globals.Globals.PREF_USERNAME, "default");
				editor.putString(com.ixletro.globals.Globals.PREF_PASSWORD, "default");
				editor.putString(com.ixletro.globals.Globals.PREF_ISLOGOUT, "true");
				editor.putString(com.ixletro.globals.Globals.PREF_KEEP_ME_LOGGED_IN, "false");
				editor.commit();
				rl_user_name.setVisibility(View.GONE);
				
				
				HttpManager.mSessionClient = null;
				com.ixletro.globals.Globals.USER_LOGGED_IN_OR_NOT ="false";
				isLogout = "true";
				adapter.notifyDataSetChanged();
				vPage.setCurrentItem(3);
				
			}
		});
		
		btn_new_topic = (Button)tab_msgboard.findViewById(R.id.btn_new_topic);
		
		mMsgBoardView = tab_msgboard;
		String conferenceText = null;
		if(mSportId == CollegeScheduleCache.FOOTBALL)
		{
			conferenceText = Conference.findByFootballId(mLastViewedConferenceId_MB).shortName();
		}
		else
		{
			conferenceText = Conference.findByBasketballId(mLastViewedConferenceId_MB).shortName();
		}
		
		if(conferenceText != null)
		{
			tv_message_board_conf_name.setText(conferenceText);
		}
		
		
		
		// New parsers are made for each load; the like parser is used later by likeUnlike.
		mb_cat_parser = new MessageBoardCategoryParserLiveClock();
		like_unlike_topic_parser = new LikeTopicParser();
		new setMBCategoryAsync().execute();
		
		// Posting needs a logged-in user with an "active" status; the ids are saved first so the
		// board reopens here after the topic screen.
		btn_new_topic.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				flag_MB_page = true;
				if(com.ixletro.globals.Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true"))
				{
					if(com.ixletro.globals.Globals.STATUS_VALUE.equalsIgnoreCase("active"))
					{
						flag_MB_page = true;
						PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CONF, mLastViewedConferenceId_MB);
                        PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CAT_MB, mLastViewedCategoryId_MB);
						Intent intent = new Intent(mainContext, MessageBoardTopic.class);
						intent.putExtra("cat_id", mLastViewedCategoryId_MB);
						startActivity(intent);
					}
					else
					{
						com.ixletro.utils.AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mainContext);
					}
				}
				else
				{
	        		// Not logged in: a toast explains, then the login screen opens.
	        		Toast.makeText(mainContext, "Registration is required to post to Message Boards.", 5000).show();
					goToLoginActivity();
				}
				
			}
		});
		
		lv_message_board.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				Log.v("MainActivity", "item click");
				
					// Rows map straight to the list_mb entries loaded by the category task.
					goToMessageBoardDetail(list_mb.get(position).getTopic_id(),list_mb.get(position).getTitle(),list_mb.get(position).getText());
				
				
			}
		});
	}
	/**
	 * Sets up the category arrows from the label's position in the category list; conference and
	 * category labels open their pickers.
	 */
	public void setMbButtons(ImageButton news_back, ImageButton news_next, 
			TextView conf_text, TextView cat_text)
	{
		int total = MBCategory.totalCategories();
		final int index = MBCategory.findIndexByFullName(cat_text.getText().toString());
		
		news_back.setEnabled(true);
		news_next.setEnabled(true);
		
		// Both checks run on their own, so a single category (index 0, total 1) disables back and
		// next together; a label not found gives a negative index and disables back.
		if(index <= 0)
		{
			news_back.setEnabled(false);
			btn_new_topic.setEnabled(true);
		}
		if(index >= total - 1)
		{
			news_next.setEnabled(false);
			btn_new_topic.setEnabled(true);
		}
		
		// No categories for this conference disables next and the new-topic button.
		if(list_mb_category != null)
		{
			if(list_mb_category.size() == 0)
			{
				news_next.setEnabled(false);
				btn_new_topic.setEnabled(false);
			}
		}
		
		
		
		news_back.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	String nextCatId = mLastViewedCategoryId_MB;
	    		
	    			// Steps by position from the label's index and keeps the board conference.
	    			nextCatId = MBCategory.findCategoryIdByIndex(index-1);
	    		
	    		
	    		populateMessageBoard(mLastViewedConferenceId_MB, nextCatId);
	        }
	    });
		
		news_next.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	String nextCatId = mLastViewedCategoryId_MB;
	    		nextCatId = MBCategory.findCategoryIdByIndex(index+1);
	    		
	    		populateMessageBoard(mLastViewedConferenceId_MB, nextCatId);
	        }
	    });
		
		conf_text.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	showConferenceSpinner_MB();
	        }
	    });
		cat_text.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view) 
	        {
	        	showCategorySpinner_MB();
	        }
	    });
	}
	/**
	 * Picks a new board conference with the same item+1 mapping as the other conference pickers,
	 * keeping the current category id.
	 */
	private void showConferenceSpinner_MB()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Select a Conference");
	    builder.setCancelable(true);
	    
	    Drawable icon = getTeamIcon();
	    if(icon != null)
	    {
	    	builder.setIcon(icon);
	    }
	    if(mSportId == CollegeScheduleCache.FOOTBALL)
	    {
	    	builder.setAdapter(Conference.getArrayAdapter(this, false), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	String confid = Conference.findIndex(item+1).footballId();
					populateMessageBoard(confid, mLastViewedCategoryId_MB);
		        }
		    }).show();
	    }
	    else
	    {
	        builder.setAdapter(Conference.getArrayAdapter(this, false), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	String confid = Conference.findIndex(item+1).basketballId();
					populateMessageBoard(confid, mLastViewedCategoryId_MB);
		        }
		    }).show();
	    }
	}
	private void showCategorySpinner_MB()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Select a Category");
	    builder.setCancelable(true);
	    
	    View header = mInflater.inflate(R.layout.mb_cat_popup_title, null);
	    builder.setCustomTitle(header);
	    builder.setAdapter(MBCategory.getArrayAdapter(this), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) 
	        {
	        	// Category rows map directly to MBCategory indexes, with no offset.
	        	mLastViewedCategoryId_MB = MBCategory.findIndex(item).getDcboardId();
	        	populateMessageBoard(mLastViewedConferenceId_MB, mLastViewedCategoryId_MB);
	        }
	    }).show();
	}
	
	
	
	/**
	 * Saves the board ids so determineInitialPage reopens the board when this activity starts
	 * again after login.
	 */
	public void goToLoginActivity() 
	{
		
		flag_MB_page = true;
		PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CONF, mLastViewedConferenceId_MB);
        PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CAT_MB, mLastViewedCategoryId_MB);
        
		Intent intent = new Intent(mainContext, Login.class);
     	// The login screen is started as a new task.
     	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     	startActivity(intent);
	}
	
	
	
	/**
	 * Saves the board ids, then opens the post screen with the topic id, title and text as extras.
	 */
	public void goToMessageBoardDetail(String id,String title,String detail)
	{
		flag_MB_page = true;
		PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CONF, mLastViewedConferenceId_MB);
        PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CAT_MB, mLastViewedCategoryId_MB);
        
		Intent intent = new Intent(mainContext, MessageBoardPost.class);
		intent.putExtra("topicid", id);
		intent.putExtra("topic_title", title);
		intent.putExtra("topic_detail", detail);
		startActivity(intent);
	}
	
	/**
	 * Sends the like or unlike request on the calling thread; an "id_" response reloads the board,
	 * an expired session or a missing login id leads to the login screen, an unverified email
	 * shows a prompt, and any other text is shown as a toast.
	 */
	public void likeUnlike(String value,String topic_id, int index)
	{
		// value is "1" to like and "-1" to unlike
		myPrefs = mainContext.getSharedPreferences("login_Prefs", Activity.MODE_PRIVATE);
		// A missing login_id means no successful login was stored, so the request is not sent.
		String login_id = myPrefs.getString("login_id", null);
		if(login_id != null)
		{
			String response = like_unlike_topic_parser.getLikeTopicData(value,topic_id);
			if(response != null)
			{
				// A null response is ignored without a message.
				if(response.startsWith("id_"))
				{
					if(value.equalsIgnoreCase("1"))
					{
						Toast.makeText(mainContext, "Topic is liked successfully", 5000).show();
					}
					else if(value.equalsIgnoreCase("-1"))
					{
						Toast.makeText(mainContext, "Topic is unliked successfully", 5000).show();
					}
					
					
					populateMessageBoard(mLastViewedConferenceId_MB,mLastViewedCategoryId_MB);
					
					
				}
				else if(response.equalsIgnoreCase("Session is expired."))
				{
					Toast.makeText(mainContext, "Registration is required to post to Message Boards.", 5000).show();
					goToLoginActivity();
				}
				else if(response.equalsIgnoreCase("you need to verify your email address"))
				{
					com.ixletro.utils.AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mainContext);
				}
				else
				{
					Toast.makeText(mainContext, response, 5000).show();
				}
				
			}
			
		}
		else
		{
    		Toast.makeText(mainContext, "Registration is required to post to Message Boards.", 5000).show();
			goToLoginActivity();
		}
		
	}
	
	/**
	 * Saves the board ids, then opens the topic screen with the category and the topic's details.
	 */
	public void gotoTopic(String id, String title, String text) 
	{
		
		flag_MB_page = true;
		PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CONF, mLastViewedConferenceId_MB);
        PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CAT_MB, mLastViewedCategoryId_MB);
        
		Intent intent = new Intent(mainContext, MessageBoardTopic.class);
		intent.putExtra("cat_id", mLastViewedCategoryId_MB);
		intent.putExtra("topic_id", id);
		intent.putExtra("topic_title", title);
		intent.putExtra("topic_text", text);
		startActivity(intent);
	}
	
	/**
	 * Saves the board ids, then opens the report screen for the given topic.
	 */
	public void goToReportActivity(String id) 
	{
		
		flag_MB_page = true;
		PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CONF, mLastViewedConferenceId_MB);
        PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CAT_MB, mLastViewedCategoryId_MB);
        
		Intent report_intent = new Intent(mainContext, ReportThisActivity.class);
		report_intent.putExtra("topic_id", id);
		startActivity(report_intent);
	}
	/**
	 * Logs in on the calling thread with the stored credentials; the username "default", written
	 * on logout, skips the request.
	 */
	public void loginRequest()
	{
		if(!str_Username.equalsIgnoreCase("default")) {
			login_data = new ArrayList<LoginSetGet>();
			login_parser = new LoginParser();
			login_data = login_parser.getLoginData(str_Username, str_Password); //getting login data
			
				if (login_data != null) {
					// Success means the first entry has no error message or an empty one; the
					// profile fields and credentials are then stored and the logged-out flag is
					// cleared.
					if (login_data.get(0).getError_message() == null
							|| login_data.get(0).getError_message()
									.equalsIgnoreCase("")) {
						
						isLogout = "false";
                        SharedPreferences myPrefs = MainActivity.this.getSharedPreferences("login_Prefs", MODE_PRIVATE);
						
						Editor editor = myPrefs.edit();
						editor.putString("login_id", login_data.get(0).getLogin_id());
						editor.putString("login_name", login_data.get(0).getLogin_name());
						editor.putString("login_email", login_data.get(0).getEmail());
						editor.putString("login_screen_name", login_data.get(0).getScreen_name());
						editor.putString("login_status", login_data.get(0).getStatus());
						
						editor.putString(com.ixletro.globals.Globals.PREF_USERNAME, str_Username);
						editor.putString(com.ixletro.globals.Globals.PREF_PASSWORD, str_Password);
						editor.putString(com.ixletro.globals.Globals.PREF_ISLOGOUT, "false");
						editor.commit();
					}
				}
		}
	}
	/**
	 * A null conference makes the next board visit choose the sport default; "default" in
	 * preferences stops determineInitialPage from reopening the board.
	 */
	public void clearMBPreference()
	{
		this.mLastViewedConferenceId_MB = null;
		PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CONF, "default");
        PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CAT_MB, "default");
	}	
		
		
	/**
	 * Loads the categories and topics for the board conference off the main thread, then fills the
	 * board view and shows page 3.
	 */
	private class setMBCategoryAsync extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog progressDialog;
		String categoryText = null;
		@Override
		protected void onPreExecute() 
		{
			// Runs on the main thread before the background work, so the dialog is shown before
			// any fetch starts.
			progressDialog = ProgressDialog.show(MainActivity.this, "   Loading...", "Please wait while your content is being loaded");
    		Drawable icon = getTeamIcon();
    		if(icon != null)
    		{
    			progressDialog.setIcon(icon);
    		}
			
		}
		
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			
			// Categories are fetched only when populateMessageBoard asked for it; otherwise the
			// previous list is reused.
			if(callMsgBoardApi)
			{
				list_mb_category = mb_cat_parser.getMessageBoardCategory(mLastViewedConferenceId_MB,""+mSportId);
				Log.v("MainActivity", "refill listview");
				 if(list_mb_category != null)	
				  {
						MBCategory.setCategory(list_mb_category);
					  
					  // A category saved before a child screen is used once and the saved ids are
					  // reset to "default".
					  if(PrefUtils.getString(mainContext, Globals.PREF_CURRENT_CAT_MB, "default") != null)
					  {
					  	if(!PrefUtils.getString(mainContext, Globals.PREF_CURRENT_CAT_MB, "default").equalsIgnoreCase("default"))
					  	{
					  		mLastViewedCategoryId_MB = PrefUtils.getString(mainContext, Globals.PREF_CURRENT_CAT_MB, "default");
							PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CONF, "default");
                            PrefUtils.saveString(mainContext, Globals.PREF_CURRENT_CAT_MB, "default");
					  	} 
					  	else if(list_mb_category.size() > 0)
					  	{
					  		
							// Picks the category whose college id matches the currentTeam
							// resource, else the first; for a match at index 2, the first two
							// passes set index 0's id and the third replaces it and stops.
							for (int i = 0; i < list_mb_category.size(); i++) 
							{
								String currentTeamId = getResources().getString(R.string.currentTeam);
								String currentTeamId_from_api = list_mb_category.get(i).getClg_id();
		
								if (currentTeamId.equalsIgnoreCase(currentTeamId_from_api)) 
								{
									mLastViewedCategoryId_MB = list_mb_category.get(i).getDcboardId();
									break;
								}
								else 
								{
									mLastViewedCategoryId_MB = list_mb_category.get(0).getDcboardId();
								}
							}
					  	}
					  }
					  else
					  {
					  	// The same pick when the saved category value is null.
					  	MBCategory.setCategory(list_mb_category);
			        	if(list_mb_category.size() > 0)
			    		{
			        		for (int i = 0; i < list_mb_category.size(); i++) 
							{
								String currentTeamId = getResources().getString(R.string.currentTeam);
								String currentTeamId_from_api = list_mb_category.get(i).getClg_id();
		
								if (currentTeamId.equalsIgnoreCase(currentTeamId_from_api)) 
								{
									mLastViewedCategoryId_MB = list_mb_category.get(i).getDcboardId();
									break;
								}
								else 
								{
									mLastViewedCategoryId_MB = list_mb_category.get(0).getDcboardId();
								}
							}
					  	}
					  }
					
				  }
				 // The label text is looked up here because MBCategory holds the category list
				 // just fetched.
				 if(list_mb_category != null)
				 {
					MBCategory.setCategory(list_mb_category);
					if(list_mb_category.size() > 0)
					{
						categoryText = MBCategory.findByCategoryId(mLastViewedCategoryId_MB).getName();
					}
				 }
			}
			else if(list_mb_category != null)
			{
				// Reused list: only the label is looked up again for the current category.
				MBCategory.setCategory(list_mb_category);
				if(list_mb_category.size() > 0)
				{
					categoryText = MBCategory.findByCategoryId(mLastViewedCategoryId_MB).getName();
				}
			}
			try
		    {
					  MessageBoardParser mb_parser = new MessageBoardParser();
					  
					  if(list_mb_category != null)
					  {
							// Topics are loaded only when the conference has categories; otherwise
							// any old topics are cleared, so the board shows none.
							if(list_mb_category.size() > 0)
							{
								list_mb = mb_parser.getMessageBoardData(mLastViewedCategoryId_MB);
							}
							else
							{
								if(list_mb != null)
								{
									list_mb.clear();
								}
							}
					  }
		    } 
		    catch(Exception e)
		    {
					LogUtils.warning(CLASS_TAG, "Error setting up the MessageBoardAdapter", e);
	        } 
			
			
			
			return null;
		
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			// Runs on the main thread, so the list, the labels and the buttons are updated here.
			if(list_mb != null)
			{
				MessageBoardAdapter mb_adapter = new MessageBoardAdapter(mainContext,list_mb);
		        lv_message_board.setAdapter(mb_adapter);
		        lv_message_board.setVisibility(View.VISIBLE);
			}
			if(categoryText!=null)
			{
				tv_message_board_cat_name.setText(categoryText);
			}
			
			// Buttons are set after the label text, because setMbButtons finds the index from that
			// text.
			setMbButtons(ib_message_board_back, ib_message_board_next, 
					tv_message_board_conf_name, tv_message_board_cat_name);
			
			if(progressDialog != null)
			{
				if(progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
			// Rebuilds the pager so the new board view fills page 3, then shows it.
			adapter.notifyDataSetChanged();
        	vPage.setCurrentItem(3);
			
			
		}
	}
	
	
	// Defines a custom Adapter to use to fill the pages of ViewPager
	    private class MyPagerAdapter extends PagerAdapter 
	    {

	        /**
	         * Always five pages, each backed by one of the view fields.
	         */
	        @Override
	        public int getCount() 
	        {
	            return 5;
	        }

	        /**
	         * Each page returns the view currently held in its field; a field whose view still has
	         * a parent would fail in addView, which destroyItem avoids by removing the view first.
	         */
	        @Override
	        public Object instantiateItem(View collection, int position) 
	        {
	            View view = null;
	            switch (position) 
	            {
	            case 0:
	                view=mReturnScheduleView;
	                view.setTag("schedule");
	                ((ViewPager) collection).addView(view, 0);
	                break;
	            case 1:
	                view=mNewsView;
	                view.setTag("news");
	                ((ViewPager) collection).addView(view, 0);
	                break;
	            case 2:
	                view=mReturnScoreView;
	                view.setTag("score");
                    ((ViewPager) collection).addView(view, 0);
	                break;
	            case 3:
	            	view=mMsgBoardView;
	                view.setTag("messageboard");
	                ((ViewPager) collection).addView(view, 0);
	                break;
	            case 4:
	            	view=mOptionView;
	                ((ViewPager) collection).addView(view, 0);
	                break;
	            default:
	                break;
	            }
	            
	           return view;
	        }

	        /**
	         * Removing the view lets the same view object be added again on the next rebuild.
	         */
	        @Override
	        public void destroyItem(View container, int position, Object object) {
	            ((ViewPager) container).removeView((View) object);
	            
	        }
		
	        @Override
	        public void finishUpdate(View container) 
	        {
	        }
	        
	        /**
	         * POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so a view just
	         * stored in a field is shown.
	         */
	        @Override
		    public int getItemPosition(Object item) 
	        { 
                return POSITION_NONE;
		    }

	        /**
	         * Pages are the views themselves, so a page and its object are the same reference.
	         */
	        @Override
	        public boolean isViewFromObject(View view, Object object) 
	        {
	        	return view == object;
	        }

	        @Override
	        public void restoreState(Parcelable arg0, ClassLoader arg1) {
	        }

	        @Override
	        public Parcelable saveState() {
	            return null;
	        }

	        @Override
	        public void startUpdate(View container) {
	        }
	    }
	    
	    
	    /**
	     *  Changes the selected tab when the user swipes their finger left or right.
	     */
	    private class PageListener extends ViewPager.SimpleOnPageChangeListener 
	    {
	        /**
	         * A swipe or setCurrentItem leads here, and the chosen page is rebuilt through
	         * changePageSelection.
	         */
	        @Override
	        public void onPageSelected(int position) 
	        {
	            Log.i(CLASS_TAG, "page selected " + position);
	            currentPage = position;
	            changePageSelection(position);
	        }
	    }
		
	    
	    /**
	     * This runnable refreshes the data every minute.
	     */
		private final class UpdateRunnable implements Runnable
		{
		    /**
		     * Runs on the main thread; updateAll reposts this runnable every minute, while an
		     * offline instance shows the network dialog instead.
		     */
		    @Override
		    public void run()
		    {
		    	if(isConnected)
            	{
		    		updateAll();
            	}
		    	else
		    	{
		    		promptDialog();	
		    	}
		    }
		}

		/**
		 * Hands this activity to the base checker; accept does nothing, and deny calls showDialog.
		 */
		public class LicenseChecker extends LordeRiaChecker
		{
	        public LicenseChecker(Activity parentActivity)
	        {
	        	super(parentActivity);
	        }        
				@Override public void accept() {}
				@Override public void deny() { showDialog(); }
		}
	
}
