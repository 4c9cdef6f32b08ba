/*
 * Drives the help screen under Robolectric: the video button must start a view intent carrying the
 * help video's address, and the finish button must close the screen.
 */
package com.college.ClockPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DummyActivityTest {

	@Test
	public void videoButtonOpensTheVideoAndFinishButtonCloses() {
		DummyActivity activity = Robolectric.setupActivity(DummyActivity.class);

		activity.findViewById(R.id.help_video_button).performClick();
		// The shadow hands back the intent that the click recorded, so the action and data can be
		// checked without anything being opened.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.youtube.com/watch?v=DpMLF9b2aTQ", started.getDataString());

		activity.findViewById(R.id.help_finish_button).performClick();
		// Finishing is only flagged in the test, so isFinishing is what shows the finish button
		// worked.
		assertTrue(activity.isFinishing());
	}
}
