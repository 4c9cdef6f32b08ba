/*
 * Checks the Login screen against the replacement forum in four cases: a login that keeps the
 * user, a refused password, the forgotten-password popup, and the verification popup for an
 * account whose email is not yet confirmed. Each test drives the screen through its widgets and
 * lets the AsyncTask-based server calls finish with settle(). It then reads toasts, dialogs,
 * Globals and the login_Prefs shared preferences. The inherited freshForum() resets the forum and
 * the session before every test, so no test depends on another's changes.
 */
package com.ixletro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.college.ClockPro.R;
import com.ixletro.globals.Globals;
import com.ixletro.utils.AppUtils;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ForumTest {

	@Test
	public void loginStartsTheSessionAndKeepsTheUser() {
		Login login = Robolectric.setupActivity(Login.class);
		type(login, R.id.et_login_username, "hawkfan");
		type(login, R.id.et_login_password, "hawks1");
		((CheckBox) login.findViewById(R.id.cb_logged_in)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		// The toast is still missing right after the click because the AsyncTask runs on the pool
		// and its result waits for the main looper, which only settle() idles.
		assertNull("the forum's answer comes after the click returns", ShadowToast.getLatestToast());
		settle();

		assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// The checkbox ticked before the click is what the PREF_KEEP_ME_LOGGED_IN assertion below
		// expects back as "true".
		assertEquals("true", Globals.USER_LOGGED_IN_OR_NOT);
		assertEquals("active", Globals.STATUS_VALUE);
		assertEquals("1", pref("login_id"));
		assertEquals("HawkFan", pref("login_screen_name"));
		assertEquals("true", pref(Globals.PREF_KEEP_ME_LOGGED_IN));
		assertEquals("hawks1", pref(Globals.PREF_PASSWORD));
		assertEquals("false", pref(Globals.PREF_ISLOGOUT));
	}

	@Test
	public void aWrongPasswordShowsTheForumsMessage() {
		Login login = login("hawkfan", "wrong");

		assertEquals("Invalid login or password.", ShadowToast.getTextOfLatestToast());
		// A refused login leaves the screen open so the user can retry.
		assertFalse(login.isFinishing());
		assertEquals("false", Globals.USER_LOGGED_IN_OR_NOT);
	}

	@Test
	public void forgottenPasswordIsMailed() {
		Login login = Robolectric.setupActivity(Login.class);
		login.findViewById(R.id.btn_forgot_pass).performClick();
		// The click opens the forgot-password popup, so it is the latest dialog here; it must be
		// read before anything else shows a dialog.
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.et_emailid)).setText("hawkfan@mail.example");
		popup.findViewById(R.id.btn_send_password).performClick();
		// The Reset Password alert appears only after the mail call returns, so none exists yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		settle();

		assertEquals("Reset Password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Each recorded mail starts with the recipient and a newline, then the body; index 0 is
		// the first mail since resetForum().
		assertTrue(ReplacementServers.mails().get(0).startsWith("hawkfan@mail.example\nYour new password"));
	}

	@Test
	public void anUnverifiedUserGetsThePopupAndItsResendMailsTheLink() throws Exception {
		// The popup is raised on an unrelated host screen so that its login button, not the test,
		// starts Login.
		ReportThisActivity host = Robolectric.setupActivity(ReportThisActivity.class);
		AppUtils.promptDialog("Verification", "Please confirm your Email address.", host);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_popup).performClick();
		// Replaying the intent the popup started gives Login exactly the extras the popup sent.
		Login login = Robolectric.buildActivity(Login.class, shadowOf(host).getNextStartedActivity()).setup().get();
		type(login, R.id.et_login_username, "newfan");
		type(login, R.id.et_login_password, "newfan1");
		login.findViewById(R.id.btn_login).performClick();
		settle();

		// After the unverified login, the latest dialog is the verification popup again, now shown
		// by Login, which stays open.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Verification", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
		assertFalse(login.isFinishing());
		popup.findViewById(R.id.btn_resend_verification).performClick();
		// This toast is checked without settle(), so the resend finishes within the click.
		assertEquals("Resend confirmation email successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(ReplacementServers.mails().get(0).startsWith("newfan@mail.example\nPlease confirm"));

		new URL(ReplacementServers.mails().get(0).replaceAll("(?s).*(http://\\S+)", "$1")).openStream().close();
		login.findViewById(R.id.btn_login).performClick();
		settle();
		assertTrue(login.isFinishing());
		assertEquals("default", pref(Globals.PREF_PASSWORD));
	}
}
