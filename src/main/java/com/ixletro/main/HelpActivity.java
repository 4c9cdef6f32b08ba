/*
 * Shows a help screen with one button that opens a video link in whatever app handles ACTION_VIEW
 * and another that closes the screen. During creation it compares three target times from Globals
 * with the current time. It stores a true preference flag for each target that has already been
 * reached.
 */
package com.ixletro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixletro.globals.Globals;
import com.ixletro.utils.PrefUtils;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.Date;

public class HelpActivity extends Activity {
	Context context;
	PrefUtils prefutil;
	
	private static final String VIDEO_URL = "http://www.youtube.com/watch?v=DpMLF9b2aTQ";
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  	// Requested before setContentView, since window features cannot be added once content is
	  	// set.
	  	requestWindowFeature(Window.FEATURE_NO_TITLE);
		 // Remove title bar
	    
	    setContentView(R.layout.activity_help);
	    super.onCreate(savedInstanceState);
	    context = this;
	    // The caller receives RESULT_OK with its own launch intent as data, set before any button
	    // can close the screen.
	    setResult(RESULT_OK, getIntent());
	    
	    Button Video=(Button) findViewById(R.id.help_video_button);
	    Video.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			    Uri uri = Uri.parse(VIDEO_URL);
			    Intent VIntent = new Intent(Intent.ACTION_VIEW, uri);startActivity(VIntent);
				
			}
	    	
	    });
	    
	    Button Finish=(Button) findViewById(R.id.help_finish_button);
	    Finish.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
	    	
	    });
	    
	    // max(0, ...) clamps a past target to 0. For example, a target one hour ago gives
	    // -3600000, which becomes 0.
	    long remaining1 = Math.max(0, Globals.nextElection1.getTimeInMillis()
	            - new Date().getTime()); //Remaining time in milliseconds until Election 1
		
	    long remaining2 = Math.max(0, Globals.nextElection2.getTimeInMillis()
		        - new Date().getTime()); //Remaining time in milliseconds until Election 2
	    
	    long remaining3 = Math.max(0, Globals.nextElection3.getTimeInMillis()
		        - new Date().getTime()); //Remaining time in milliseconds until Election 3
	    
	    // This screen only writes true to the flags and never writes false.
	    if (remaining1 == 0)
	    	PrefUtils.saveBoolean(context, "next1", true);
	    
	    if (remaining2 == 0)
	    	PrefUtils.saveBoolean(context, "next2", true);
	    
	    if (remaining3 == 0)
	    	PrefUtils.saveBoolean(context, "next3", true);
	    
	    /**
	     * A remaining time of 0 means the target time of that election has
	     * passed, so its flag is stored.
	     */
   
  }
}
