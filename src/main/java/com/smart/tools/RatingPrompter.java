package com.smart.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixletro.utils.AppUtils;
import com.ixletro.utils.LogUtils;
import com.ixletro.utils.StorefrontUtils;
import com.evroMex.countdownWidget.election2012.republican.R;

public class RatingPrompter {

	// Debugging Prefs
	private static final String CLASS_TAG = "RatingPrompter"; 
	
	// Preferences used to track times and such for notification of rating for app
	private static final String PREF_LAUNCH_COUNT = "RPLaunchCount" ;  // app launch count
	/**
	 * A value of 0 means no start time has been recorded yet.
	 */
	private static final String PREF_START_TIME   = "RPStartTime"   ;  // first app start time for final count down
	private static final String PREF_DONT_SHOW    = "RPDontShow"    ;  // user has selected not to show again -- easy out



	private static final int LAUNCH_COUNT_DELAY  = 5 ; // number of launches before show
	/**
	 * This is 172,800,000 ms, which fits in an int before widening to long.
	 */
	private static final long DAY_COUNT_DELAY	  = 2 * 24 * 60 * 60 * 1000 ;  // two days in millis

	// the storefront information
	private static String mMarketUri = null ;
	
	
	
	
	/*
	 * countAppLaunch
	 * 
	 * Main call to keep track of app launches and initiate the rating prompt call.
	 * 
	 */

	public static void countAppLaunch(final Activity context) {
				
		// The preference file is named by CLASS_TAG.
		final SharedPreferences prefs = context.getSharedPreferences( CLASS_TAG, 0 ) ;
		
		//
		// Vars
		//

		long current_time = 0 ;
		long launch_count = 0 ;
		long start_time	  = 0 ;
		
		// This is refreshed on every launch, and the positive button reads this static value when
		// it is tapped.
		mMarketUri = StorefrontUtils.getAppDeviceUri( context ) ;		
		
		final boolean dontShow    = prefs.getBoolean( PREF_DONT_SHOW,    false ) ;
		
		//
		// Only count when a market link exists for this app
		//
		
		if( ( mMarketUri != null ) && !dontShow ){
			
			// get the current time, the number of launches, the total time of the actual start of the app
			SharedPreferences.Editor editor = prefs.edit();
			

			current_time = System.currentTimeMillis();
			// The count is read before the increment, so the check below sees earlier launches
			// only. The dialog can first appear on the sixth call, and only once two days have
			// passed since the first counted launch.
			launch_count = prefs.getLong( PREF_LAUNCH_COUNT, 0 ) ;
			start_time   = prefs.getLong( PREF_START_TIME, 0 )   ;
			
			// update the app launch count
			editor.putLong( PREF_LAUNCH_COUNT, launch_count + 1 );
		
			
			// If this is the first time we've started the app, save the time.
			if( start_time == 0 ) {
				start_time = current_time ;
				editor.putLong( PREF_START_TIME, start_time);
			}
				
			
			//
			// Time to Ask?
			//
			if ( launch_count >= LAUNCH_COUNT_DELAY && current_time >= (start_time + DAY_COUNT_DELAY) ){
				// The dialog shows on every qualifying launch until a button sets PREF_DONT_SHOW.
				// Cancelling the dialog does not set it.
				showDialog( context, editor );
			}
			
			// This commits the count even if the dialog fails. The button handlers reuse this
			// editor and commit again.
			editor.commit();
			
		}
		
	}
	

	
	private static void showDialog( final Activity context, final SharedPreferences.Editor editor ) {
		
		try{
			final AlertDialog.Builder builder = new AlertDialog.Builder( context );
			
			final String appName = AppUtils.getAppName( context );
			
			builder.setIcon( android.R.drawable.btn_star_big_on );
			builder.setTitle( context.getString( R.string.rater_title ) );
			
	
			builder.setMessage( context.getString( R.string.rater_subject_1 ) + appName + context.getString( R.string.rater_subject_2 ) );
			
			builder.setCancelable( true );
			
			
			builder.setNegativeButton( context.getString( R.string.rater_no_button ),
					
						new DialogInterface.OnClickListener() {
	    
							public void onClick( DialogInterface dialog, int id ) {
								if (editor != null) {
									editor.putBoolean( PREF_DONT_SHOW, true );
									editor.commit();
								}
								
								dialog.dismiss() ;
							}
							
						} );
			
			builder.setPositiveButton( context.getString( R.string.rater_yes_button ),
					
					new DialogInterface.OnClickListener() {
			
						public void onClick( DialogInterface dialog, int id ) {
							
							// open up the actual marketplace
							context.startActivity( new Intent(Intent.ACTION_VIEW,
			                		Uri.parse( mMarketUri )) );							
							
							if (editor != null) {
								editor.putBoolean( PREF_DONT_SHOW, true );
								editor.commit();
							}
							
							dialog.dismiss();
							
						}
						
					} );
			
			// Showing is posted to the UI thread, so the dialog may be built from another thread.
			context.runOnUiThread(new Runnable() {
				public void run(){
					builder.show();
				}
			});  
			
		}catch ( Exception e ){
			LogUtils.warning(CLASS_TAG, "Error creating the dialog: ", e);
		}
		
		
	}
	
	
	
	
	
	

}
