/*
 * Exercises the MessageBoardPost screen on topics 501 and 502 of the seeded forum: loading the
 * threaded post list, commenting, replying, editing, deleting, liking, sharing, and acting while
 * logged out. opening501() builds the screen from the extras a topic list would send, and
 * topic501() adds settle() so the posts are loaded. posts(), rows() and row() then read the list
 * through its adapter. rows() flattens every post to "id text depth", so one string comparison
 * checks both order and nesting. Most tests log in first because posting, editing, deleting and
 * liking are checked for a given user.
 */
package com.ixletro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.college.ClockPro.R;
import com.ixletro.adapters.MessageBoardPostAdapter;
import com.ixletro.setget.MessageBoardPostSetGet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageBoardPostTest extends ForumTest {

	/**
	 * Does not wait for the posts, so aTopicsPostsShowThreadedUnderItsHeader can look at the list
	 * before they arrive.
	 */
	private static MessageBoardPost opening501() {
		return Robolectric.buildActivity(MessageBoardPost.class, new Intent(RuntimeEnvironment.getApplication(), MessageBoardPost.class)
				.putExtra("topicid", "501").putExtra("topic_title", "Can the Hawks win the division?")
				.putExtra("topic_detail", "Two conference wins already.")).setup().get();
	}

	private static MessageBoardPost topic501() {
		MessageBoardPost screen = opening501();
		settle();
		return screen;
	}

	/**
	 * The list carries a header view, so getAdapter() returns a HeaderViewListAdapter;
	 * getWrappedAdapter() gives the app's own adapter, whose count and positions leave the header
	 * out.
	 */
	private static MessageBoardPostAdapter posts(MessageBoardPost screen) {
		return (MessageBoardPostAdapter) ((HeaderViewListAdapter) ((ListView) screen.findViewById(R.id.lv_comment)).getAdapter())
				.getWrappedAdapter();
	}

	/** "id text depth" of each row, top to bottom. */
	private static String rows(MessageBoardPost screen) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < posts(screen).getCount(); i++) {
			MessageBoardPostSetGet p = posts(screen).getItem(i);
			// getFromRootNode is the nesting depth: 0 for a top-level post, 1 for a reply, as 602
			// under 601 shows.
			sb.append(p.getPost_id()).append(' ').append(p.getText()).append(' ').append(p.getFromRootNode()).append('\n');
		}
		return sb.toString();
	}

	/** The row of the given post, as the list shows it. */
	private static View row(MessageBoardPost screen, String postId) {
		// Builds the row by calling getView with no view to reuse, so it reflects the adapter's
		// current data; after the data changes, call row() again.
		for (int i = 0; i < posts(screen).getCount(); i++)
			if (posts(screen).getItem(i).getPost_id().equals(postId))
				return posts(screen).getView(i, null, (ListView) screen.findViewById(R.id.lv_comment));
		// Null when no post has that id; a caller that goes on to findViewById then fails with a
		// NullPointerException.
		return null;
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aTopicsPostsShowThreadedUnderItsHeader() {
		// Replaces the counting executor set by freshForum() with a paused one, so the load task
		// waits until runAll() instead of starting at once.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		MessageBoardPost screen = opening501();
		assertNull("the posts come after the screen is up", ((ListView) screen.findViewById(R.id.lv_comment)).getAdapter());
		// runAll() runs the background work; idle() then delivers its result to the screen on the
		// main looper.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Can the Hawks win the division?", text(screen, R.id.comment_header_title));
		// 602 at depth 1 is a reply to 601 and is placed directly under it, ahead of the top-level
		// 603.
		assertEquals("601 Lakeport's line will have something to say about that. 0\n602 We'll see on Saturday. 1\n"
				+ "603 Kickoff is at 7, see you there. 0\n", rows(screen));
		View first = row(screen, "601");
		assertEquals("OtterFan", rowText(first, R.id.tv_post_other));
		assertEquals("2 Helpful", rowText(first, R.id.tv_total_likes));
		// Nobody is logged in, so the edit button on OtterFan's post is expected to be hidden.
		assertEquals(View.GONE, first.findViewById(R.id.btn_edit_post).getVisibility());
	}

	@Test
	public void aCommentIsAddedAtTheEnd() {
		login("hawkfan", "hawks1");
		MessageBoardPost screen = topic501();
		type(screen, R.id.et_comment_box, "Go Hawks!");
		screen.findViewById(R.id.btn_mb_comment).performClick();
		// The box still holds the text right after the click; it is cleared only once the post
		// call returns, as the last assertion checks.
		assertEquals("Go Hawks!", text(screen, R.id.et_comment_box));
		settle();

		assertEquals("Your comment has been posted", ShadowToast.getTextOfLatestToast());
		// The replacement forum gives new posts ids from 1001 after each reset, which is why this
		// test and the reply test both expect 1001.
		assertTrue(rows(screen).endsWith("603 Kickoff is at 7, see you there. 0\n1001 Go Hawks! 0\n"));
		assertEquals("", text(screen, R.id.et_comment_box));
	}

	@Test
	public void aReplyGoesUnderItsPost() {
		login("otterfan", "otters1");
		MessageBoardPost screen = topic501();
		View row = row(screen, "603");
		row.findViewById(R.id.btn_post_comment).performClick();
		// The reply button reveals the row's own reply box, where the reply text is typed.
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_replay_box).getVisibility());
		((EditText) row.findViewById(R.id.et_replay_box)).setText("Save me a seat");
		row.findViewById(R.id.btn_post_reply).performClick();
		settle();

		assertEquals("Your comment has been posted", ShadowToast.getTextOfLatestToast());
		// The reply to 603 follows it at depth 1; 603 is the last top-level post, so the reply
		// ends the list.
		assertTrue(rows(screen).endsWith("603 Kickoff is at 7, see you there. 0\n1001 Save me a seat 1\n"));
	}

	@Test
	public void onesOwnPostIsEditedAndDeleted() {
		login("hawkfan", "hawks1");
		MessageBoardPost screen = topic501();
		View row = row(screen, "603");
		// The same button toggles: the first press opens the edit field and relabels itself
		// "Save", and the second press sends the edit.
		row.findViewById(R.id.btn_edit_post).performClick();
		assertEquals("Save", rowText(row, R.id.btn_edit_post));
		((EditText) row.findViewById(R.id.et_edit_post)).setText("Kickoff moved to 8");
		row.findViewById(R.id.btn_edit_post).performClick();
		settle();
		assertEquals("Post is edited", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(screen).endsWith("603 Kickoff moved to 8 0\n"));

		// The row is fetched again because the edit changed the adapter's data.
		row(screen, "603").findViewById(R.id.btn_delete_post).performClick();
		settle();
		assertEquals("Post is deleted", ShadowToast.getTextOfLatestToast());
		// Three seeded posts minus the deleted 603 leaves two.
		assertEquals(2, posts(screen).getCount());
	}

	@Test
	public void deletingATopicsLastPostLeavesItsListEmpty() {
		login("hawkfan", "hawks1");
		// Topic 502 is opened with only its id; its single post is 604, so deleting it empties the
		// list.
		MessageBoardPost screen = Robolectric.buildActivity(MessageBoardPost.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageBoardPost.class).putExtra("topicid", "502")).setup().get();
		settle();
		row(screen, "604").findViewById(R.id.btn_delete_post).performClick();
		settle();
		assertEquals("Post is deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, posts(screen).getCount());
	}

	@Test
	public void aPostWithRepliesIsNotDeleted() {
		login("otterfan", "otters1");
		MessageBoardPost screen = topic501();
		// 601 has the reply 602; the refusal toast is checked without settle(), so it appears
		// within the click.
		row(screen, "601").findViewById(R.id.btn_delete_post).performClick();

		assertEquals("Child post is available,so does not permission to delete post", ShadowToast.getTextOfLatestToast());
		// A freshly loaded topic501() reads the posts from the forum again, showing that 601 is
		// still stored there and not merely kept in the old list.
		assertEquals(3, topic501().mb_post_adapter.getCount());
	}

	@Test
	public void likeAndUnlikeChangeTheCounts() {
		login("hawkfan", "hawks1");
		MessageBoardPost screen = topic501();
		row(screen, "601").findViewById(R.id.btn_post_like).performClick();
		settle();
		assertEquals("Post is liked successfully", ShadowToast.getTextOfLatestToast());
		// The like moves 601 from its seeded 2 Helpful to 3, and the unlike below takes it back to
		// 2.
		assertEquals("3 Helpful", rowText(row(screen, "601"), R.id.tv_total_likes));

		row(screen, "601").findViewById(R.id.btn_post_unlike).performClick();
		settle();
		assertEquals("Post is unliked successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("2 Helpful", rowText(row(screen, "601"), R.id.tv_total_likes));
		assertEquals("2 Unhelpful", rowText(row(screen, "601"), R.id.tv_total_unlikes));
	}

	@Test
	public void shareSendsTheTopic() {
		MessageBoardPost screen = topic501();
		screen.findViewById(R.id.comment_header_share).performClick();

		// The share button starts a chooser; the ACTION_SEND intent it offers travels inside
		// EXTRA_INTENT.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Can the Hawks win the division?", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Two conference wins already.", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void likingLoggedOutLeadsToLogin() {
		MessageBoardPost screen = topic501();
		// No settle() follows the click, so the logged-out toast and the start of Login both
		// happen within the click.
		row(screen, "601").findViewById(R.id.btn_post_like).performClick();

		assertEquals("Registration is required to post to Message Boards.", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), started(screen));
	}
}
