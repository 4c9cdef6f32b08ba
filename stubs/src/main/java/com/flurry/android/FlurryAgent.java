/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): the static calls the
 * app makes are accepted and nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}

	public static void logEvent(String eventId) {
	}

	public static void onEvent(String eventId) {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
	}
}
