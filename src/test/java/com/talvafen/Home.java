package com.talvafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import khk.tools.ConfigService;

/** Helpers of the startup, sign-in and home screen tests. */
public class Home {

	/** Runs the main looper, 100 ms of its clock a turn, until done holds (other threads fetch meanwhile). */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return true;
			Thread.sleep(100);
		}
		return false;
	}

	/** Saves config values as the app does: key, value, key, value... */
	public static void save(Context context, String... keyValues) {
		ConfigService cs = new ConfigService(context);
		for (int i = 0; i < keyValues.length; i += 2) cs.set(keyValues[i], keyValues[i + 1]);
		cs.save();
	}

	/** Clicks the view that shows just the text. */
	public static void click(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views) {
			if (((TextView) view).getText().toString().equals(text)) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	/** The SMS check code the server last issued for the mobile, from its log. */
	public static String smsCode(String mobile) throws Exception {
		List<String> log = Files.readAllLines(Paths.get("target/paysrv.log"));
		String prefix = "[paysrv] SMS check code for " + mobile + ": ";
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith(prefix)) return log.get(i).substring(prefix.length());
		}
		return null;
	}
}
