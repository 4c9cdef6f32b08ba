/*
 * Logs in, files one report against topic 501 and one against post 602 through ReportThisActivity,
 * and then reads the board back to check that each report raised an offence count. For each
 * report, the helper builds the screen with the id under the given extra key, types the reason,
 * taps send, and expects the "Report is Inserted" toast and the screen finishing.
 */
package com.ixletro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.college.ClockPro.R;
import com.ixletro.globals.Globals;
import com.ixletro.headlines.MessageBoardParser;
import com.smart.tools.HttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportThisActivityTest extends ForumTest {

	private static void report(String extra, String id, String why) {
		ReportThisActivity screen = Robolectric.buildActivity(ReportThisActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReportThisActivity.class).putExtra(extra, id)).setup().get();
		type(screen, R.id.et_report_detail, why);
		screen.findViewById(R.id.btn_send_report).performClick();
		assertEquals("Report is Inserted", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aReportReachesTheTopicOrThePost() throws Exception {
		login("otterfan", "otters1");
		report("topic_id", "501", "Off topic");
		report("post_id", "602", "Rude");

		// Checks only the first topic that the parser returns for board 41.
		assertEquals("1", new MessageBoardParser().getMessageBoardData("41").get(0).offences_count);
		String posts = new HttpManager().getTextFromUrl(Globals.MESSAGEBOARD_POST_URL_GET.replace("<TOPIC_ID>", "501"));
		// The post is cut from its id to the next closing post tag, so the count that is checked
		// belongs to post 602 and not to a neighbouring post. If the id is absent, indexOf gives
		// -1 and substring throws, which fails the test.
		String post = posts.substring(posts.indexOf("<id>602</id>"));
		assertTrue(post.substring(0, post.indexOf("</post>")).contains("<offences_count>1</offences_count>"));
	}
}
