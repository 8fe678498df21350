/*
 * Starts the replacement server and finds every activity of the package that answers the MAIN and
 * LAUNCHER intent. For each one, it builds the activity, prints the visible texts and images of
 * its first screen, then polls for the next activity it starts and prints that too. It asserts
 * nothing; the output is the result.
 */
package com.talvafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the replacement server, opens each launcher activity of the
 * manifest under Robolectric and prints what its first screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void openLaunchers() throws Exception {
		TestServer.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.talvafen");
		for (ResolveInfo launcher : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
			// The manifest's class name is loaded and must be an Activity subclass.
			Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls).setup().get();
			System.out.println("== " + cls.getName() + " shows:");
			print(activity.getWindow().getDecorView(), "  ");
			Intent next = null;
			// Up to 20 turns, each a 500 ms real sleep plus 1 s of looper clock, so the wait is at
			// most about 10 s of real time.
			for (int i = 0; i < 20 && next == null; i++) { // its own threads fetch from the server meanwhile
				Thread.sleep(500);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				next = shadowOf(activity).getNextStartedActivity();
			}
			System.out.println("  then opens: " + (next == null ? "nothing yet" : next.getComponent().getClassName()));
		}
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + "ImageView: an image");
		}
		// Children are printed at the same indent, so the output is a flat list in tree order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
