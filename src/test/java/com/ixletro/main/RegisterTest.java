/*
 * Tests the Register screen, both for new accounts and, when reached from the verification popup,
 * for updating an unverified account. pickBirthdate() goes through the real DatePickerDialog and
 * idles the main looper so the chosen date reaches the field. fill() types matching password and
 * email pairs, which tests then overwrite to cause mismatches. Results are checked on the screen,
 * in the shared preferences, through LoginParser logins against the replacement forum, and in the
 * forum's recorded mails.
 */
package com.ixletro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.college.ClockPro.R;
import com.ixletro.globals.Globals;
import com.ixletro.headlines.LoginParser;
import com.ixletro.setget.LoginSetGet;
import com.ixletro.utils.AppUtils;
import com.smart.tools.HttpManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServers;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ForumTest {

	/** Picks the birth date in the screen's date picker. */
	private static void pickBirthdate(Register register, int year, int month, int day) {
		register.findViewById(R.id.et_birthdate).performClick();
		// The click opens the picker as the latest dialog; the cast fails if any other dialog was
		// shown last.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the picked date reach the field before a caller reads it or
		// submits.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fill(Register register, String login, String screenName, String pass, String email) {
		type(register, R.id.et_login_name, login);
		type(register, R.id.et_screenname, screenName);
		type(register, R.id.et_password, pass);
		type(register, R.id.et_confirm_password, pass);
		type(register, R.id.et_email, email);
		type(register, R.id.et_conf_email, email);
	}

	@Test
	public void registerCreatesTheUnverifiedUserUnderItsScreenName() {
		Register register = Robolectric.setupActivity(Register.class);
		// The later LoginParser login with "river+1" shows that the password, '+' included,
		// reached the forum intact.
		fill(register, "riverfan", "RiverFan", "river+1", "riverfan@mail.example");
		pickBirthdate(register, 1990, Calendar.APRIL, 12);
		// The date shows as short month, day, comma and year with no space, so April 12 1990
		// becomes "Apr 12,1990".
		assertEquals("Apr 12,1990", text(register, R.id.et_birthdate));
		register.findViewById(R.id.btn_register).performClick();
		assertNull("the forum's answer comes after the click returns", ShadowToast.getLatestToast());
		settle();

		assertEquals("Register Successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		assertEquals("true", Globals.USER_LOGGED_IN_OR_NOT);
		assertEquals("RiverFan", pref("login_screen_name"));
		assertEquals("registered", pref("login_status"));
		LoginSetGet user = new LoginParser().getLoginData("riverfan", "river+1").get(0);
		// The login_id stored on the device must equal the id the forum returns for the new
		// account.
		assertEquals(pref("login_id"), user.getLogin_id());
		assertEquals("RiverFan", user.getScreen_name());
		assertTrue(ReplacementServers.mails().get(0).startsWith("riverfan@mail.example\nPlease confirm"));
	}

	@Test
	public void eachCheckStopsTheRequest() {
		Register register = Robolectric.setupActivity(Register.class);
		register.findViewById(R.id.btn_register).performClick();
		// An empty form marks these five fields with errors; the screen name and confirm-email
		// fields are not checked at this point.
		for (int id : new int[] { R.id.et_birthdate, R.id.et_login_name, R.id.et_password, R.id.et_confirm_password,
				R.id.et_email })
			assertTrue(((EditText) register.findViewById(id)).getError() != null);

		fill(register, "riverfan", "RiverFan", "river1", "riverfan@mail.example");
		type(register, R.id.et_confirm_password, "river2");
		type(register, R.id.et_conf_email, "other@mail.example");
		pickBirthdate(register, 1990, Calendar.APRIL, 12);
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("Confirm Password does not match to Password",
				((EditText) register.findViewById(R.id.et_confirm_password)).getError().toString());
		assertEquals("Confirm Emailid does not match to Emailid", ((EditText) register.findViewById(R.id.et_conf_email)).getError().toString());
		// No toast and an open screen show the request was stopped; the LoginParser login below
		// returns an error message, so no riverfan account exists.
		assertNull(ShadowToast.getLatestToast());
		assertFalse(register.isFinishing());
		assertTrue(new LoginParser().getLoginData("riverfan", "river1").get(0).getError_message().length() > 0);
	}

	@Test
	public void fourteenIsOldEnoughAndThirteenIsNot() {
		// Today minus 14 years plus one day puts the 14th birthday tomorrow, so the user is still
		// 13.
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -14);
		born.add(Calendar.DAY_OF_YEAR, 1);
		Register register = Robolectric.setupActivity(Register.class);
		fill(register, "youngfan", "YoungFan", "young1", "youngfan@mail.example");
		pickBirthdate(register, born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("Sorry, you must be at least 14 to use this app", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());

		// One day earlier makes today the 14th birthday, the youngest age accepted; only this
		// attempt reaches the forum, so only it needs settle().
		born.add(Calendar.DAY_OF_YEAR, -1);
		pickBirthdate(register, born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
		register.findViewById(R.id.btn_register).performClick();
		settle();
		assertEquals("Register Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theVerificationPopupEditsTheAccount() {
		login("newfan", "newfan1");
		Login host = Robolectric.setupActivity(Login.class);
		// The popup is raised on a fresh Login, and its edit button starts Register with the
		// intent captured below.
		AppUtils.promptDialog("Verification", "Please confirm your Email address.", host);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit_register).performClick();
		Intent edit = shadowOf(host).getNextStartedActivity();

		Register register = Robolectric.buildActivity(Register.class, edit).setup().get();
		assertEquals("newfan", text(register, R.id.et_login_name));
		// In update mode the login name comes prefilled and locked, and the button reads "Update
		// Account".
		assertFalse(register.findViewById(R.id.et_login_name).isEnabled());
		assertEquals("Update Account", text(register, R.id.btn_register));
		fill(register, "newfan", "FreshFan", "newfan2", "newfan@mail.example");
		pickBirthdate(register, 2001, Calendar.FEBRUARY, 20);
		register.findViewById(R.id.btn_register).performClick();
		settle();

		assertEquals("Register Information Updated Successfully", ShadowToast.getTextOfLatestToast());
		// The new password "newfan2" must not appear in any log message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg.contains("newfan2"));
		// a PUT without parameters reaches the forum too
		assertTrue(new HttpManager().put_Method(Globals.LIKE_POST_URL, null).contains("verify your email address"));
		assertEquals("FreshFan", pref("login_screen_name"));
		// Logging in with the new password returns FreshFan, so the forum stored both the new
		// password and the new screen name.
		assertEquals("FreshFan", new LoginParser().getLoginData("newfan", "newfan2").get(0).getScreen_name());
	}
}
