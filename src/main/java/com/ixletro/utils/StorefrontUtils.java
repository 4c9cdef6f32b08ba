/*
 * Works out which app store the build targets from three boolean resources and builds store links
 * and share text for it. determineStorefront reads the flags in a fixed priority order, and every
 * other method calls it again each time. The methods then fill a placeholder in a template string
 * with the package name or the search text.
 */
package com.ixletro.utils;

import android.content.Context;
import android.content.res.Resources;

import com.evroMex.countdownWidget.election2012.republican.R;

/**
 * Helpers for the app store the build is linked to.
 */
public class StorefrontUtils {
	/**
	 * Unknown is the result when none of the three resource flags is set.
	 */
	public enum Market {
		Android, Amazon, Nook, Unknown
	}

	/**
	 * Templates hold tokens that String.replace substitutes; a template that lacks the token comes
	 * back unchanged.
	 */
	final static private String ANDROID_DETAIL_URL = "market://details?id=<packagename>";
	final static private String ANDROID_SEARCH_URL = "market://search?q=\"Example Studio%2C LLC\" %26 \"<SEARCH>\"-\"discontinued\"";
	final static private String ANDROID_WEB_URL = "http://market.android.com/search?q=pname:<packagename>";
	final static private String ANDROID_URL_DEV = "market://search?q=\"Example Studio%2C LLC\"-\"discontinued\"";
	final static private String AMAZON_DETAIL_URL = "amzn://apps/android?p=<packagename>";
	final static private String AMAZON_WEB_URL = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>";
	final static private String AMAZON_URL_DEV = "amzn://apps/android?p=<packagename>&showAll=1";

	/**
	 * Search in the StorePlace.
	 */
	public static String getMarketSearchUrl(Context context, String search) {
		// Only the Android case produces a URL, and every other store returns null; the search
		// text is inserted without any escaping.
		String returnVal = null;

		Market marketType = StorefrontUtils.determineStorefront(context);
		switch (marketType) {
		case Android:
			returnVal = ANDROID_SEARCH_URL.replace("<SEARCH>", search);
			break;
		case Amazon:
			break;
		default:
			break;
		}

		return returnVal;
	}

	/**
	 * Returns null unless the store is Android or Amazon.
	 */
	public static String getAppWebUrl(Context context) {
		String returnVal = null;

		String packageName = context.getPackageName();
		Market marketType = StorefrontUtils.determineStorefront(context);
		switch (marketType) {
		case Android:
			returnVal = ANDROID_WEB_URL.replace("<packagename>", packageName);
			break;
		case Amazon:
			returnVal = AMAZON_WEB_URL.replace("<packagename>", packageName);
			break;
		default:
			break;
		}

		return returnVal;
	}

	/**
	 * Builds the on-device store link with the package name; Nook and Unknown give null.
	 */
	public static String getAppDeviceUri(Context context) {
		String returnVal = null;

		String packageName = context.getPackageName();
		Market marketType = StorefrontUtils.determineStorefront(context);
		switch (marketType) {
		case Android:
			returnVal = ANDROID_DETAIL_URL.replace("<packagename>", packageName);
			break;
		case Amazon:
			returnVal = AMAZON_DETAIL_URL.replace("<packagename>", packageName);
			break;
		default:
			break;
		}
		return returnVal;
	}

	/**
	 * The Android template has no package token, so its result is the same for every package; the
	 * Amazon result includes the package name.
	 */
	public static String getSmartphonesAppUrl(Context context) {
		String returnVal = null;

		String packageName = context.getPackageName();
		Market marketType = StorefrontUtils.determineStorefront(context);
		switch (marketType) {
		case Android:
			returnVal = ANDROID_URL_DEV.replace("<packagename>", packageName);
			break;
		case Amazon:
			returnVal = AMAZON_URL_DEV.replace("<packagename>", packageName);
			break;
		default:
			break;
		}

		return returnVal;
	}

	/**
	 * When several flags are set, the first true one in order Android, Amazon, Nook wins: both
	 * Android and Amazon true gives Android, and all false gives Unknown.
	 */
	public static Market determineStorefront(final Context context) {
		final boolean linkedToAndroid = context.getResources().getBoolean(R.bool.linkedToAndroidMarket);
		final boolean linkedToAmazon = context.getResources().getBoolean(R.bool.linkedToAmazonMarket);
		final boolean linkedToNook = context.getResources().getBoolean(R.bool.linkedToNookMarket);

		Market myMarketType = Market.Unknown;

		if (linkedToAndroid) {
			myMarketType = Market.Android;
		} else if (linkedToAmazon) {
			myMarketType = Market.Amazon;
		} else if (linkedToNook) {
			myMarketType = Market.Nook;
		}

		return myMarketType;
	}

	/**
	 * The text is share_body_1, then app_name, then share_body_2, followed by a store name only
	 * for Android or Amazon.
	 */
	public static String getShareText(Context context) {
		final Market marketType = determineStorefront(context);

		final StringBuilder b = new StringBuilder();
		final Resources res = context.getResources();

		b.append(res.getString(R.string.share_body_1));
		b.append(res.getString(R.string.app_name));
		b.append(res.getString(R.string.share_body_2));

		switch (marketType) {
		case Android:
			b.append("Android Market");
			break;
		case Amazon:
			b.append("Amazon App Store");
			break;	
		default:
			break;
		}

		return b.toString();
	}

	/**
	 * Each check reads all three resource flags again through determineStorefront.
	 */
	public static boolean isAndroidStorefront(Context context) {
		return (determineStorefront(context) == Market.Android);
	}

	public static boolean isAmazonStorefront(Context context) {
		return (determineStorefront(context) == Market.Amazon);
	}

	public static boolean isNookStorefront(Context context) {
		return (determineStorefront(context) == Market.Nook);
	}

}
