/*
 * Lets a signed-in user post a new message board topic or edit an existing one. The mode comes
 * from the launch extras: a topic id means edit, and no topic id means add. The add button checks
 * that both fields are filled, then reads the stored login id and passes the trimmed text to the
 * parser. The parser's reply string decides the next step: close the screen, go to login, show a
 * verification dialog, or show the reply as a toast. A Flurry session is opened in onStart and
 * closed in onStop.
 */
package com.ixletro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixletro.headlines.MessageBoardTopicParser;
import com.ixletro.utils.AppUtils;
import com.flurry.android.FlurryAgent;
import com.evroMex.countdownWidget.election2012.republican.R;

public class MessageBoardTopic extends Activity implements View.OnClickListener {

	private static final String	CLASS_TAG			= "MessageBoardTopic";
	Context						context;
	MessageBoardTopicParser		mb_topic_parser;
	ListView					lv_comment;
	EditText					et_topic_title, et_topic_detail;
	Button						btn_add_topic, btn_topic_back;
	SharedPreferences			myPrefs;
	/**
	 * top_id being null or not is the only thing that separates add mode from edit mode. login_id
	 * is read again from preferences on every submit, so a login that happens mid-screen is picked
	 * up.
	 */
	String						login_id, top_id, cat_id, topic_title, topic_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messageboard_topic);

		context = this;
		mb_topic_parser = new MessageBoardTopicParser();
		Bundle extras = getIntent().getExtras();

		// With no extras, every id stays null, so the screen runs in add mode and cat_id is sent
		// as null.
		if (extras != null) {
			cat_id = extras.getString("cat_id");
			top_id = extras.getString("topic_id");
			topic_title = extras.getString("topic_title");
			topic_text = extras.getString("topic_text");
		}

		myPrefs = context.getSharedPreferences("login_Prefs", Context.MODE_PRIVATE);
		et_topic_title = (EditText) findViewById(R.id.et_topic_title);
		et_topic_detail = (EditText) findViewById(R.id.et_topic_detail);

		btn_add_topic = (Button) findViewById(R.id.btn_add_topic);
		btn_topic_back = (Button) findViewById(R.id.btn_topic_back);

		btn_add_topic.setOnClickListener(this);
		btn_topic_back.setOnClickListener(this);

		// Fields are only prefilled in edit mode, so add mode always starts with empty fields.
		if (top_id != null) {

			et_topic_title.setText(topic_title);
			et_topic_detail.setText(topic_text);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This session is paired with onEndSession in onStop.
		FlurryAgent.onStartSession(context, context.getString(R.string.flurryID));
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Main Page View");
	}

	public void onClick(View v) {

		if (v.getId() == R.id.btn_add_topic) {

			// Trimming means whitespace-only input counts as empty; for example, a title of "   "
			// has length 0 and fails the check. addTopic and editTopic repeat this check.
			if (et_topic_title.getText().toString().trim().length() > 0 && et_topic_detail.getText().toString().trim().length() > 0)

			{
				if (top_id == null) {

					addTopic();
				}

				else {

					editTopic();
				}

			}

			else {

				Toast.makeText(context, "Please fill title and detail both", Toast.LENGTH_LONG).show();
			}
		}

		// This is a separate if rather than an else, but the two view ids differ, so at most one
		// branch runs per click.
		if (v.getId() == R.id.btn_topic_back) {

			finish();
		}
	}

	public void editTopic() {
		/*Check if user is already logged in*/
		login_id = myPrefs.getString("login_id", null);
		// A null login id means the user is not logged in, so the login screen opens and nothing
		// is sent.
		if (login_id != null) {
			if (et_topic_title.getText().toString().trim().length() > 0 && et_topic_detail.getText().toString().trim().length() > 0)

			{
				String str_topic_detail = et_topic_detail.getText().toString().trim();

				String str_topic_title = et_topic_title.getText().toString().trim();
				// Passing top_id makes the parser call an update; addTopic passes null in this
				// position instead.
				String str_response = mb_topic_parser.getMessageBoardTopicData(str_topic_detail, cat_id, str_topic_title, top_id);

				// A null reply shows nothing and leaves the screen open. A reply starting with
				// "id_", such as "id_42", counts as success.
				if (str_response != null) {
					
					/*On success, this screen is closed*/
					if (str_response.startsWith("id_")) {
						Toast.makeText(context, "Topic is updated successfully", Toast.LENGTH_LONG).show();

						et_topic_detail.setText("");
						et_topic_title.setText("");
						finish();
					}
					/*when session is expired*/
					else if (str_response.equalsIgnoreCase("Session is expired.")) {
						// The session check matches the whole message, including the trailing
						// period, but ignores case.
						Toast.makeText(context, str_response, Toast.LENGTH_LONG).show();
						goToLoginActivity();
					}
					/*when user is not verified*/
					else if (str_response.equalsIgnoreCase("you need to verify your email address")) {
						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", context);
					}

					else {

						// Any reply not matched above is shown word for word.
						Toast.makeText(context, str_response, Toast.LENGTH_LONG).show();
					}
				}
			}

			else {

				Toast.makeText(context, "Please fill title and detail both", Toast.LENGTH_LONG).show();
			}

		}

		else {

			goToLoginActivity();
		}
	}

	public void addTopic() {
		/*Check if user is already logged in*/
		login_id = myPrefs.getString("login_id", null);
		if (login_id != null) {
			if (et_topic_title.getText().toString().trim().length() > 0 && et_topic_detail.getText().toString().trim().length() > 0)

			{
				String str_topic_detail = et_topic_detail.getText().toString().trim();
				String str_topic_title = et_topic_title.getText().toString().trim();
				// The null topic id here is what makes this call an insert rather than an update.
				String str_response = mb_topic_parser.getMessageBoardTopicData(str_topic_detail, cat_id, str_topic_title, null);

				if (str_response != null) {					
					/*On success, this screen is closed*/
					if (str_response.startsWith("id_")) {
						Toast.makeText(context, "Topic is Inserted", Toast.LENGTH_LONG).show();
						et_topic_detail.setText("");
						et_topic_title.setText("");
						finish();
					}
					/*when session is expired*/
					else if (str_response.equalsIgnoreCase("Session is expired.")) {
						Toast.makeText(context, str_response, Toast.LENGTH_LONG).show();
						goToLoginActivity();
					}
					/*when user is not verified*/
					else if (str_response.equalsIgnoreCase("you need to verify your email address")) {

						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", context);

					}
					else

					{

						Toast.makeText(context, str_response, Toast.LENGTH_LONG).show();
					}
				}

			}

			else {

				Toast.makeText(context, "Please fill title and detail both", Toast.LENGTH_LONG).show();
			}
		}

		else {

			goToLoginActivity();
		}
	}

	private void loadDetailView(String id) {
		// The id extra is what the detail screen receives; the data URI is a fixed value.
		Intent detail = new Intent(context, DetailActivity.class);
		detail.setData(Uri.parse("http://detail"));
		detail.putExtra("id", id);
		startActivity(detail);
	}

	/*Opens the More page*/
	private void loadMoreView() {
		// The More screen is opened with an empty url extra.
		Intent more = new Intent(context, MoreActivity.class);
		more.setData(Uri.parse("http://main"));
		more.putExtra("url", "");
		startActivity(more);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The analytics session is ended before super.onStop, matching the start in onStart.
		FlurryAgent.onEndSession(context);
		super.onStop();
	}

	public void goToLoginActivity() {
		Intent i = new Intent(context, Login.class);
		// The login screen opens with FLAG_ACTIVITY_NEW_TASK and this screen is not finished, so
		// it stays behind the login screen.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

	}
}
