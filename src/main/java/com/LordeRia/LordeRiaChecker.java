package com.LordeRia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.JalriZo.LogUtils;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.college.ClockPro.R;

public abstract class LordeRiaChecker 
{
	// Placeholder salt: replace with 20 random bytes of your own
	private final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private final static String CLASS_TAG = "Licensing";
	private static final String PREFERENCE_TIME = "license_check_time";	
	
	private Activity mContextActivity = null;
	private LicenseChecker mChecker = null;
	private LicenseCheckerCallback mLicenseCheckerCallback = null;

	public LordeRiaChecker(Activity parentActivity)
	{
		mContextActivity = parentActivity;		
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		String deviceId = Settings.Secure.getString(parentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String packagename = parentActivity.getPackageName();
		mChecker = new LicenseChecker(parentActivity, new ServerManagedPolicy(parentActivity,new AESObfuscator(SALT, packagename, deviceId)),BASE64_PUBLIC_KEY);
	}

	 /**
	  * Reads the androidLicensed boolean resource; if the lookup throws, the result stays false.
	  */
	 public boolean isLicensedVersion()
	 {
		 boolean result = false;
			try
			{				 
				result = mContextActivity.getResources().getBoolean(R.bool.androidLicensed);				
			}
			catch(Exception e)
			{}			 
		 return result;
	 }
	 
	 public void checkLicense()
	 {
		LogUtils.debug(CLASS_TAG, "License Check Now");
		mChecker.checkAccess(mLicenseCheckerCallback);
	 }
	 
	 public void checkLicense(long millisBetweenChecks)
	 {
		LogUtils.debug(CLASS_TAG, "License Check With Delay : " + millisBetweenChecks);

		// Example: last success stored at 1,000,000 with a delay of 3,600,000 gives 4,600,000, so
		// the server is asked only once the clock passes that value.
		if (timeDelayElapsed(millisBetweenChecks))
		{			
			checkLicense();
		}
		else
		{			
			accept();
		}
	 }
	 
	/**
	 * accept runs on an allowed result, on an application error, and when the delay has not
	 * passed; deny runs only on dontAllow.
	 */
	public abstract void accept();
	public abstract void deny();
	
   private class MyLicenseCheckerCallback implements LicenseCheckerCallback 
   {
        public void allow() 
        {        				
			LogUtils.debug(CLASS_TAG, "License Validated");
			// The time is saved before accept so that later delayed checks inside the window skip
			// the server.
			saveTimeToPreference(System.currentTimeMillis());
			accept();
        }

        public void dontAllow() 
        {
			LogUtils.debug(CLASS_TAG, "License Not Validated");
			deny();
        }
        
		@Override
		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) 
		{		
			LogUtils.debug(CLASS_TAG, "Application Error:" + errorCode);
			// An application error still accepts but stores no time, so the next delayed check
			// contacts the server again.
			accept();
		}
    }

   public void showDialog() 
   {
	   try
	   {       
	        AlertDialog.Builder builder = new AlertDialog.Builder(mContextActivity);
	        builder.setTitle(mContextActivity.getString(R.string.not_licensed_title));
	        builder.setMessage(mContextActivity.getString(R.string.not_licensed_message));
	        builder.setCancelable(true);
	        builder.setIcon( android.R.drawable.ic_dialog_alert);
	        builder.setNegativeButton(mContextActivity.getString(R.string.not_licensed_quit), new DialogInterface.OnClickListener() 
	        {
				@Override
	            public void onClick(DialogInterface dialog, int id) 
				{
					mContextActivity.finish();
	            }
	        }
	        );
	        builder.setPositiveButton(mContextActivity.getString(R.string.not_licensed_get), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) 
	            {            	            	
	            	mContextActivity.finish();
	            	// Opens this app's own store page through the market scheme, built from the
	            	// package name.
	            	mContextActivity.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContextActivity.getPackageName())));
	            	dialog.dismiss();
	            }
	        }
	        );   
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener(){				
				@Override
				public void onCancel(DialogInterface arg0) {
					mContextActivity.finish();
				}
			});
			Dialog alert = builder.create();
	        alert.show();
	   }
	   catch(Exception e)
	   {
			// A failure building or showing the dialog is only logged, and the activity keeps
			// running.
			LogUtils.warning(CLASS_TAG, "Error creating the dialog: ", e);	   
	   }
   }
   	 

	 
	 private boolean timeDelayElapsed(long millisBetweenChecks)
	 {
		 long currentTime = System.currentTimeMillis();
		 // With no stored time the base is 0, so any delay shorter than the current epoch time
		 // leads to a server check.
		 long licenseDelayExpired = getPreferences().getLong(PREFERENCE_TIME, 0) + millisBetweenChecks;		
		 LogUtils.debug(CLASS_TAG, "License Time Check: " + currentTime + " > " + licenseDelayExpired + " = " + (currentTime > licenseDelayExpired));
		 return currentTime > licenseDelayExpired;
	 }
	 
	private void saveTimeToPreference(long timeOfLastCheck) 
	{
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putLong(PREFERENCE_TIME, timeOfLastCheck);		
		// commit writes synchronously, so the time is stored before accept runs.
		edit.commit();
		LogUtils.debug(CLASS_TAG, "License Success Time Commit : " + timeOfLastCheck);
	}
	private SharedPreferences getPreferences() 
	{
		// The preferences file is named after the package, so these keys sit beside anything else
		// stored under that name.
		return mContextActivity.getSharedPreferences(mContextActivity.getPackageName(), Activity.MODE_PRIVATE);
	}
}
