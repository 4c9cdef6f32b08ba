/*
 * Puts SmartAdManager into an activity whose content is a single banner holder. It has the manager
 * call its ad, then checks the impression and click counts that ReplacementServers keeps for ads
 * 301 and 302. The frequency cap test marks 302 as just shown and expects 301 on each call.
 * Country names and codes are checked separately.
 */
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
import com.ixletro.utils.PrefUtils;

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

	/**
	 * Both ads are summed because which one is shown is learned only later, from the landing URL.
	 */
	private static int counted(String kind) {
		return ReplacementServers.adCount("301", kind) + ReplacementServers.adCount("302", kind);
	}

	private static Activity activityWithBannerHolder() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout holder = new LinearLayout(activity);
		holder.setId(R.id.adwhirl_banner_view);
		activity.setContentView(holder);
		return activity;
	}

	/** Attaches the manager to the activity's holder, has the SDK call it and waits for an impression. */
	private static AdWhirlLayout showAd(Activity activity, int impressions) throws Exception {
		SmartAdManager ads = new SmartAdManager(activity);
		ads.attachAdwhirlToView(R.id.adwhirl_banner_view);
		// The manager is expected to add the AdWhirlLayout as the holder's first child; the cast
		// fails otherwise.
		AdWhirlLayout banner = (AdWhirlLayout) ((LinearLayout) activity.findViewById(R.id.adwhirl_banner_view)).getChildAt(0);
		ads.callSmartAd();
		// Waits until the banner has a child and the impression total has moved past the baseline
		// passed in, for at most 200 tries at 25 ms.
		for (int i = 0; i < 200 && (banner.getChildCount() == 0 || counted("impression") == impressions); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return banner;
	}

	@Test
	public void anAdForThisAppIsShownCountedAndOpensItsPageWhenTapped() throws Exception {
		Activity activity = activityWithBannerHolder();
		int impressions = counted("impression");
		// Click counts for both ads are taken before showing, since only the tap reveals which ad
		// appeared.
		int[] clicks = { ReplacementServers.adCount("301", "click"), ReplacementServers.adCount("302", "click") };

		AdWhirlLayout banner = showAd(activity, impressions);
		assertEquals(impressions + 1, counted("impression"));

		((ImageView) banner.getChildAt(0)).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// Matches the landing page of either ad; its last path segment names the ad whose click
		// count must rise.
		assertTrue(opened.getDataString().matches("http://www.adserver.example/landing/30[12]"));
		String id = opened.getData().getLastPathSegment();
		int before = clicks[id.equals("301") ? 0 : 1];
		// The click is reported from another thread, so this only waits and does not run the
		// looper.
		for (int i = 0; i < 200 && ReplacementServers.adCount(id, "click") == before; i++)
			Thread.sleep(25);
		assertEquals(before + 1, ReplacementServers.adCount(id, "click"));
	}

	@Test
	public void anAdWithinItsFrequencyCapIsNotShown() throws Exception {
		Activity activity = activityWithBannerHolder();
		// 302 (at most once a minute) was shown just now: each call shows 301
		PrefUtils.saveLong(activity, "lastshown_pref_302", System.currentTimeMillis());
		// Four calls, each of which must raise 301's own count by exactly one; the total before
		// each call is the baseline for showAd.
		for (int i = 0; i < 4; i++) {
			int impressions = ReplacementServers.adCount("301", "impression");
			showAd(activity, counted("impression"));
			assertEquals(impressions + 1, ReplacementServers.adCount("301", "impression"));
		}
	}

	@Test
	public void theCountriesAreNamedAndFoundByTheirCodes() {
		assertEquals("United States", Country.USA.toString());
		// findByShortName is reached through any constant: "us" maps to USA and "other" to Other.
		assertEquals(Country.USA, Country.Other.findByShortName("us"));
		assertEquals(Country.Other, Country.USA.findByShortName("other"));
	}
}
