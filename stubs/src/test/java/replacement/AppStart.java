package replacement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start of the app in its host: Robolectric plays the Android device. With the replacement servers running,
 * it builds the manifest's launcher activity as the launcher would, follows the activities it opens, and prints the
 * activity on top with its visible texts and those of any dialog it shows. Not a test (surefire runs it only when
 * named):
 * <pre>
 *   mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ReplacementServers.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity top = null;
		for (int opened = 0; next != null && next.getComponent() != null && opened < 5; opened++) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("Starting " + cls.getName());
			top = Robolectric.buildActivity(cls, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(top).getNextStartedActivity();
		}
		StringBuilder out = new StringBuilder("\n==== Activity on top: " + top.getClass().getName()
				+ (top.isFinishing() ? " (finishing)" : "") + "\n");
		texts(top.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing()) {
				out.append("==== Dialog\n");
				texts(dialog.getWindow().getDecorView(), out);
			}
		System.out.println(out);
	}

	/** The texts of the shown TextViews (and Buttons) under a view, one a line. */
	private static void texts(View view, StringBuilder out) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
