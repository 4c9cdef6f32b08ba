/*
 * Wraps android.util.Log under one application tag. Debug output is sent only when the debug flag
 * is on, and it is fixed off here. Warnings and errors log the message, then the exception and
 * each stack frame as separate lines.
 */
package com.JalriZo;

import android.util.Log;

public class LogUtils {
	
	private static final String APP_TAG			= "## College Pro ##";
	private static final Boolean IS_DEBUG_MODE	= false;
	
	// Debug message Logger
	public static void debug (String classTag, String message)
	{
		if(IS_DEBUG_MODE)
		{
			Log.d(APP_TAG, classTag + " : " + message);
		}
	}
	
	// Warning message Logger
	public static void warning (String classTag, String message, Exception e)
	{
		Log.w(APP_TAG, classTag + " : " + message);
		if(e != null)
		{
			Log.w(APP_TAG, e.toString());
			// Each frame is a separate log call, so long traces show as many consecutive lines.
			for(StackTraceElement trace : e.getStackTrace())
			{
				Log.w(APP_TAG, trace.toString());
			}
		}
	}
	
	// Error message Logger
	public static void error (String classTag, String message, Exception e)
	{
		Log.e(APP_TAG, classTag + " : " + message);
		if(e != null)
		{
			Log.e(APP_TAG, e.toString());
			for(StackTraceElement trace : e.getStackTrace())
			{
				Log.e(APP_TAG, trace.toString());
			}
		}
	}
	
	// Is Debug Mode on
	public static Boolean isDebugMode()
	{
		return IS_DEBUG_MODE;
	}
}
