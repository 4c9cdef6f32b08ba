package com.smart.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.evroMex.countdownWidget.election2012.republican.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServers;

/** SmartAdManager in an activity's banner holder, called by the ad SDK, against the ad server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartAdManagerTest {

	@Before
	public void startServers() {
		ReplacementServers.start();
	}

	private static int counted(String kind) {
		return ReplacementServers.adCount("301", kind) + ReplacementServers.adCount("302", kind);
	}

	@Test
	public void anAdForThisAppIsShownCountedAndOpensItsPageWhenTapped() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout holder = new LinearLayout(activity);
		holder.setId(R.id.adwhirl_banner_view);
		activity.setContentView(holder);
		int impressions = counted("impression");
		int[] clicks = { ReplacementServers.adCount("301", "click"), ReplacementServers.adCount("302", "click") };

		SmartAdManager ads = new SmartAdManager(activity);
		ads.attachAdwhirlToView(R.id.adwhirl_banner_view);
		AdWhirlLayout banner = (AdWhirlLayout) holder.getChildAt(0);
		ads.callSmartAd();
		for (int i = 0; i < 200 && (banner.getChildCount() == 0 || counted("impression") == impressions); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(impressions + 1, counted("impression"));

		((ImageView) banner.getChildAt(0)).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getDataString().matches("http://www.adserver.example/landing/30[12]"));
		String id = opened.getData().getLastPathSegment();
		int before = clicks[id.equals("301") ? 0 : 1];
		for (int i = 0; i < 200 && ReplacementServers.adCount(id, "click") == before; i++)
			Thread.sleep(25);
		assertEquals(before + 1, ReplacementServers.adCount(id, "click"));
	}
}
