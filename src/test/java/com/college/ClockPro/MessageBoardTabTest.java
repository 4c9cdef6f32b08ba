/*
 * Drives the main screen's message board tab under Robolectric, with a subscription record written
 * first so the activity lets the tab open. Each test opens the tab through openTab, which clicks
 * the tab button and then polls awaitBoard until the list has an adapter, no progress dialog is
 * showing, and the header names the expected board. Later steps click headers, arrows, rows or
 * buttons, and call awaitBoard again whenever a board reloads. Rows are rebuilt from the list's
 * adapter, so assertions read the adapter's data rather than what is laid out. Login state comes
 * from helpers inherited from ForumTest and from static fields in Globals and HttpManager, which
 * one test resets directly.
 */
package com.college.ClockPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletro.globals.Globals;
import com.ixletro.main.ForumTest;
import com.ixletro.main.Login;
import com.ixletro.main.MessageBoardPost;
import com.ixletro.main.MessageBoardTopic;
import com.ixletro.main.ReportThisActivity;
import com.ixletro.setget.MessageBoardCategoryLiveClockSetGet;
import com.ixletro.utils.MBCategory;
import com.smart.tools.HttpManager;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's message board tab (its fourth), against the replacement forum. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardTabTest extends ForumTest {
	/**
	 * Set by openTab; every helper below reads views from it, so they only work after openTab has
	 * run.
	 */
	private MainActivity activity;

	@Before
	public void subscribe() throws Exception {
		// The test's own setup: a valid subscription record where the app writes it.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("purchasedate.xml", Context.MODE_PRIVATE);
		// The far-off expireDate keeps the record valid whenever the test runs, and MODE_PRIVATE
		// without MODE_APPEND overwrites any record already in the file.
		out.write(("<purchase><itemid>x</itemid><type>sub</type><time>0</time><appInstanceId>1</appInstanceId>"
				+ "<expireDate>2099-12-31</expireDate></purchase>").getBytes("UTF-8"));
		out.close();
	}

	/** Starts the app and opens its message board tab on the app's team board. */
	private void openTab() throws InterruptedException {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the tab button is clicked.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.message_board).performClick();
		awaitBoard("Riverside Hawks");
	}

	/** Runs the main looper until the tab has loaded (its progress dialog gone) and shows this board. */
	private ListView awaitBoard(String board) throws InterruptedException {
		// At most 800 rounds of idle plus a 25 ms sleep, about 20 seconds; the sleep lets
		// background loads finish, and idle runs what they post to the main looper.
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = (ListView) activity.findViewById(R.id.lv_message_board);
			Dialog latest = ShadowDialog.getLatestDialog();
			// All of these must hold together: a showing ProgressDialog means a load is still
			// running even if an older adapter is set, and the header check stops the previous
			// board's list from passing after a switch.
			if (!(latest instanceof ProgressDialog && latest.isShowing()) && list != null && list.getAdapter() != null
					&& board.equals(tabText(R.id.tv_message_board_cat_name)))
				return list;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting for " + board);
	}

	private String tabText(int id) {
		// The id must name a TextView in the activity's layout, or the cast or the lookup fails.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private View row(int position) {
		ListView list = (ListView) activity.findViewById(R.id.lv_message_board);
		// A null convertView makes the adapter build the row itself, so rows can be read even when
		// the list has laid none out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** "title / text / author / comments" of each topic row. */
	private String topics() {
		StringBuilder sb = new StringBuilder();
		ListView list = (ListView) activity.findViewById(R.id.lv_message_board);
		// Each row gives title, content, author and comment label joined by " / " and ended by a
		// newline, so a board of two topics yields two lines that the tests compare character for
		// character.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(i);
			sb.append(rowText(row, R.id.tv_mb_title)).append(" / ").append(rowText(row, R.id.tv_mb_content)).append(" / ")
					.append(rowText(row, R.id.tv_mb_other)).append(" / ").append(rowText(row, R.id.btn_mb_comment)).append('\n');
		}
		return sb.toString();
	}

	/** The screen the tab started and the value of the extra it was given. */
	private String started(String extra) {
		// getNextStartedActivity removes the intent it returns, so successive calls check launches
		// in the order they happened.
		Intent next = shadowOf(activity).getNextStartedActivity();
		// For example, a started ReportThisActivity given topic_id 502 yields its class name
		// followed by " topic_id=502"; an absent extra prints "=null".
		return next.getComponent().getClassName() + " " + extra + "=" + next.getStringExtra(extra);
	}

	@Test
	public void theTabShowsTheTeamsBoardAndSteps() throws Exception {
		openTab();
		// The conference header shows the conference of the first board.
		assertEquals("SEC", tabText(R.id.tv_message_board_conf_name));
		assertEquals("Can the Hawks win the division? / Two conference wins already and Lakeport at home. I think this is the year."
				+ " / HawkFan / 3 Comments\nBest tailgate spots at Riverside Field / Visiting next month, where should we park?"
				+ " / OtterFan / 1 Comments\n", topics());
		// With nobody logged in, rows hide their report and edit buttons, and the user name bar is
		// gone.
		assertEquals(View.GONE, row(0).findViewById(R.id.btn_report_topic).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.btn_edit_topic).getVisibility());
		// The back arrow is disabled on the first board of a conference.
		assertTrue(!activity.findViewById(R.id.ib_message_board_back).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_user_name).getVisibility());

		// The next arrow loads the conference's following board, and back returns to the first.
		activity.findViewById(R.id.ib_message_board_next).performClick();
		awaitBoard("Lakeport Otters");
		assertEquals("Otters defense is for real / Nineteen sacks in five games. / OtterFan / 0 Comments\n", topics());
		activity.findViewById(R.id.ib_message_board_back).performClick();
		awaitBoard("Riverside Hawks");
	}

	@Test
	public void theDefaultBoardPreferenceOpensBeforeTheBoardsLoad() {
		// An empty category list stands for boards not yet loaded; the preference summary is then
		// just its label and a newline rather than a failure.
		MBCategory.setCategory(new ArrayList<MessageBoardCategoryLiveClockSetGet>());
		assertEquals("Default Category set to:\n",
				new MBCategory.ConferenceListPreference(RuntimeEnvironment.getApplication()).getSummary().toString());
	}

	@Test
	public void theBoardAndConferenceListsSwitchTheBoard() throws Exception {
		openTab();
		activity.findViewById(R.id.tv_message_board_cat_name).performClick();
		// The board header opens an alert dialog listing boards; item 2 is a board with no topics,
		// so the adapter is set but has zero rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(0, awaitBoard("Cedar Ridge Bison").getAdapter().getCount());

		activity.findViewById(R.id.tv_message_board_conf_name).performClick();
		// The conference header opens a list of conferences; picking item 5 loads that conference
		// and its board.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		awaitBoard("Northfield Wolves");
		assertEquals("Big Ten", tabText(R.id.tv_message_board_conf_name));
		// the conference's only board is its last: no next board
		assertTrue(!activity.findViewById(R.id.ib_message_board_next).isEnabled());
	}

	@Test
	public void theSameConferenceOpensAgainAfterItsBoardsFailedToLoad() throws Exception {
		openTab();
		// what a failed fetch of the conference's boards leaves
		Field boards = MainActivity.class.getDeclaredField("list_mb_category");
		// The field is private, so setAccessible is needed before set; renaming the field in
		// MainActivity makes this test fail with NoSuchFieldException.
		boards.setAccessible(true);
		boards.set(activity, null);
		activity.findViewById(R.id.tv_message_board_conf_name).performClick();
		// The assertions below expect item 11 to be the conference already shown, so the same
		// conference is chosen again.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
		// Runs the looper until the latest dialog closes, for at most 400 rounds of 25 ms; this
		// loop does not throw on timeout, the assertions after it do.
		for (int i = 0; i < 400 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("SEC", tabText(R.id.tv_message_board_conf_name));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void keepMeLoggedInLogsInAgainAtTheNextStartAndLogoutEndsIt() throws Exception {
		Login login = Robolectric.setupActivity(Login.class);
		type(login, R.id.et_login_username, "hawkfan");
		type(login, R.id.et_login_password, "hawks1");
		((CheckBox) login.findViewById(R.id.cb_logged_in)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		settle();
		// The app ends: the next start has no session.
		HttpManager.mSessionClient = null;
		Globals.USER_LOGGED_IN_OR_NOT = "false";

		openTab();
		// The flag is the string "true", not a boolean.
		assertEquals("true", Globals.USER_LOGGED_IN_OR_NOT);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_user_name).getVisibility());
		assertEquals("hawkfan", tabText(R.id.tv_user_name));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.btn_report_topic).getVisibility());

		activity.findViewById(R.id.tv_logout).performClick();
		assertEquals("false", Globals.USER_LOGGED_IN_OR_NOT);
		assertEquals(View.GONE, activity.findViewById(R.id.rl_user_name).getVisibility());
		// Logout also stores the logout preference as the string "true".
		assertEquals("true", pref(Globals.PREF_ISLOGOUT));
	}

	@Test
	public void aTopicIsLikedAndUnlikedFromTheBoard() throws Exception {
		login("otterfan", "otters1");
		openTab();
		row(0).findViewById(R.id.btn_topic_like).performClick();
		assertEquals("Topic is liked successfully", ShadowToast.getTextOfLatestToast());
		// topicXml fetches the board's list again from the server, so this checks the stored like
		// counts, not the row's text.
		assertTrue(topicXml("501").contains("<like>1</like><unlike>0</unlike>"));

		// Waits for the board to settle after the like before building row 0 again.
		awaitBoard("Riverside Hawks");
		row(0).findViewById(R.id.btn_topic_unlike).performClick();
		assertEquals("Topic is unliked successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(topicXml("501").contains("<like>0</like><unlike>1</unlike>"));
		awaitBoard("Riverside Hawks");
	}

	/** The topic as the list of its board (41) gives it. */
	private static String topicXml(String id) throws Exception {
		// The template's <CATEGORY_ID> placeholder becomes 41, the board whose topics the tests
		// use.
		String list = new HttpManager().getTextFromUrl(Globals.MESSAGEBOARD_TOPIC_PER_CATEGORY_URL_2.replace("<CATEGORY_ID>", "41"));
		// The trailing "<" in the search keeps id 50 from matching 501; splitting on "</topic>"
		// keeps text up to this topic's close, and an absent id makes indexOf return -1 so
		// substring throws.
		return list.substring(list.indexOf("<topic><id>" + id + "<")).split("</topic>")[0];
	}

	@Test
	public void theBoardsButtonsOpenTheirScreens() throws Exception {
		login("hawkfan", "hawks1");
		openTab();
		activity.findViewById(R.id.btn_new_topic).performClick();
		// The new-topic button passes the current board's id as cat_id.
		assertEquals(MessageBoardTopic.class.getName() + " cat_id=41", started("cat_id"));
		// Row 0 is the logged-in user's own topic and row 1 another user's, so only row 0 offers
		// edit.
		View own = row(0), other = row(1);
		assertEquals(View.GONE, other.findViewById(R.id.btn_edit_topic).getVisibility());
		own.findViewById(R.id.btn_edit_topic).performClick();
		// The edit launch carries both the topic's id and its title as extras.
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals("501", edit.getStringExtra("topic_id"));
		assertEquals("Can the Hawks win the division?", edit.getStringExtra("topic_title"));
		other.findViewById(R.id.btn_report_topic).performClick();
		assertEquals(ReportThisActivity.class.getName() + " topic_id=502", started("topic_id"));
		own.findViewById(R.id.btn_mb_comment).performClick();
		// The comment button's extra is topicid, without the underscore that topic_id has for
		// report.
		assertEquals(MessageBoardPost.class.getName() + " topicid=501", started("topicid"));
	}

	@Test
	public void aNewTopicNeedsALoginAndAVerifiedUser() throws Exception {
		openTab();
		activity.findViewById(R.id.btn_new_topic).performClick();
		// Logged out, the new-topic button shows this toast and starts Login without a
		// from_verification_popup extra.
		assertEquals("Registration is required to post to Message Boards.", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName() + " from_verification_popup=null", started("from_verification_popup"));

		login("newfan", "newfan1");
		// A logged-in user the test expects to be unverified gets a Verification dialog instead of
		// a new screen.
		activity.findViewById(R.id.btn_new_topic).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Verification", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
	}
}
