package com.ixletro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Get/save helpers on the app's default preferences file. Not the file named after the
 * package: MainActivity and UpdateService listen on that one and reset on any change in it.
 */
public class PrefUtils {

	/**
	 * Every getter and saver uses this one file, so a key read here must also be saved here.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		// commit() writes synchronously, so the next get sees the new value. Its boolean result is
		// ignored, and the same holds for the other savers.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	}

	public static void saveLong(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}
}
