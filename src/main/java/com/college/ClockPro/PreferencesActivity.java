/*
 * Settings screen backed by the package-named SharedPreferences file that ConfigActivity also
 * uses. It loads the base preference XML and then, based on two boolean resources, adds
 * store-specific items, Android first if both are set. Each store branch wires share and more-apps
 * handlers. The help item opens DummyActivity. While resumed, it listens for changes to the sport
 * key and rewrites that list's summary.
 */
package com.college.ClockPro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.JalriZo.LogUtils;
import com.smart.tools.IconPreference;

public class PreferencesActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {
	private static final String TAG = "MyPrefences";
	private Resources mResources;

	private static final String ANDROID_URL_DEV = "market://search?q=\"Northwind Software\"-\"discontinued\"";
	private static final String AMAZON_URL_DEV = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>&showAll=1";
	private static final String PACKAGE_NAME = "com.evroMex.schedule.";

	private static final String ANDROID_URL = "http://market.android.com/search?q=pname:<packagename>";
	private static final String ANDROID_SEARCH_URL = "market://search?q=\"<TEAM>\" %26 \"Northwind Software\"-\"discontinued\"";
	private static final String AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>";
	private static final String ANDROID_DETAIL_URL = "market://details?id=<packagename>";

	/**
	 * Filled from boolean resources in onCreate and used to pick which store items to add.
	 */
	private boolean ANDROID_MARKET_LINKED = false;
	private boolean AMAZON_MARKET_LINKED = false;

	private ListPreference mSportListPreference;

	private static final String SPORT_PREF_NAME = "game_type";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_pref);

		try {
			getWindow().setFormat(PixelFormat.RGBA_8888);
		} catch (Exception e) {
			LogUtils.warning(TAG, "Error setting RGBA_8888", e);
		}

		// Must come before addPreferencesFromResource so that the inflated preferences read and
		// write this file and not the default one.
		getPreferenceManager().setSharedPreferencesName(getPackageName());
		mResources = getResources();
		addPreferencesFromResource(R.xml.preferences);
		// May be null if the XML has no item with this key; setSportSummary checks for that.
		mSportListPreference = (ListPreference) findPreference(SPORT_PREF_NAME);

		ANDROID_MARKET_LINKED = mResources
				.getBoolean(R.bool.linkedToAndroidMarket);
		AMAZON_MARKET_LINKED = mResources
				.getBoolean(R.bool.linkedToAmazonMarket);

		// The else-if means only one store section is added, with Android taking priority when
		// both flags are true.
		if (ANDROID_MARKET_LINKED) {
			addPreferencesFromResource(R.xml.preferences_linked_and);
			String share_subject = mResources.getString(R.string.share_body_1)
					+ mResources.getString(R.string.app_name)
					+ mResources.getString(R.string.share_body_2)
					+ "Android Market";
			// The shared text is the store URL with this app's package name in place of the
			// placeholder.
			final String share_body = ANDROID_URL.replace("<packagename>",
					this.getPackageName());
			Preference share = findPreference("share");
			share.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.putExtra(android.content.Intent.EXTRA_TEXT, share_body);
					i.putExtra(android.content.Intent.EXTRA_SUBJECT,
							share_subject);
					i.setType("text/plain");
					startActivity(Intent.createChooser(i, "Share"));
					// Returning false reports the click as unhandled; the chooser has already been
					// started.
					return false;
				}
			});
			// Get values Android Market more apps button.
			Preference more = findPreference("more");
			more.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Intent view = new Intent(Intent.ACTION_VIEW,
							Uri.parse(ANDROID_URL_DEV));
					startActivity(view);
					return false;
				}
			});

			// Find My team other app section
			final IconPreference moreTeamPref = (IconPreference) findPreference("moreTeamPreference");
			moreTeamPref.setIcon(getResources().getDrawable(R.drawable.header_logo));
			moreTeamPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The team name from resources is substituted into the search query before the
					// URI is parsed.
					Intent view = new Intent(Intent.ACTION_VIEW, Uri
							.parse(ANDROID_SEARCH_URL.replace("<TEAM>", getString(R.string.team_name))));
					startActivity(view);
					return true;
				}

			});

		} else if (AMAZON_MARKET_LINKED) {
			addPreferencesFromResource(R.xml.preferences_linked_amz);
			String share_subject = mResources.getString(R.string.share_body_1)
					+ mResources.getString(R.string.app_name)
					+ mResources.getString(R.string.share_body_2)
					+ "Amazon App Store";
			final String share_body = AMAZON_URL.replace("<packagename>",
					this.getPackageName());
			Preference share = findPreference("share");
			share.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.putExtra(android.content.Intent.EXTRA_TEXT, share_body);
					i.putExtra(android.content.Intent.EXTRA_SUBJECT,
							share_subject);
					i.setType("text/plain");
					startActivity(Intent.createChooser(i, "Share"));
					return false;
				}
			});
			// Get values Amazon more apps button.
			Preference more = findPreference("more");
			more.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					// Unlike the Android branch's fixed search link, this link has the current
					// package name substituted in.
					Intent view = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(AMAZON_URL_DEV.replace("<packagename>",
									getPackageName())));
					startActivity(view);
					return false;
				}
			});
		}

		// Wired after the store branches, so it runs whichever store section was added.
		IconPreference widgetHelp = (IconPreference) findPreference("widgetHelp");
		widgetHelp.setIcon(getResources().getDrawable(
				android.R.drawable.ic_menu_help));
		widgetHelp
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent help = new Intent(PreferencesActivity.this,
								DummyActivity.class);
						startActivity(help);
						return false;
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the summary on every resume, since changes made while paused are missed by the
		// listener registered just below.
		setSportSummary();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so that callbacks arrive only while the screen
		// is in front.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Changes to any other key leave the summary as it is.
		if (key.equals(SPORT_PREF_NAME)) {
			setSportSummary();
		}
	}

	/**
	 * A stored "1", or a missing key, which defaults to "1", shows Football; any other value, for
	 * example "2", shows Basketball.
	 */
	private void setSportSummary() {
		SharedPreferences sharedPreferences = getPreferenceScreen()
				.getSharedPreferences();
		String sportSummaryStr = "Select the sport you\u2019d like to follow\n"
				+ "Currently: ";
		if (mSportListPreference != null) {
			String selection = sharedPreferences.getString(SPORT_PREF_NAME,
					"1");
			if (selection.equals("1")) {
				sportSummaryStr += "Football";
			} else {
				sportSummaryStr += "Basketball";
			}
			mSportListPreference.setSummary(sportSummaryStr);
		}
	}
}
