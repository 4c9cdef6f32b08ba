/*
 * Shows a sign-in screen that checks both fields are filled and sends the credentials to
 * LoginParser in a background AsyncTask. On success it writes the returned account details and the
 * keep-logged-in choice to the "login_Prefs" SharedPreferences and then closes. A forgot-password
 * popup sends an entered email to RecoverPasswordParser in the same way, and the register button
 * replaces this screen with Register. The click handlers and both tasks share the str_Username and
 * str_Password fields: each handler fills them just before starting its task, and the task reads
 * them on its worker thread. An optional "from_verification_popup" extra decides whether an
 * account that is not active may close the screen after login.
 */
package com.ixletro.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixletro.globals.Globals;
import com.ixletro.headlines.LoginParser;
import com.ixletro.headlines.RecoverPasswordParser;
import com.ixletro.headlines.RegisterParser;
import com.ixletro.setget.LoginSetGet;
import com.ixletro.utils.AppUtils;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.ArrayList;

public class Login extends Activity  {
	
	private static final String CLASS_TAG = "Login";
	
	
	LoginParser login_parser;
	RegisterParser reg_parser;
	
	Button btn_login,btn_login_register,btn_forgot_pass;
	EditText et_login_username,et_login_password;
	/**
	 * Hold the trimmed text from the last click handler. The login task reads these fields when it
	 * runs rather than taking them as arguments. The forgot-password popup also writes its email
	 * into str_Username, and the login handler overwrites it again on its next click.
	 */
	String str_Username,str_Password;
	ArrayList<LoginSetGet> login_data;
	
	/**
	 * Only checked for null after a successful login. Any non-null value means an account that is
	 * not active keeps this screen open with a verification prompt instead of finishing.
	 */
	String from_verification_popup;
	
	RelativeLayout login_rl_root;
	
	// flag for keeping the user logged in
	private CheckBox cb_logged_in;
	
	LinearLayout bannerAdHolder;
	
	private ProgressDialog pd;
	
	RecoverPasswordParser rec_pass_parser;
	
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		context=this;
		
		// When the screen is started without extras the field stays null, and a successful login
		// then always finishes.
		Bundle extras=getIntent().getExtras();
		if(extras != null)
		{
			from_verification_popup=extras.getString("from_verification_popup");
		}
		
		login_rl_root=(RelativeLayout) findViewById(R.id.login_rl_root);
		et_login_username=(EditText) findViewById(R.id.et_login_username);
		et_login_password=(EditText) findViewById(R.id.et_login_password);
		btn_login=(Button) findViewById(R.id.btn_login);
		btn_login_register=(Button) findViewById(R.id.btn_login_register);
		btn_forgot_pass=(Button) findViewById(R.id.btn_forgot_pass);
		
		cb_logged_in=(CheckBox) findViewById(R.id.cb_logged_in);
		
		login_data=new ArrayList<LoginSetGet>();
		login_parser=new LoginParser();
		reg_parser=new RegisterParser();
		
		rec_pass_parser=new RecoverPasswordParser();
	
		// forgot password button
		btn_forgot_pass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				promptResetEditTextDialog();
			}
		});
		
		// register button
		btn_login_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent reg=new Intent(Login.this,Register.class);
				startActivity(reg);
				// Finishing here takes Login off the back stack, so leaving Register does not
				// return to this screen.
				finish();
			}
		});
		
		// login button
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				str_Username=et_login_username.getText().toString().trim();
				str_Password=et_login_password.getText().toString().trim();
				
				// Both checks run regardless of the first result, so each empty field shows its
				// own error at once. The counter reaches 2 only when both are non-empty. Example:
				// username "ann" with a password of three spaces trims to "", giving counter 1, an
				// error on the password field and no request.
				int counter=0;
				
				if(str_Username.length() > 0)
				{
					counter ++;
					et_login_username.setError(null);
				}
				else{
					et_login_username.setError("Please enter username");
				}
				
				if(str_Password.length() > 0)
				{
					counter ++;
					et_login_password.setError(null);
				}
				else{
					et_login_password.setError("Please enter password");
				}
				
				if(counter==2)
				{
					// The soft keyboard is hidden through whichever field holds focus before the
					// request starts.
					if(et_login_username.isFocused())
					{
						AppUtils.hideKeyboard(et_login_username, context);
					}
					else if(et_login_password.isFocused())
					{
						AppUtils.hideKeyboard(et_login_password, context);
					}
					loginRequest();
				}
				
			}
		});
			
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Opens MoreActivity with a fixed data URI and an empty url extra.
	 */
	private void loadMoreView(){
		Intent more_detail=new Intent(context,MoreActivity.class);
    	more_detail.setData(Uri.parse("http://main"));
    	more_detail.putExtra("url", "");
    	startActivity(more_detail);
    }
	
	// for prompt the dialog after resetting password
	public void promptResetPassDialog(String title,String msg,Context context){
		
		final AlertDialog alertDialog=new AlertDialog.Builder(context).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                msg.equalsIgnoreCase("you need to verify your email address");
            }
        });
        alertDialog.show();
		
	}
	
	// for popup for forgot password
	public void promptResetEditTextDialog()
	{
		// A title-less Dialog built from the reset_password_popup layout. Its window background is
		// made transparent below, so only the layout's own drawing shows.
		final Dialog dialog=new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View popupView=inflater.inflate(R.layout.reset_password_popup, null);
    	
    	dialog.setContentView(popupView);
    	
    	Button btn_send_password=(Button) popupView.findViewById(R.id.btn_send_password);
    	
    	final EditText et_emailid=(EditText) popupView.findViewById(R.id.et_emailid);
    	
    	btn_send_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int count = 0;
				str_Username=et_emailid.getText().toString().trim();
				
				if(str_Username.length() > 0)
				{
					count++;
					et_emailid.setError(null);
				}
				else
				{
					et_emailid.setError("Please enter your emailid for reset password");
				}
				
				if(count == 1)
				{
					if(et_emailid.isFocused())
					{
						AppUtils.hideKeyboard(et_emailid, context);
					}
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							// Runs off the UI thread and sends the email together with the
							// application id taken from string resources.
							return rec_pass_parser.getRecoverPassData(str_Username,getResources().getString(R.string.applicationId));
						}
						
						@Override
						protected void onPostExecute(String rec_pass_response) {
							// A null response shows nothing. A reply starting with "id_" counts as
							// success and opens the instruction dialog, while any other text is
							// shown to the user as it came back.
							if(rec_pass_response != null)
							{
								if(rec_pass_response.startsWith("id_"))
								{
									promptResetPassDialog("Reset Password","Please goto your Email address. Just tap the link in your Reset password Email in order to change your password.",context);
								}
								else{
									Toast.makeText(context, rec_pass_response, 5000).show();
								}
							}
						}
					}.execute();
				}
				dialog.dismiss();
			}
		});
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	dialog.show();
	}
	
	
	// login request 
	public void loginRequest()
	{
		// The parser call runs on a worker thread and onPostExecute runs on the UI thread, so the
		// toasts, preference writes and finish() all happen on the UI thread. A null result ends
		// the task silently.
		new AsyncTask<Void, Void, ArrayList<LoginSetGet>>() {
			@Override
			protected ArrayList<LoginSetGet> doInBackground(Void... params) {
				return login_parser.getLoginData(str_Username, str_Password);
			}
			
			@Override
			protected void onPostExecute(ArrayList<LoginSetGet> result) {
				login_data=result;
			
				// if login_data is not equal to null
				if(login_data != null)
				{
					// for error message
					if(login_data.get(0).getError_message()!=null && !login_data.get(0).getError_message().equalsIgnoreCase(""))
					{
						// prompt this message and not going to home activity 
						Toast.makeText(context, login_data.get(0).getError_message(), 5000).show();
					}
					else{
						// for successful login		
						Toast.makeText(context, "Login Successfully", 5000).show();
				
						//to store login details in preferences			
						SharedPreferences myPrefs=getSharedPreferences("login_Prefs", MODE_PRIVATE);
						// Only the first entry of the result is read. All values go through one
						// editor, and commit() writes them synchronously, so they are stored
						// before finish() can run below.
						SharedPreferences.Editor e=myPrefs.edit();
						// store login details in preferences
						e.putString("login_id", login_data.get(0).getLogin_id());
						e.putString("login_name", login_data.get(0).getLogin_name());
						e.putString("login_email", login_data.get(0).getEmail());
						e.putString("login_screen_name", login_data.get(0).getScreen_name());
						e.putString("login_status", login_data.get(0).getStatus());
				

				
						e.putString(Globals.PREF_USERNAME, str_Username);
						// the password is kept only for the automatic login at start ("keep me logged in")
						e.putString(Globals.PREF_PASSWORD, cb_logged_in.isChecked() ? str_Password : "default");
						// Marks the session as logged in, replacing any earlier logout flag.
						e.putString(Globals.PREF_ISLOGOUT, "false");
				
						// The choice is stored as the string "true" or "false", not as a boolean.
						if(cb_logged_in.isChecked())
						{
							e.putString(Globals.PREF_KEEP_ME_LOGGED_IN,"true");
						}
						else
						{
							e.putString(Globals.PREF_KEEP_ME_LOGGED_IN,"false");
						}
						e.commit();
				
						if(from_verification_popup !=null)
						{
				
							// With the popup extra, an account whose status equals "active" in any
							// case closes the screen. Any other status keeps the screen open and
							// shows the verification prompt, although the login details above are
							// already saved.
							if(login_data.get(0).getStatus().equalsIgnoreCase("active"))
							{
								finish();
							}
							else
							{
								AppUtils.promptDialog("Verification","Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.",context);
							}
						}
						else{
							// Without the popup extra the screen closes whatever the account
							// status is.
							finish();
						}

					}
				}
			}
		}.execute();
	}
	
}
