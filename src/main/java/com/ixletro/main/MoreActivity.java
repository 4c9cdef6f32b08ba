package com.ixletro.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixletro.headlines.AppData;
import com.ixletro.headlines.AppDataParser;
import com.ixletro.utils.AnimUtils;
import com.ixletro.utils.ImageCache;
import com.ixletro.utils.LogUtils;
import com.ixletro.utils.PrefUtils;
import com.ixletro.utils.StorefrontUtils;
import com.flurry.android.FlurryAgent;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.ArrayList;

/**
 * MoreActivity
 * ------------
 * Activity that shows promo banners
 * linking to other apps in the storefront
 *
 */
public class MoreActivity extends Activity {
	private static final String CLASS_TAG = "MoreActivity";
	private Handler mHandler = new Handler();
	private ImageCache mImageCache;
	
	// Promo banners
	private ImageView mBanner_1;
	private ImageView mBanner_2;
	private ImageView mBanner_3;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		
		// A failure to set the pixel format is only logged, so the screen still loads.
		try {
			getWindow().setFormat(PixelFormat.RGBA_8888);
		} catch (Exception e) {
			LogUtils.warning(CLASS_TAG, "Error setting RGBA_8888", e);
		}
		
		mBanner_1 = (ImageView) findViewById(R.id.more_ad_1);
		mBanner_2 = (ImageView) findViewById(R.id.more_ad_2);
		mBanner_3 = (ImageView) findViewById(R.id.more_ad_3);
		mImageCache = ImageCache.getInstance();
		
		// Banners come from the data the previous download stored. The download below only writes
		// preferences, so new data appears the next time the screen opens.
		loadBanners();
		downloadBannerUpdate();
		
		AnimUtils.InFromBottom.animateView(mBanner_3, 500, 300);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("More Page View");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void onClick(View v) {
		if (v == mBanner_1) {
			FlurryAgent.onEvent("View College Apps Clicked");
			String url = StorefrontUtils.getMarketSearchUrl(this, "college");
			openActionView(url);
		}
		else if (v == mBanner_2) {
			FlurryAgent.onEvent("View NFL Apps Clicked");
			String url = StorefrontUtils.getMarketSearchUrl(this, "NFL");
			openActionView(url);
		}
	}
	
	/**
	 * Downloads promo banner data and updates SharedPreferences
	 */
	private void downloadBannerUpdate() {
		// The thread only writes preferences and never touches views, so it needs no handler to
		// reach the UI thread.
		new Thread(new Runnable() {
			public void run() {
				AppDataParser parser = new AppDataParser();
				ArrayList<AppData> list = parser.getData();
				
				// Only the first two entries are used. A null or short list leaves the stored
				// values for the missing slots unchanged.
				if (list != null && list.size() > 0) {
					AppData bannerData = list.get(0);
					PrefUtils.saveString(MoreActivity.this, "banner_1", bannerData.serialize());
				}
				
				if (list != null && list.size() > 1) {
					AppData bannerData = list.get(1);
					PrefUtils.saveString(MoreActivity.this, "banner_2", bannerData.serialize());
				}
			}
		}).start();
	}
	
	/**
	 * Loads promo banners by checking SharedPreferences
	 * for an update. If not found, loads default ones.
	 */
	private void loadBanners() {
		// When nothing is stored, or the stored blob fails isValid, the bundled banner and its
		// search term are used.
		String blob_1 = PrefUtils.getString(this, "banner_1", "");
		AppData data_1 = new AppData(blob_1);
		if (data_1.isValid()) {
			setBanner(mBanner_1, data_1);
		}
		else {
			setDefaultBanner(mBanner_1, "college", R.drawable.banner_1);
		}
		
		String blob_2 = PrefUtils.getString(this, "banner_2", "");
		AppData data_2 = new AppData(blob_2);
		if (data_2.isValid()) {
			setBanner(mBanner_2, data_2);
		}
		else {
			setDefaultBanner(mBanner_2, "NFL", R.drawable.banner_2);
		}
	}
	
	/**
	 * Sets the value and OnClick listener for a banner
	 * @param banner The banner view to set
	 * @param data The AppData object to use
	 */
	private void setBanner(ImageView banner, final AppData data) {
		// A click opens andUrl or amzUrl, depending on the storefront; on any other storefront it
		// does nothing beyond logging the event.
		mImageCache.fillImageView(banner, data.image);
		banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent(data.description + " Clicked");
				if (StorefrontUtils.isAndroidStorefront(MoreActivity.this)) {
					openActionView(data.andUrl);
				}
				else if (StorefrontUtils.isAmazonStorefront(MoreActivity.this)) {
					openActionView(data.amzUrl);
				}
			}
		});
	}
	
	/**
	 * Sets the value and OnClick listener for a banner
	 * using a default image instead of its URI
	 * @param banner The banner view to set
	 * @param search The market search term opened on click
	 * @param def_resource The default image resource
	 */
	private void setDefaultBanner(final ImageView banner, final String search, int def_resource) {
		banner.setImageResource(def_resource);
		banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("Default Banner Clicked: " + search);
				String url = StorefrontUtils.getMarketSearchUrl(MoreActivity.this, search);
				openActionView(url);
			}
		});
	}
	
	/**
	 * Opens an Intent for something using an URL uri
	 * @param uri The URL to view
	 */
	private void openActionView(String uri) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(i);
	}
}
