/*
 * Configuration screen shown when a widget is placed: it takes the widget id from the launch
 * extras, shows a loading text layout and then swaps it for a button layout through a Handler, and
 * returns RESULT_OK with that id. On each launch a background thread fetches the schedule XML from
 * Globals.urlScoreCheckRange to external storage, at most once per calendar day, tracked by a date
 * string in the package-named SharedPreferences. Done closes the screen, and Settings opens
 * PreferencesActivity in a new task and then closes. A nested LordeRiaChecker subclass built in
 * onCreate reveals the buttons after a delay on accept and calls showDialog on deny.
 */
package com.college.ClockPro;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LordeRia.LordeRiaChecker;
import com.JalriZo.LogUtils;
import com.college.Globals.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class ConfigActivity extends Activity {
	private static final String CLASS_LOG_TAG = "ConfigActivity";
	/**
	 * Static, so it is shared by every instance of this activity; read from the launch extras and
	 * put into each result intent.
	 */
	private static int sAppWidgetId = 0;
	/**
	 * Time at which onCreate ran; showButtonView measures its delay from this point, not from when
	 * it is called.
	 */
	private long mStartTimeMillis = 0;
	private Handler mHandler = new Handler();
	private LinearLayout mButtonLayout;
	private RelativeLayout mTextLayout;
	private TextView mConfigMessage;

	/**
	 * Minimum time after onCreate before the accept path reveals the buttons.
	 */
	private static final int BUTTON_DELAY_MILLIS = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_activity);
		
		// The download does network and file I/O, so it runs on its own thread instead of blocking
		// the UI thread.
		new Thread() {
			public void run() {
				downloadScoreCheckerXML(Globals.urlScoreCheckRange);
			}
		}.start();
		
		try {
			getWindow().setFormat(PixelFormat.RGBA_8888);
		} catch (Exception e) {
			LogUtils.warning(CLASS_LOG_TAG, "Error setting RGBA_8888", e);
		}

		Intent launchIntent = getIntent();
		Bundle myExtras = launchIntent.getExtras();
		// Without extras, finish() only schedules closing; the rest of onCreate still runs with
		// the previous widget id.
		if (myExtras != null) {
			sAppWidgetId = myExtras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		} else {
			finish();
		}

		mStartTimeMillis = System.currentTimeMillis();

		// Get views.
		mButtonLayout = (LinearLayout) findViewById(R.id.config_button_layout);
		mTextLayout = (RelativeLayout) findViewById(R.id.config_loading_layout);
		mConfigMessage = (TextView) findViewById(R.id.config_message);
		
		// Set description text.
		mConfigMessage.setText(getString(R.string.config_message).replace(
				"CLOCKNAME", getString(R.string.app_name)).replace("MASCOT",
				getString(R.string.team_mascot)));
		// Button layout should be gone.
		mButtonLayout.setVisibility(View.GONE);
		// The loading text shows first; the Runnable posted by showButtonView hides it and shows
		// the buttons.
		mTextLayout.setVisibility(View.VISIBLE);

		// Done buton.
		Button finish_button = (Button) findViewById(R.id.config_done_button);
		finish_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigActivity.this.finish();
			}
		});

		// Settings button.
		Button settings_button = (Button) findViewById(R.id.config_settings_button);
		settings_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dialogIntent = new Intent(getBaseContext(),
						PreferencesActivity.class);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplication().startActivity(dialogIntent);
				ConfigActivity.this.finish();
			}
		});

		
		// The checker later calls accept or deny on this object, which drive the button reveal or
		// the dialog.
		new LicenseChecker(this);

		// Show the buttons right away.
		showButtonView(0);

		// The result is set now, so the host gets RESULT_OK with the widget id even if the checker
		// never calls back; accept sets the same result again.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, sAppWidgetId);
		setResult(RESULT_OK, resultValue);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Waits only for whatever part of delayMillis has not yet passed since onCreate: with 2000 and
	 * 500 ms elapsed it posts after 1500 ms; with 2500 ms elapsed it posts with 0 and runs on the
	 * next pass of the main looper.
	 */
	private void showButtonView(long delayMillis) {
		long elapsed_time_millis = System.currentTimeMillis()
				- mStartTimeMillis;
		long delay_time_millis = 0;
		if (elapsed_time_millis < delayMillis)
			delay_time_millis = delayMillis - elapsed_time_millis;

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mButtonLayout.setVisibility(View.VISIBLE);
				mTextLayout.setVisibility(View.GONE);
			}
		}, delay_time_millis);
	}
	
	/**
	 * Creates the ClockWidget folder under external storage if it is missing; mkdir makes only
	 * that one level, and its result is ignored.
	 */
	private void createDir() {
		File f = new File(
				Environment.getExternalStorageDirectory() + "/ClockWidget");
		if (!f.isDirectory()) {
			f.mkdir();
		}
	}

	/** Downloads the schedule XML to external storage at most once per day. */
	private void downloadScoreCheckerXML(String strURL) {

		// This is the same file PreferencesActivity selects with setSharedPreferencesName.
		SharedPreferences mFilePrefernces = this.getSharedPreferences(
				this.getPackageName(), MODE_PRIVATE);
		// The default "NULL" never equals a built date string, so the first run always downloads.
		final String dateofLastSave = mFilePrefernces.getString(
				"fileStoreDate", "NULL");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(new Date().getTime());
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, hence the +1. No zero padding is added, so these strings
		// are only compared for equality and never ordered.
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		final String strCurrentDate = year + "-" + month + "-" + day;

		if (!strCurrentDate.equals(dateofLastSave)) {
			try {
				File xmlFile = new File(Environment.getExternalStorageDirectory() + "/ClockWidget/" + Globals.deviceScoreCheckerXML);
				createDir();
				URL url = new URL(strURL);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				// Opening the stream truncates any earlier copy of the file before new data
				// arrives.
				FileOutputStream fileOutput = new FileOutputStream(xmlFile);
				InputStream inputStream = urlConnection.getInputStream();

				int totalSize = urlConnection.getContentLength();
				int downloadedSize = 0;

				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				// read returns -1 at end of stream, which ends the loop; each pass copies up to
				// 1024 bytes.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					int progress = downloadedSize * 100 / totalSize;
				}
				fileOutput.close();
				inputStream.close();
				// The date is stored only after the whole copy finishes; any exception skips this,
				// so the next launch tries again.
				Editor editor = mFilePrefernces.edit();
				editor.putString("fileStoreDate",
						strCurrentDate);
				editor.commit();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callbacks run against the enclosing activity, so they can use its Handler, layouts and
	 * setResult.
	 */
	public class LicenseChecker extends LordeRiaChecker{

		public LicenseChecker(Activity parentActivity) {
			super(parentActivity);
		}

		@Override
		public void accept() {
			// The buttons appear no sooner than BUTTON_DELAY_MILLIS after onCreate.
			showButtonView(BUTTON_DELAY_MILLIS);

			Intent resultValue = new Intent();
			resultValue
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, sAppWidgetId);
			setResult(RESULT_OK, resultValue);
		}

		@Override
		public void deny() {
			// showDialog is inherited from LordeRiaChecker.
			showDialog();
		}
	}

}
