/*
 * Drives the activities the election widgets open: the message board, story detail, web page,
 * more, help, and the expandable comment list. widgetTap builds the intent a widget tap sends,
 * choosing the tab by the data URI's host and carrying id and cat_id as extras. Tests build
 * activities with Robolectric, click views, and check the next started intent, the adapter counts
 * or the text shown. Login comes from the inherited login helper or from writing login_id into the
 * login_Prefs preferences before an activity is built. Some tests drive an ActivityController from
 * pause back to resume to check what survives a return to the screen.
 */
package com.ixletro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evroMex.countdownWidget.election2012.republican.R;
import com.ixletro.headlines.Headline;
import com.ixletro.headlines.HeadlineCache;
import com.ixletro.setget.MessageBoardSetGet;
import com.ixletro.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The screens the election widgets open, against the replacement forum, stories and app data. */
@RunWith(RobolectricTestRunner.class)
public class ElectionScreensTest extends ForumTest {
	/**
	 * The application context, used for intents and preferences.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private static Intent widgetTap(String tab, String id) {
		// The host is "tab." plus the tab name, so widgetTap("headline", "7001") sets host
		// tab.headline with id 7001; cat_id is always 300.
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity_MessageBoard.class)
				.setData(Uri.parse("http://tab." + tab)).putExtra("id", id).putExtra("cat_id", "300")
				.putExtra("election", "election");
	}

	@Test
	public void boardListsTheElectionTopicsAndAHeadlineTapOpensItsStory() {
		MainActivity_MessageBoard board = Robolectric.buildActivity(MainActivity_MessageBoard.class, widgetTap("main", ""))
				.setup().get();
		// The message board button shows the topic list, which here holds one topic.
		board.findViewById(R.id.btn_message_board).performClick();
		ListView topics = (ListView) board.findViewById(R.id.lv_message_board);
		assertEquals(1, topics.getAdapter().getCount());
		MessageBoardSetGet topic = (MessageBoardSetGet) topics.getAdapter().getItem(0);
		assertEquals("Who wins the debate?", topic.getTitle());
		// A null view and id 0 are enough to fire the list's item click listener for position 0.
		topics.performItemClick(null, 0, 0);
		Intent opened = shadowOf(board).getNextStartedActivity();
		assertEquals(MessageBoardPost.class.getName(), opened.getComponent().getClassName());
		assertEquals("505", opened.getStringExtra("topicid"));

		// A headline tap makes the board start DetailActivity as soon as it is set up, passing id
		// and cat_id through.
		board = Robolectric.buildActivity(MainActivity_MessageBoard.class, widgetTap("headline", "7001")).setup().get();
		opened = shadowOf(board).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("7001", opened.getStringExtra("id"));
		assertEquals("300", opened.getStringExtra("cat_id"));
	}

	@Test
	public void theBoardSendsALoggedOutUserToLoginAndLikesATopicForALoggedInOne() {
		MainActivity_MessageBoard board = Robolectric.buildActivity(MainActivity_MessageBoard.class, widgetTap("main", ""))
				.setup().get();
		board.findViewById(R.id.btn_message_board).performClick();
		board.findViewById(R.id.btn_new_topic).performClick();
		// A logged-out tap on new topic starts Login.
		assertEquals(Login.class.getName(), started(board));

		// The login happens after the board was built, yet the like succeeds, so the board checks
		// login when clicked.
		login("hawkfan", "hawks1");
		ListView topics = (ListView) board.findViewById(R.id.lv_message_board);
		topics.getAdapter().getView(0, null, topics).findViewById(R.id.btn_topic_like).performClick();
		assertEquals("Topic is liked successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailShowsTheStoryAndOpensShareViewAndMore() {
		// Fills the headline cache before the detail screen is built to show story 7002.
		HeadlineCache.getInstance().updateHeadlines();
		Intent intent = new Intent(app, DetailActivity.class).putExtra("id", "7002").putExtra("cat_id", "300");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertEquals("Early voting turnout sets a record", ((TextView) detail.findViewById(R.id.headline_title)).getText().toString());
		String content = ((TextView) detail.findViewById(R.id.headline_content)).getText().toString();
		assertTrue(content.startsWith("More than 30 million ballots"));
		// The story text is followed by a blank line and its source name.
		assertTrue(content.endsWith("\n\nElection Desk"));

		detail.findViewById(R.id.headline_share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		// Share starts a chooser whose wrapped intent carries the story link as EXTRA_TEXT.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://feeds.forum.example/stories/7002.html", sent.getStringExtra(Intent.EXTRA_TEXT));

		detail.findViewById(R.id.headline_view).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebWithAdsActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://feeds.forum.example/stories/7002.html", web.getStringExtra("url"));
		// The web page loads the url extra into its WebView.
		WebWithAdsActivity page = Robolectric.buildActivity(WebWithAdsActivity.class, web).setup().get();
		assertEquals("http://feeds.forum.example/stories/7002.html",
				shadowOf((WebView) page.findViewById(R.id.pweb_webview)).getLastLoadedUrl());

		// The menu key on the detail screen opens MoreActivity.
		detail.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(MoreActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreShowsTheDownloadedBannersThatOpenTheirStorePages() throws Exception {
		// The first build downloads banners in the background and stores them in preferences; the
		// loop waits at most 200 rounds of 25 ms for banner_2.
		Robolectric.buildActivity(MoreActivity.class).setup();
		for (int i = 0; i < 200 && PrefUtils.getString(app, "banner_2", "").isEmpty(); i++)
			Thread.sleep(25);

		// A second build reads the stored banners, so the second banner can be clicked.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_ad_2).performClick();
		Intent store = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.evroMex.countdownWidget.election2012.republican", store.getDataString());
	}

	@Test
	public void helpAsConfigureScreenSetsThePassedElectionsFlags() {
		// A configure intent for widget id 7; HelpActivity sets the next1 and next3 flags when it
		// is created this way.
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, HelpActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, configure).setup().get();
		assertTrue(PrefUtils.getBoolean(app, "next1", false));
		assertTrue(PrefUtils.getBoolean(app, "next3", false));

		help.findViewById(R.id.help_video_button).performClick();
		assertEquals("http://www.youtube.com/watch?v=DpMLF9b2aTQ", shadowOf(help).getNextStartedActivity().getDataString());
		help.findViewById(R.id.help_finish_button).performClick();
		assertTrue(help.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
		// The result is RESULT_OK with the same widget id, which a widget host requires from a
		// configure screen.
		assertEquals(7, shadowOf(help).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void expandableDetailAddsTheCommentOfALoggedInUser() {
		// commit writes the preference at once, so the activity sees a logged-in user when it is
		// built.
		app.getSharedPreferences("login_Prefs", Context.MODE_PRIVATE).edit().putString("login_id", "1").commit();
		MessageBoardDetail_expandable detail = Robolectric.buildActivity(MessageBoardDetail_expandable.class).setup().get();
		ExpandableListView comments = (ExpandableListView) detail.findViewById(R.id.exp_lv_comment);
		// Five comments to start; posting one adds a sixth group at index 5.
		assertEquals(5, comments.getExpandableListAdapter().getGroupCount());

		((EditText) detail.findViewById(R.id.et_comment_box)).setText("Great debate");
		detail.findViewById(R.id.btn_mb_comment).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, comments.getExpandableListAdapter().getGroupCount());
		View last = comments.getExpandableListAdapter().getGroupView(5, false, null, comments);
		assertEquals("Great debate", ((TextView) last.findViewById(R.id.tv_comment_title)).getText().toString());
	}

	@Test
	public void expandableDetailTakesTheCommentOfAUserBackFromLoginAndListsEachCommentOnce() {
		ActivityController<MessageBoardDetail_expandable> controller =
				Robolectric.buildActivity(MessageBoardDetail_expandable.class).setup();
		MessageBoardDetail_expandable detail = controller.get();
		((EditText) detail.findViewById(R.id.et_comment_box)).setText("Great debate");
		detail.findViewById(R.id.btn_mb_comment).performClick();
		assertEquals(Login.class.getName(), started(detail));

		login("hawkfan", "hawks1");
		// This lifecycle run mimics returning from Login; the comment still in the box is then
		// posted once, giving six groups, not seven.
		controller.pause().stop().restart().start().resume();
		detail.findViewById(R.id.btn_mb_comment).performClick();
		assertEquals(6, ((ExpandableListView) detail.findViewById(R.id.exp_lv_comment)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aReplyToANewCommentShowsUnderThatCommentAlone() {
		app.getSharedPreferences("login_Prefs", Context.MODE_PRIVATE).edit().putString("login_id", "1").commit();
		MessageBoardDetail_expandable detail = Robolectric.buildActivity(MessageBoardDetail_expandable.class).setup().get();
		EditText box = (EditText) detail.findViewById(R.id.et_comment_box);
		for (String comment : new String[] { "Great debate", "Too long" }) {
			box.setText(comment);
			detail.findViewById(R.id.btn_mb_comment).performClick();
		}
		ExpandableListAdapter comments = ((ExpandableListView) detail.findViewById(R.id.exp_lv_comment)).getExpandableListAdapter();
		// The two posted comments are groups 5 and 6, each with no replies yet.
		assertEquals(0, comments.getChildrenCount(5));
		// setReplay attaches the reply only to group 5, while group 0 keeps its five replies.
		detail.setReplay("Agreed", 5, box);
		assertEquals(1, comments.getChildrenCount(5));
		assertEquals(0, comments.getChildrenCount(6));
		assertEquals(5, comments.getChildrenCount(0));
	}

	@Test
	public void detailDropsAnUnclosedMobileSectionToTheEnd() {
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent(app, DetailActivity.class).putExtra("id", "7002").putExtra("cat_id", "300")).setup().get();
		Headline headline = new Headline();
		// An opening removeformobile tag with no closing tag: everything from the tag on is
		// dropped, so only "Polls open." remains.
		headline.content = "Polls open.<removeformobile> Watch the video.";
		detail.showHeadlineView(headline);
		assertEquals("Polls open.", ((TextView) detail.findViewById(R.id.headline_content)).getText().toString());
	}

	@Test
	public void theWebPageKeepsTheFollowedLinkWhenTheUserComesBack() {
		Intent web = new Intent(app, WebWithAdsActivity.class).putExtra("url", "http://feeds.forum.example/stories/7002.html");
		ActivityController<WebWithAdsActivity> page = Robolectric.buildActivity(WebWithAdsActivity.class, web).setup();
		WebView view = (WebView) page.get().findViewById(R.id.pweb_webview);
		// Loading a second link stands for following a link inside the page.
		view.loadUrl("http://feeds.forum.example/stories/7001.html");
		page.pause().stop().restart().start().resume();
		// After the lifecycle run, the last loaded URL is still the followed link, so returning
		// does not reload the url extra.
		assertEquals("http://feeds.forum.example/stories/7001.html", shadowOf(view).getLastLoadedUrl());
	}
}
