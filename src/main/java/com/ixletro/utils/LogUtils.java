/*
 * Writes log lines under one fixed app tag, each prefixed with the caller's class tag. Debug lines
 * are suppressed while the constant flag is false. Warnings and errors always log the message and,
 * for a non-null exception, its text and each stack frame as separate lines.
 */
package com.ixletro.utils;

import android.util.Log;

public class LogUtils {

	private static final String APP_TAG = "## Countdown ##";

	/**
	 * Fixed false, so debug() writes nothing and isDebugMode() reports false.
	 */
	private static final Boolean IS_DEBUG_MODE = false;

	public static void debug(String class_tag, String message) {
		if (IS_DEBUG_MODE) {
			Log.d(APP_TAG, class_tag + " : " + message);
		}
	}

	public static void error(String class_tag, String message, Exception ex) {
		Log.e(APP_TAG, class_tag + " : " + message);
		
		StackTraceElement[] trace;

		if (ex != null) {
			Log.e(APP_TAG, ex.toString());

			trace = ex.getStackTrace();

			for (StackTraceElement element : trace) {
				Log.e(APP_TAG, element.toString());
			}
		}
	}

	public static void warning(String class_tag, String message, Exception ex) {
		Log.w(APP_TAG, class_tag + " : " + message);
		
		StackTraceElement[] trace;

		if (ex != null) {
			Log.w(APP_TAG, ex.toString());

			trace = ex.getStackTrace();

			for (StackTraceElement element : trace) {
				Log.w(APP_TAG, element.toString());
			}
		}
	}

	public static Boolean isDebugMode() {
		return IS_DEBUG_MODE;
	}

}
