/*
 * Collects account details on a form and sends them to register a new account, or to update the
 * stored one when the starting intent carries an "edit_register" extra. Tapping the birthdate
 * field opens a date dialog, and the chosen date is kept in two formats: one shown in the field
 * and a yyyy-MM-dd copy that the submit step parses for the age check. The submit handler reads
 * and trims the required fields and counts the checks that pass. Only when all nine pass does it
 * hand the values to RegisterParser on a background task. A reply starting with "id_" counts as
 * success: the login details are written to the "login_Prefs" preferences and the screen closes,
 * while any other reply is shown as a toast.
 */
package com.ixletro.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletro.globals.Globals;
import com.ixletro.headlines.RegisterParser;
import com.ixletro.utils.AgeCalculation;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Register extends Activity {
	private static final String CLASS_TAG = Register.class.getSimpleName();
	
	Context context;
	String str_birthdate;
	Calendar myCalendar;
	Button btn_register;
	RegisterParser reg_parser;
	
	EditText et_login_name;
	EditText et_screenname;
	EditText et_password;
	EditText et_confirm_password;
	EditText et_email;
	EditText et_conf_email;
	EditText et_birthdate;
	EditText et_firstname;
	EditText et_lastname;
	String msg_notify;
	String notifyme;
	TextView tv_notifyme;
	TextView tv_msg_notifyme;
	RadioGroup rgb_notifyme;
	RadioGroup rgb_msg_notify;
	RadioButton rb_disable;
	RadioButton rb_immediately;
	RadioButton rb_daily;
	RadioButton rb_weekly;
	RadioButton rb_msg_disable;
	RadioButton rb_msg_immediately;
	RadioButton rb_msg_daily;
	RadioButton rb_msg_weekly;
	/**
	 * Age in years returned by AgeCalculation for the parsed birthdate; 14 or more is needed to
	 * pass.
	 */
	int age;
	
	String str_loginname;
	String str_screenname;
	String str_pasword;
	String str_conf_password;
	String str_emailid;
	String str_conf_email;
	String firstname;
	String lastname;
	String birthdate;
	/**
	 * Birthdate in yyyy-MM-dd form, set only by updateLabel, so it stays null until a date has
	 * been picked through the dialog.
	 */
	String birthdateTemp;
	/**
	 * Null means a new registration. Any value switches the screen to update mode: a different
	 * button label, a locked login name, the update flag sent to the parser and a different set of
	 * preference writes on success.
	 */
	String edit_register = null;
	int year,month,day;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		context = this;
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!= null) {
			edit_register = bundle.getString("edit_register");
		}
		
		et_login_name = (EditText) findViewById(R.id.et_login_name);
		et_screenname = (EditText) findViewById(R.id.et_screenname);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		et_email = (EditText) findViewById(R.id.et_email);
		et_conf_email = (EditText) findViewById(R.id.et_conf_email);
		et_birthdate = (EditText) findViewById(R.id.et_birthdate);
		et_firstname = (EditText) findViewById(R.id.et_firstname);
		et_lastname = (EditText) findViewById(R.id.et_lastname);
		rgb_notifyme = (RadioGroup) findViewById(R.id.rgb_notifyme);
		rgb_msg_notify = (RadioGroup) findViewById(R.id.rgb_msg_notify);
		rb_disable = (RadioButton) findViewById(R.id.rb_disable);
		rb_immediately = (RadioButton) findViewById(R.id.rb_immediately);
		rb_daily = (RadioButton) findViewById(R.id.rb_daily);
		rb_weekly = (RadioButton) findViewById(R.id.rb_weekly);
		rb_msg_disable = (RadioButton) findViewById(R.id.rb_msg_disable);
		rb_msg_immediately = (RadioButton) findViewById(R.id.rb_msg_immediately);
		rb_msg_daily = (RadioButton) findViewById(R.id.rb_msg_daily);
		rb_msg_weekly = (RadioButton) findViewById(R.id.rb_msg_weekly);
		btn_register = (Button) findViewById(R.id.btn_register);
		reg_parser = new RegisterParser();
		
		
		
		et_birthdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customDatePicker_click(v);
			}
		});
		
		// In update mode the login name comes from the saved preferences and the field is
		// disabled, so the same name is read back and sent on submit.
		if(edit_register!=null) {
			SharedPreferences myprefs = context.getSharedPreferences("login_Prefs", Context.MODE_PRIVATE); 
			String login_name = myprefs.getString("login_name", null);
			btn_register.setText("Update Account");
			et_login_name.setText(login_name);
			et_login_name.setEnabled(false);
		}
		
		btn_register.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The values are copied into fields because the background task and its result
				// handler read them after this method returns.
				str_birthdate = et_birthdate.getText().toString().trim();
				str_loginname = et_login_name.getText().toString().trim();
				str_screenname = et_screenname.getText().toString().trim();
				str_pasword  = et_password.getText().toString().trim();
				str_conf_password = et_confirm_password.getText().toString().trim();
				str_emailid = et_email.getText().toString().trim();
				str_conf_email = et_conf_email.getText().toString().trim();
				
				
				// Each passing check below adds one, and there are nine checks in all: birthdate,
				// login name, screen name, password, confirm password, password match, email,
				// confirm email and email match.
				int check_isvalid = 0;
				
				if(str_birthdate.length() > 0) {
					try {
						et_birthdate.setError(null);
						
						// The yyyy-MM-dd copy is parsed, not the shown text, because "Mar 05,1990"
						// would not split on "-". If no date was picked, birthdateTemp is null and
						// the split throws, which lands in the catch and marks the field.
						birthdate = birthdateTemp;
						String dateParts[] = birthdate.split("-");
						
						// For "1990-03-05" the split gives year 1990, month 3 and day 5, and the
						// month is 1-based here because it comes from the formatted string.
						year = Integer.parseInt(dateParts[0]);
						month = Integer.parseInt(dateParts[1]);
			            day = Integer.parseInt(dateParts[2]);
			            
			            age = AgeCalculation.calculateMyAge(year, month, day);
			            // Under 14, the field gets an empty error marker plus a toast, and the
			            // count is not raised, so the form cannot submit.
			            if(age>=14) {
			            	check_isvalid++;
			            }
			            else {
			            	et_birthdate.setError("");
			            	Toast.makeText(context, "Sorry, you must be at least 14 to use this app", 5000).show();
			            }
					}
					catch(Exception ex) {
						et_birthdate.setError("Please select your birthdate");
					}
						
				
				} else {
					et_birthdate.setError("Please select your birthdate");
				}
				
				if(str_loginname.length() > 0) {
					et_login_name.setError(null);
					check_isvalid++;
				} else {
					
					et_login_name.setError("Please enter username name");
				}
				
				// Screen name has no error message of its own; when it is empty the count stops at
				// eight and nothing is sent.
				if(str_screenname.length() > 0) {
					check_isvalid++;
				} 
				
				if(str_pasword.length() > 0) {
					et_password.setError(null);
					check_isvalid++;
				} else {
					et_password.setError("Please enter password");
				}
				
				if(str_conf_password.length() > 0) {
					et_confirm_password.setError(null);
					check_isvalid++;
				} else {
					et_confirm_password.setError("Please enter confirm password");
				}
				
				// This match check counts separately from the non-empty check. For an empty
				// confirmation both fail, and this later message replaces the earlier one on the
				// field.
				if(!str_pasword.equals(str_conf_password) || str_conf_password.length() <= 0) {
					et_confirm_password.setError("Confirm Password does not match to Password");
				} else {
					check_isvalid++;
					et_confirm_password.setError(null);
				}
				
				if(str_emailid.length() > 0) {
					et_email.setError(null);
					check_isvalid++;
				} else {
					et_email.setError("Please enter emailid");
				}
				
				if(str_conf_email.length()>0) {
					et_conf_email.setError(null);
					check_isvalid++; 
				} else {
					et_conf_email.setError("Please enter confirm emailid");
				}
				
				if(!str_conf_email.equalsIgnoreCase(str_emailid)) {
					et_conf_email.setError("Confirm Emailid does not match to Emailid");
				} else {
					et_conf_email.setError(null);
					check_isvalid++; 
				}
				
				
				// Example: every field filled and both pairs matching gives 9. Leaving only the
				// screen name empty gives 8, and nothing is sent.
				if(check_isvalid==9)
				{
				
					if(et_firstname.getText().toString().trim().length() > 0) {
						firstname = et_firstname.getText().toString().trim();
					} else {
						firstname = "";
					}
					
					if(et_lastname.getText().toString().trim().length() > 0) {
						lastname = et_lastname.getText().toString().trim();
					} else {
						lastname = "";
					}
					
					
					// The label text of the checked button in each group is sent as the
					// notification choice.
					int selected_notyfyme_id = rgb_notifyme.getCheckedRadioButtonId();
					RadioButton rb_notifyme_checked = (RadioButton)findViewById(selected_notyfyme_id);
					notifyme = rb_notifyme_checked.getText().toString();
					
					int selected_msg_notyfyme_id = rgb_msg_notify.getCheckedRadioButtonId();
					RadioButton rb_msg_notify_checked = (RadioButton)findViewById(selected_msg_notyfyme_id);
					msg_notify = rb_msg_notify_checked.getText().toString();
					
					// The parser call runs in doInBackground, and onPostExecute runs back on the
					// UI thread to show toasts, write preferences and close the screen.
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							String message = null;
							// Both calls pass the same values, differing only in the flag that
							// marks an update rather than a new account.
							if(edit_register!=null)
								message = reg_parser.getRegisterData(str_loginname, str_screenname, str_pasword, str_emailid, birthdate, firstname, lastname, notifyme, msg_notify,true,getResources().getString(R.string.applicationId));
							else
								message = reg_parser.getRegisterData(str_loginname, str_screenname, str_pasword, str_emailid, birthdate, firstname, lastname, notifyme, msg_notify,false,getResources().getString(R.string.applicationId));
							return message;
						}
						
						@Override
						protected void onPostExecute(String message) {
							// A null reply shows nothing and leaves the form open.
							if(message!=null)
							{
								// A reply beginning with "id_" is the success marker for both
								// registering and updating.
								if(message.startsWith("id_"))
								{
									if(edit_register!=null) {
										Toast.makeText(context, "Register Information Updated Successfully", 5000).show();
									}
									else {
										Toast.makeText(context, "Register Successfully", 5000).show();
									}
									et_login_name.setText("");
									et_password.setText("");
									et_confirm_password.setText("");
									et_email.setText("");
							
									SharedPreferences myPrefs; 
									if(edit_register!=null) {
										myPrefs = context.getSharedPreferences("login_Prefs", Context.MODE_PRIVATE); 
										Editor prefsEditor = myPrefs.edit();
										prefsEditor.putString("login_name",str_loginname ); 
										prefsEditor.putString("login_email",str_emailid );
										prefsEditor.putString("login_screen_name",str_screenname );
										prefsEditor.putString(Globals.PREF_USERNAME, str_loginname);
										// The real password is stored only when the
										// keep-me-logged-in preference is the string "true";
										// otherwise the placeholder "default" is written.
										prefsEditor.putString(Globals.PREF_PASSWORD, myPrefs.getString(Globals.PREF_KEEP_ME_LOGGED_IN, "false").equals("true") ? str_pasword : "default");
										prefsEditor.putString(Globals.PREF_ISLOGOUT, "false");
										prefsEditor.commit();
									} else {
										// substring(3) drops the "id_" prefix, so "id_42" stores
										// "42". Only a new registration saves login_id and
										// login_status.
										String login_id = message.substring(3);
										myPrefs = context.getSharedPreferences("login_Prefs", Context.MODE_PRIVATE); 
										Editor prefsEditor = myPrefs.edit();
										prefsEditor.putString("login_id",login_id );
										prefsEditor.putString("login_name",str_loginname ); 
										prefsEditor.putString("login_email",str_emailid );
										prefsEditor.putString("login_screen_name",str_screenname );
										prefsEditor.putString("login_status",Globals.STATUS_VALUE );
										prefsEditor.putString(Globals.PREF_USERNAME, str_loginname);
										prefsEditor.putString(Globals.PREF_PASSWORD, myPrefs.getString(Globals.PREF_KEEP_ME_LOGGED_IN, "false").equals("true") ? str_pasword : "default");
										prefsEditor.putString(Globals.PREF_ISLOGOUT, "false");
										prefsEditor.commit();
									}
									Register.this.finish();
								}
								else if(message.equalsIgnoreCase("Session is expired."))
								{	
									Toast.makeText(context, message, 5000).show();
								} 
								else 
								{
									Toast.makeText(context, message, 5000).show();
								}
							}
						}
					}.execute();
				}
				
				
				
			}
		});
	}
	
	/**
	 * Writes into myCalendar, which customDatePicker_click creates before showing the dialog that
	 * calls this listener.
	 */
	final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

	    @Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear,
	            int dayOfMonth) {
	        myCalendar.set(Calendar.YEAR, year);
	        myCalendar.set(Calendar.MONTH, monthOfYear);
	        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	        updateLabel();
	    }

	};
	
	public void customDatePicker_click(View v) {

        // A fresh calendar each time makes the dialog open at today's date rather than at the
        // previous pick.
        myCalendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(Register.this, date,
                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));

        // Reach the dialog's picker to stop the keyboard from opening on its fields
        DatePicker mDatePickerInstance = dialog.getDatePicker();
        mDatePickerInstance.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);


        dialog.show();
    }
	
	/**
	 * The pattern "MMM dd,yyyy" is shown in the field, while "yyyy-MM-dd" goes into birthdateTemp
	 * for parsing; Locale.US keeps month names and digits fixed. Example: March 5, 1990 gives "Mar
	 * 05,1990" and "1990-03-05".
	 */
	private void updateLabel() {
		String myFormatTemp = "yyyy-MM-dd";
	        String myFormat = "MMM dd,yyyy";
	        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
	        SimpleDateFormat sdfTemp = new SimpleDateFormat(myFormatTemp, Locale.US);
	        birthdateTemp = sdfTemp.format(myCalendar.getTime());
	        et_birthdate.setText(sdf.format(myCalendar.getTime()));
	    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	private void loadMoreView(){
		Intent intent = new Intent(context, MoreActivity.class);
		intent.setData(Uri.parse("http://main"));
		intent.putExtra("url", "");

		startActivity(intent);
	}
}
