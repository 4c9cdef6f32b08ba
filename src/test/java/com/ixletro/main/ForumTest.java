package com.ixletro.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.college.ClockPro.R;
import com.ixletro.globals.Globals;
import com.smart.tools.HttpManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import replacement.ReplacementServers;

/** Setup shared by the message-board tests: the replacement forum in its seeded state, nobody logged in. */
public abstract class ForumTest {
	/**
	 * Tasks handed to the executor and not yet finished. Static, since settle is static.
	 */
	private static final AtomicInteger running = new AtomicInteger();

	@Before
	public void freshForum() {
		ReplacementServers.start();
		// Each test starts from the seeded forum, so likes and comments from one test do not reach
		// the next.
		ReplacementServers.resetForum();
		// No session from an earlier test is reused.
		HttpManager.mSessionClient = null;
		Globals.USER_LOGGED_IN_OR_NOT = "false";
		Globals.STATUS_VALUE = null;
		// AsyncTasks run on the pool as the app's would, counted so that settle() can wait for them
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Counted before the task is queued, so settle never sees zero between submission and
			// start.
			running.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					// In finally, so a task that throws cannot leave settle waiting forever.
					running.decrementAndGet();
				}
			});
		});
	}

	/** Logs in through the Login screen, as a user does. */
	public static Login login(String user, String pass) {
		Login login = Robolectric.setupActivity(Login.class);
		type(login, R.id.et_login_username, user);
		type(login, R.id.et_login_password, pass);
		login.findViewById(R.id.btn_login).performClick();
		settle();
		return login;
	}

	/** Waits for the screens' server calls, which run as AsyncTasks, and shows their results (main looper idle). */
	public static void settle() {
		try {
			// Idling can run results that start further tasks, so the loop repeats until idling
			// leaves none running.
			do {
				while (running.get() > 0)
					Thread.sleep(5);
				shadowOf(Looper.getMainLooper()).idle();
			} while (running.get() > 0);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of being ignored.
			throw new AssertionError(e);
		}
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String pref(String key) {
		// Null when the key was never stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login_Prefs", Context.MODE_PRIVATE).getString(key, null);
	}

	/** The class of the next activity the given one started, or null. */
	static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
