/*
 * Help screen with two buttons: one hands a fixed video URL to whichever app handles ACTION_VIEW
 * for it, and the other closes the activity.
 */
package com.college.ClockPro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class DummyActivity extends Activity {
	private static final String VIDEO_URL = "http://www.youtube.com/watch?v=DpMLF9b2aTQ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.help_activity);
		super.onCreate(savedInstanceState);

		// Watch Video Button.
		Button watchButton = (Button) findViewById(R.id.help_video_button);
		watchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(VIDEO_URL);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});

		// Finish button
		Button finishButton = (Button) findViewById(R.id.help_finish_button);
		finishButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
