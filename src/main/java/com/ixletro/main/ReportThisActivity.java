/*
 * Lets a signed-in user send a written report about a post or a topic whose id arrives as an
 * intent extra. All three buttons go through one onClick: send checks that the text is not empty
 * and calls addReport, while back and cancel close the screen. addReport needs a "login_id" in the
 * "login_Prefs" preferences, passes the text to ReportThisParser and acts on the reply string. An
 * analytics session is opened in onStart and closed in onStop.
 */
package com.ixletro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixletro.headlines.ReportThisParser;
import com.ixletro.utils.AppUtils;
import com.flurry.android.FlurryAgent;
import com.evroMex.countdownWidget.election2012.republican.R;

public class ReportThisActivity extends Activity implements OnClickListener{
	private static final String CLASS_TAG = ReportThisActivity.class.getSimpleName();
	
	Context context;

	Button btn_cancel_report;
	Button btn_report_back;
	Button btn_send_report;
	EditText et_report_detail;
	SharedPreferences myPrefs;
	ListView lv_comment;
	
	/**
	 * At most one of these ids is used, and post_id wins when both are present.
	 */
	private String post_id = null;
	private String topic_id = null;
	
	ReportThisParser report_parser;
	
	String login_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_this);
		
		context = this;
		
		report_parser = new ReportThisParser();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!= null) {
			post_id = bundle.getString("post_id");
			topic_id = bundle.getString("topic_id");
		}
		// Only the preferences object is kept; login_id is read again on each addReport, so a
		// login made in between is seen.
		myPrefs = context.getSharedPreferences("login_Prefs", MODE_PRIVATE); 
		et_report_detail = (EditText) findViewById(R.id.et_report_detail);
		btn_send_report = (Button) findViewById(R.id.btn_send_report);
		btn_cancel_report = (Button) findViewById(R.id.btn_cancel_report);
		btn_report_back = (Button) findViewById(R.id.btn_report_back);
		
		btn_send_report.setOnClickListener(this);
		btn_cancel_report.setOnClickListener(this);
		btn_report_back.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(context, context.getString(R.string.flurryID));
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Main Page View");
		
	}
	
	@Override
	public void onClick(View v) {
		// These are separate ifs, but each button has its own id, so one click matches only one
		// branch.
		if (v.getId() == R.id.btn_send_report){
			if(et_report_detail.getText().toString().trim().length() > 0) {
				addReport();
			}
			else {
				Toast.makeText(context, "Please fill description to report", Toast.LENGTH_LONG).show();
			}
	    }
		if(v.getId()==R.id.btn_report_back) {
			finish();
		}
		if(v.getId()==R.id.btn_cancel_report) {
			finish();
		}
	}
	
	public void addReport() {
		login_id = myPrefs.getString("login_id", null);
		// Without a saved login id, nothing is sent and the login screen opens instead.
		if(login_id!=null)
		{
			// The text is checked again because addReport is public and can be called without
			// going through onClick.
			if(et_report_detail.getText().toString().trim().length() > 0) {
				String offence = et_report_detail.getText().toString().trim(); 
				String offence_id = null;
				String post_topic_id = null;
				String post_topic = null;
				
				// With neither id set, offence_id stays null and the method ends without any
				// message.
				if(post_id!=null) {
					post_topic_id = post_id;
					post_topic = "post";
					offence_id = report_parser.getReportData(offence,post_topic_id,post_topic);
				}
				else if(topic_id!=null) {
					post_topic_id = topic_id;
					post_topic = "topic";
					offence_id = report_parser.getReportData(offence,post_topic_id,post_topic);
				}
				
				
				if(offence_id!=null)
				{
					// A reply beginning with "id_" means the report was stored; the text is
					// cleared and the screen closes.
					if(offence_id.startsWith("id_"))
					{
						Toast.makeText(context, "Report is Inserted", Toast.LENGTH_LONG).show();
						et_report_detail.setText("");
						finish();
					}
					else if(offence_id.equalsIgnoreCase("Session is expired."))
					{
						Toast.makeText(context, offence_id, Toast.LENGTH_LONG).show();
						goToLoginActivity();
					}
					else if(offence_id.equalsIgnoreCase("you need to verify your email address")) {
						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", context);
					}
					else 
					{
						Toast.makeText(context, offence_id, Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				Toast.makeText(context, "Please fill description to report", Toast.LENGTH_LONG).show();
			}
		}
		else
		{	
			goToLoginActivity();
		}

	}

	private void loadDetailView(String detail_id) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.setData(Uri.parse("http://detail"));
		intent.putExtra("id", detail_id);
		startActivity(intent);
	}
	private void loadMoreView(){
		Intent intent = new Intent(context, MoreActivity.class);
		intent.setData(Uri.parse("http://main"));
		intent.putExtra("url", "");
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		// The analytics session is ended before the activity stops, pairing with the start in
		// onStart.
		FlurryAgent.onEndSession(context);
		super.onStop();
	}
	
	public void goToLoginActivity() {
		Intent intent = new Intent(context, Login.class);
		// Login is started as a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
