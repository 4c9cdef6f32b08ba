package com.TeltaTia.RatingPrompter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixletro.utils.AppUtils;
import com.JalriZo.LogUtils;
import com.college.ClockPro.R;

/**
 * This portion of code is doing a prompt dialog to the user 
 * to rate the game
 * It counts number of time the game has been open,
 * When the number of launches and the elapsed time reach specific ones
 * it will prompt a dialog to ask the user 
 * if he rate the game .
 * 
 * If the user rate the game 
 * it opens the market apps where the user can rate the game
 * 
 * If not we never prompt him again
 * 
 * 
 * FOR THIS CLASS TO WORK WE NEED THE FOLLOWING : 
 * 
1 - ADD IN THE STRING.XML :
rater_no_button, rater_yes_button, rater_title,
rater_subject_1, rater_subject_2

2 - ADD THIS CALL
RatingPrompter.countAppLaunch(context, marketType);
At the beginning of your APP

 * 
 *
 */


public class RatingPrompter
{
	private final static String CLASS_TAG = "RatingPrompter";
	private static final int LAUNCH_COUNT_DELAY = 5;
	private static final String PREF_LAUNCH_COUNT = "RPLaunchCount";
	static long countLaunch;	
	private static final String PREF_START_TIME = "RPStartTime";
	private static final String PREF_DONT_SHOW = "RPDontShow";
	/**
	 * Milliseconds: 172,800,000 ms is 48 hours.
	 */
	private static final int DAY_COUNT_DELAY = 172800000;
	
	private static final String ANDROID_URL = "http://market.android.com/search?q=pname:<packagename>";
	private static final String AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>";
	public static final int ANDROID = 1;
	public static final int AMAZON = 2;
	private static String mPackageName = null;
	private static String mApplicationName = null;
	
	/**
	 * Call once per launch. After the user presses either button, this returns early on every
	 * later call.
	 */
	public static void countAppLaunch(Context context,int marketType)
	{
		SharedPreferences mPreferences = context.getSharedPreferences(CLASS_TAG, 0);
		
		// Cached in statics for the life of the process, so the first context passed decides them.
		if(mPackageName == null || mApplicationName == null)
		{
			mApplicationName = AppUtils.getAppName(context);
			mPackageName = AppUtils.getPackageName(context);			
		}
		
		if (mPreferences.getBoolean(PREF_DONT_SHOW, false))
		{
			return ;
		}	
		
		SharedPreferences.Editor editor = mPreferences.edit();
		long current_time = System.currentTimeMillis();
		
		long launch_count = mPreferences.getLong(PREF_LAUNCH_COUNT, 0);
		long start_time = mPreferences.getLong(PREF_START_TIME,0);
		
		// Increment launch counter
		editor.putLong(PREF_LAUNCH_COUNT, launch_count + 1);
		if (start_time == 0)
		{
			start_time = current_time;
			editor.putLong(PREF_START_TIME, start_time);
		}

		//Show the dialog if needed
		if (launch_count >= LAUNCH_COUNT_DELAY)
		{
			if (current_time >= start_time+DAY_COUNT_DELAY)
			{
				showDialog(context,editor,marketType);
			}
		}

		// Runs after showDialog returns, while the dialog is still open. The buttons commit the
		// don't-show flag separately.
		editor.commit();
	}
	
	private static void showDialog(Context context,final SharedPreferences.Editor editor,final int marketType)
	{  	
		try
		{		
			final Context mContext = context;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.rater_title));
	        builder.setMessage(context.getString(R.string.rater_subject_1)+mApplicationName+context.getString(R.string.rater_subject_2));
			// Back closes the dialog without setting the don't-show flag, so the prompt returns on
			// a later launch. Touches outside are ignored.
			builder.setCancelable(true);
			builder.setNegativeButton(context.getString(R.string.rater_no_button), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					if (editor != null)
					{
						editor.putBoolean(PREF_DONT_SHOW, true);
						editor.commit();
					}
					dialog.dismiss();
				}
			}
			); 
			builder.setPositiveButton(context.getString(R.string.rater_yes_button), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{	 
					String market_url = null;
					switch(marketType)
					{
					case AMAZON:
						market_url = AMAZON_URL.replace("<packagename>", mPackageName);
						break;
					case ANDROID:	
						market_url = ANDROID_URL.replace("<packagename>", mPackageName);
						break;
					// Any market type other than AMAZON uses the Android market URL.
					default:
						market_url = ANDROID_URL.replace("<packagename>", mPackageName);		
						break;
					}						
				    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market_url)));
					if (editor != null)
					{
						editor.putBoolean(PREF_DONT_SHOW, true);
						editor.commit();
					}
					dialog.dismiss();
				}
			}
			); 
			Dialog dialog = builder.create();
	
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.show();		
		}
		catch (Exception e)
		{
			LogUtils.warning(CLASS_TAG, "Error creating the dialog: ", e);
		}	
	}
	
}
