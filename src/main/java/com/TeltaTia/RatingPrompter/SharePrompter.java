package com.TeltaTia.RatingPrompter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixletro.utils.AppUtils;
import com.JalriZo.LogUtils;
import com.college.ClockPro.R;

/**
 * This portion of code is doing a prompt dialog to the user 
 * to share the game
 * It counts number of time the game has been open,
 * When the number of launches and the elapsed time reach specific ones
 * it will prompt a dialog to ask the user 
 * if he share the game
 * 
 * If the user share the game
 * it opens the share activity where the user can share the game
 * 
 * If not we never prompt him again
 * 
 * 
 * FOR THIS CLASS TO WORK WE NEED THE FOLLOWING : 
 * 
1 - ADD IN THE STRING.XML :
rater_no_button

2 - ADD THIS CALL
SharePrompter.countAppLaunchForSharePromoter(context, marketType);
At the beginning of your APP

 * 
 *
 */


public class SharePrompter
{
	/**
	 * Also the preferences file name, so these counters are kept apart from RatingPrompter's.
	 */
	private final static String CLASS_TAG = "SharePrompter";
	private static final int LAUNCH_COUNT_DELAY_SHARE_PROMPTER = 2;//DEFAULT VALUE => 2
	private static final String PREF_LAUNCH_COUNT_SHARE_PROMPTER = "RPLaunchCountSharePrompter";
	private static final String PREF_START_TIME_SHARE_PROMPTER = "RPStartTimeSharePrompter";
	private static final String PREF_DONT_SHOW_SHARE_PROMPTER = "RPDontShowSharePrompter";
	private static final int DAY_COUNT_DELAY_SHARE_PROMPTER = 172800000;//DEFAULT VALUE => 172800000 (2 DAYS)
	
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
	public static void countAppLaunchForSharePromoter(Context context,int marketType)
	{
		SharedPreferences mPreferences = context.getSharedPreferences(CLASS_TAG, 0);
		
		// Cached in statics for the life of the process, so the first context passed decides them.
		if(mPackageName == null || mApplicationName == null)
		{
			mApplicationName = AppUtils.getAppName(context);
			mPackageName = AppUtils.getPackageName(context);			
		}
		
		if (mPreferences.getBoolean(PREF_DONT_SHOW_SHARE_PROMPTER, false))
		{
			return ;
		}	
		
		SharedPreferences.Editor editor = mPreferences.edit();
		long current_time = System.currentTimeMillis();
		
		long launch_count = mPreferences.getLong(PREF_LAUNCH_COUNT_SHARE_PROMPTER, 0);
		long start_time = mPreferences.getLong(PREF_START_TIME_SHARE_PROMPTER,0);
		
		// Increment launch counter
		editor.putLong(PREF_LAUNCH_COUNT_SHARE_PROMPTER, launch_count + 1);
		if (start_time == 0)
		{
			start_time = current_time;
			editor.putLong(PREF_START_TIME_SHARE_PROMPTER, start_time);
		}

		//Show the dialog if needed
		if (launch_count >= LAUNCH_COUNT_DELAY_SHARE_PROMPTER)
		{
			if (current_time >= start_time+DAY_COUNT_DELAY_SHARE_PROMPTER)
			{
				showDialogForSharePromoter(context,editor,marketType);
			}
		}

		// Runs after the dialog is shown and still open. The buttons commit the don't-show flag
		// separately.
		editor.commit();
	}
	
	private static void showDialogForSharePromoter(Context context,final SharedPreferences.Editor editor,final int marketType)
	{  	
		try
		{		
			final Context mContext = context;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Please Share This App!");
	        builder.setMessage("Would you like to share "+mApplicationName+" with your friends?");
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
						editor.putBoolean(PREF_DONT_SHOW_SHARE_PROMPTER, true);
						editor.commit();
					}
					dialog.dismiss();
				}
			}
			); 
			builder.setPositiveButton("Share", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{	 
					String market_url = null;
					// marketType only chooses which store link goes into the shared text; any
					// value other than AMAZON uses the Android market URL.
					switch(marketType)
					{
					case AMAZON:
						market_url = AMAZON_URL.replace("<packagename>", mPackageName);
						break;
					case ANDROID:	
						market_url = ANDROID_URL.replace("<packagename>", mPackageName);
						break;
					default:
						market_url = ANDROID_URL.replace("<packagename>", mPackageName);		
						break;
					}						
					
					String shareBody = "\n\n" + market_url;
					
					final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, mApplicationName);
					shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out the " + mApplicationName + " !" + shareBody);				
				
					shareIntent.setType("text/plain");                                                    
				
					// The flag is set even if the user backs out of the chooser without sharing.
					mContext.startActivity(Intent.createChooser(shareIntent,"Share This Game"));	
					if (editor != null)
					{
						editor.putBoolean(PREF_DONT_SHOW_SHARE_PROMPTER, true);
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
