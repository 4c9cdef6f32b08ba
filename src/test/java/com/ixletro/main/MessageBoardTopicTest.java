/*
 * Tests the MessageBoardTopic screen, which adds a topic to board 41 or, when opened with a topic
 * id, edits that topic, against the replacement forum. topicScreen() builds the intent the way a
 * topic list would: without a topic id the fields start empty, and with one they are prefilled.
 * topic() and the direct MessageBoardParser calls read the board back from the forum, so what was
 * stored is checked apart from the screen. No test calls settle() after the click, so each result
 * is read as soon as performClick returns.
 */
package com.ixletro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.college.ClockPro.R;
import com.ixletro.headlines.MessageBoardParser;
import com.ixletro.setget.MessageBoardSetGet;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageBoardTopicTest extends ForumTest {

	private static MessageBoardTopic topicScreen(String topicId, String title, String text) {
		// Board 41 holds both seeded topics, 501 and 502, so every test here works on it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageBoardTopic.class).putExtra("cat_id", "41");
		if (topicId != null)
			intent.putExtra("topic_id", topicId).putExtra("topic_title", title).putExtra("topic_text", text);
		return Robolectric.buildActivity(MessageBoardTopic.class, intent).setup().get();
	}

	/**
	 * Fetches board 41 through the app's own parser, and returns null when no topic has the id.
	 */
	private static MessageBoardSetGet topic(String board, String id) {
		for (MessageBoardSetGet t : new MessageBoardParser().getMessageBoardData(board))
			if (t.getTopic_id().equals(id))
				return t;
		return null;
	}

	@Test
	public void aNewTopicAppearsInItsBoard() {
		login("hawkfan", "hawks1");
		MessageBoardTopic screen = topicScreen(null, null, null);
		type(screen, R.id.et_topic_title, "Homecoming plans");
		type(screen, R.id.et_topic_detail, "Who is going?");
		screen.findViewById(R.id.btn_add_topic).performClick();

		assertEquals("Topic is Inserted", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		ArrayList<MessageBoardSetGet> board = new MessageBoardParser().getMessageBoardData("41");
		// The new topic is listed first, at index 0, ahead of the seeded ones.
		assertEquals("Homecoming plans", board.get(0).getTitle());
		assertEquals("Who is going?", board.get(0).getText());
		assertEquals("HawkFan", board.get(0).getAuthor_name());
	}

	@Test
	public void editingOnesOwnTopicChangesIt() {
		login("hawkfan", "hawks1");
		MessageBoardTopic screen = topicScreen("501", "Can the Hawks win the division?", "Two conference wins");
		assertEquals("Can the Hawks win the division?", text(screen, R.id.et_topic_title));
		type(screen, R.id.et_topic_title, "Can the Hawks win the conference?");
		screen.findViewById(R.id.btn_add_topic).performClick();

		assertEquals("Topic is updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Can the Hawks win the conference?", topic("41", "501").getTitle());
	}

	@Test
	public void theForumsRefusalOfAnEditIsShown() {
		login("hawkfan", "hawks1");
		// The forum turns down hawkfan's edit of topic 502 and its own message is shown; the
		// stored title stays unchanged and the screen stays open.
		MessageBoardTopic screen = topicScreen("502", "Best tailgate spots at Riverside Field", "Visiting next month");
		type(screen, R.id.et_topic_title, "Mine now");
		screen.findViewById(R.id.btn_add_topic).performClick();

		assertEquals("You can only edit your own topics.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("Best tailgate spots at Riverside Field", topic("41", "502").getTitle());
	}

	@Test
	public void anExpiredSessionLeadsToLogin() {
		login("hawkfan", "hawks1");
		// Clearing the session client after the login leaves Globals saying logged in while the
		// HTTP session is gone, which is how an expired session is made.
		com.smart.tools.HttpManager.mSessionClient = null;
		MessageBoardTopic screen = topicScreen(null, null, null);
		type(screen, R.id.et_topic_title, "Lost session");
		type(screen, R.id.et_topic_detail, "Still here?");
		screen.findViewById(R.id.btn_add_topic).performClick();

		assertEquals("Session is expired.", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), started(screen));
	}

	@Test
	public void anUnverifiedUserGetsTheVerificationPopup() {
		login("newfan", "newfan1");
		MessageBoardTopic screen = topicScreen(null, null, null);
		type(screen, R.id.et_topic_title, "Hello");
		type(screen, R.id.et_topic_detail, "First post");
		screen.findViewById(R.id.btn_add_topic).performClick();

		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Verification", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
		assertFalse(screen.isFinishing());
		// Board 41 is seeded with two topics, so a size of 2 means nothing was added.
		assertEquals(2, new MessageBoardParser().getMessageBoardData("41").size());
	}

	@Test
	public void writingLoggedOutLeadsToLogin() {
		// freshForum() leaves nobody logged in, so the add is turned away to Login and the board
		// keeps its two seeded topics.
		MessageBoardTopic screen = topicScreen(null, null, null);
		type(screen, R.id.et_topic_title, "Hello");
		type(screen, R.id.et_topic_detail, "Anyone?");
		screen.findViewById(R.id.btn_add_topic).performClick();

		assertEquals(Login.class.getName(), started(screen));
		assertEquals(2, new MessageBoardParser().getMessageBoardData("41").size());
	}
}
