/*
 * Tests the subscription gate that MainActivity applies at start and the purchase screen it sends
 * unsubscribed users to. setUp starts ReplacementServers and clears the Globals fields that hold a
 * read record, so each test begins as a fresh process would. Tests may then write a purchase
 * record file or record a purchase through MarketBillingService before building activities. gate
 * builds MainActivity and returns the intent it started, checking that it finishes exactly when it
 * starts another screen, and launch follows the launcher intent through the gate into purchase.
 * Results are read from the record file and from the purchase screen's views.
 */
package com.college.ClockPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.college.Globals.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServers;

/**
 * The subscription gate (MainActivity.checkPurchase) and the subscription screen (purchase), against the
 * replacement licence server (always 403) and the Market billing stand-in (unpaid unless a test records a purchase).
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
	/**
	 * The application context, used for files, string resources and the package manager.
	 */
	private Application app;

	@Before
	public void setUp() {
		ReplacementServers.start();
		app = RuntimeEnvironment.getApplication();
		// A fresh process: nothing read from a record yet.
		Globals.appInstanceId = 0;
		Globals.expireDate = "";
	}

	@Test
	public void newUserLandsOnTheSubscriptionScreen() {
		purchase screen = launch();
		TextView team = (TextView) screen.findViewById(R.id.txtTeamName);
		assertEquals("Riverside", team.getText().toString());
		// 0xFF8B1A1A is an opaque ARGB colour; the cast requires the background to be a plain
		// ColorDrawable.
		assertEquals(0xFF8B1A1A, ((ColorDrawable) team.getBackground()).getColor());
		assertEquals("The Riverside Live clock is an officially licensed product with royalties paid to the university. Click below to subscribe.",
				text(screen, R.id.txtOfficalText));

		// Start opens the main screen, whose gate sends the unsubscribed user back here.
		screen.findViewById(R.id.btnStart).performClick();
		assertTrue(screen.isFinishing());
		// The intent Start sent is fed through gate, which returns the screen MainActivity then
		// opened.
		assertEquals(purchase.class.getName(), startedBy(gate(shadowOf(screen).getNextStartedActivity())));

		// No thanks ends the app.
		SecurityManager before = System.getSecurityManager();
		// checkExit throwing turns System.exit into a SecurityException the test can catch; the
		// empty checkPermission lets installing this manager and all other checks pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			screen.findViewById(R.id.btnNo).performClick();
			// Reached only if the click returned normally; the finally puts back the previous
			// manager so later tests are not blocked from exiting.
			fail("No thanks did not end the app");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void openingAsksTheLicenceServerWhichRefuses() throws Exception {
		launch();
		AlertDialog expired = null;
		// ProgressDialog extends AlertDialog, so it is excluded; the last remaining AlertDialog is
		// taken, and if there is none, expired stays null and isShowing throws.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
				expired = (AlertDialog) dialog;
		assertTrue(expired.isShowing());
		assertEquals("Your Season Pass has expired. Please buy a new Season Pass or sign up for a subscription to get this year's scores.",
				shadowOf(expired).getMessage().toString());
		// The refused check leaves the record typed free.
		assertTrue(record().contains("<type>free</type>"));
	}

	@Test
	public void subscribeRequestsTheSubscriptionAndAPurchaseIsRegisteredButNotLetIn() throws Exception {
		// A record whose expiry has already passed.
		writeRecord("2020-03-07");
		purchase screen = launch();
		// The latest dialog is the restore progress dialog, already closed because launch ran the
		// looper.
		ProgressDialog restoring = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Restoring data...", shadowOf(restoring).getMessage().toString());
		assertFalse(restoring.isShowing());

		// The Market answers unpaid: nothing is bought until the buyer pays.
		screen.findViewById(R.id.btnSubscribe).performClick();
		// idle runs what the click posted, so the billing reply is handled before the record is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(record().contains("<type>free</type>"));

		String productId = app.getString(R.string.ProductId);
		// Recording the purchase and running the looper delivers the paid reply.
		MarketBillingService.recordPurchase(app, productId, System.currentTimeMillis());
		shadowOf(Looper.getMainLooper()).idle();
		String record = record();
		assertTrue(record.contains("<itemid>" + productId + "</itemid><type>sub</type>"));
		// The licence server refused the registration: no new expiry, so the old one stands and the user stays out.
		assertTrue(record.contains("<expireDate>2020-03-07</expireDate>"));
		// The screen formats the record's date, so 2020-03-07 shows as Mar 07, 2020.
		assertTrue(text(screen, R.id.txtOfficalText).endsWith("\nExpiration Date: Mar 07, 2020"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSubscribe).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnStart).getVisibility());
		// gate(null) builds MainActivity with its default intent; the expired date still sends the
		// user to purchase.
		assertEquals(purchase.class.getName(), startedBy(gate(null)));
	}

	@Test
	public void aNewUsersPurchaseWithoutAnExpiryLeavesTheScreenUnsubscribed() throws Exception {
		purchase screen = launch();
		screen.findViewById(R.id.btnSubscribe).performClick();
		MarketBillingService.recordPurchase(app, app.getString(R.string.ProductId), System.currentTimeMillis());
		shadowOf(Looper.getMainLooper()).idle();
		// The record becomes type sub with a time, while the screen still offers Subscribe.
		assertTrue(record().contains("<type>sub</type><time>"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSubscribe).getVisibility());
		// the next start restores the purchase: the same screen, and the gate keeps the user out
		assertEquals(View.VISIBLE, launch().findViewById(R.id.btnSubscribe).getVisibility());
	}

	@Test
	public void aValidSubscriptionPassesTheGateAndTheScreenShowsItsExpiry() throws Exception {
		Calendar expiry = Calendar.getInstance();
		// 200 days ahead keeps the expiry in the future on any run date, and Locale.ENGLISH fixes
		// the month abbreviation whatever the default locale is.
		expiry.add(Calendar.DAY_OF_YEAR, 200);
		writeRecord(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(expiry.getTime()));
		MarketBillingService.recordPurchase(app, app.getString(R.string.ProductId), System.currentTimeMillis());

		// Null means the gate started nothing and, by gate's own check, did not finish.
		assertNull(startedBy(gate(null)));

		// The screen restores the subscription bought before.
		purchase screen = Robolectric.buildActivity(purchase.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(screen, R.id.txtOfficalText).endsWith("\nExpiration Date: "
				+ new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(expiry.getTime())));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnStart).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnSubscribe).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.txtHelp).getVisibility());
	}

	/** Starts the app from the launcher and follows its gate to the subscription screen. */
	private purchase launch() {
		// The launcher intent for the app's package, as a tap on its icon would send.
		Intent next = gate(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertEquals(purchase.class.getName(), startedBy(next));
		// The gate's intent is passed on, so purchase receives whatever extras MainActivity added.
		purchase screen = Robolectric.buildActivity(purchase.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Builds MainActivity (with the given intent, if any) and returns the activity it starts, if any. */
	private static Intent gate(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Either MainActivity started a screen and is finishing, or it did neither.
		assertEquals(next != null, main.isFinishing());
		return next;
	}

	private static String startedBy(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static String text(purchase screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A subscription record as purchase.writePurchaseXML writes it: the test's own setup. */
	private void writeRecord(String expireDate) throws Exception {
		FileOutputStream out = app.openFileOutput(Globals.purchaseListXML, Context.MODE_PRIVATE);
		// The record mirrors what purchase writes, with time and appInstanceId both 0 and only the
		// expiry varying.
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><purchase><itemid>" + app.getString(R.string.ProductId)
				+ "</itemid><type>sub</type><time>0</time><appInstanceId>0</appInstanceId><expireDate>" + expireDate
				+ "</expireDate></purchase>").getBytes());
		out.close();
	}

	private String record() throws Exception {
		// Reads the whole record file as one string for substring checks.
		return new String(Files.readAllBytes(new File(app.getFilesDir(), Globals.purchaseListXML).toPath()));
	}
}
