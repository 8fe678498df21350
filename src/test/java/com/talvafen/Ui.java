package com.talvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import khk.tools.ConfigService;
import khk.tools.TDataCrmOrder;

/** What a user does on the screens in the tests: log in, type, tap a text, wait for the server. */
public class Ui {

	/** Logs the customer in through the Login screen (every test customer's password is 123456). */
	public static void login(String user) {
		Login login = Robolectric.setupActivity(Login.class);
		((EditText) login.findViewById(R.id.login_user_edit)).setText(user);
		((EditText) login.findViewById(R.id.login_pass_edit)).setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		assertTrue(login.isFinishing());
	}

	/** Saves config values as the app does: key, value, key, value... */
	public static void save(Context context, String... keyValues) {
		ConfigService cs = new ConfigService(context);
		for (int i = 0; i < keyValues.length; i += 2) cs.set(keyValues[i], keyValues[i + 1]);
		cs.save();
	}

	/** The local cart, as Index and MainActivity register it at start. */
	public static TDataCrmOrder cart() {
		TDataCrmOrder cart = new TDataCrmOrder(KhkApplication.getInstance());
		KhkApplication.getInstance().addCrmClass("TDataCrmOrder", cart);
		return cart;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	public static void assertShows(Activity a, int id, String text) {
		assertEquals(text, text(a, id));
	}

	/** The visible view under root that shows just the text, or null. */
	public static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** Taps the text: the tap goes to the first view, from it up, that takes clicks. */
	public static void click(View root, String text) {
		View view = find(root, text);
		assertNotNull("no view shows " + text, view);
		while (!view.isClickable()) view = (View) view.getParent();
		view.performClick();
	}

	public static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	/** Answers the blocking prompt (MessageBox) that the next action shows. */
	public static void answerPrompt(final boolean ok) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (ShadowDialog.getLatestDialog() instanceof MessageBox && ShadowDialog.getLatestDialog().isShowing()) {
				ShadowDialog.getLatestDialog().findViewById(ok ? R.id.message_btn_ok : R.id.message_btn_cancel).performClick();
			}
		});
	}

	/** Runs what the main thread has due, e.g. onViewShow. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, 100 ms of its clock a turn, until done holds; the screen's own threads
	 * reach the server meanwhile.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The last SMS check code that the server logged for the mobile. */
	public static String smsCode(String mobile) throws Exception {
		Matcher m = Pattern.compile("SMS check code for " + mobile + ": (\\d+)")
				.matcher(new String(Files.readAllBytes(Paths.get("target/paysrv.log")), "UTF-8"));
		String code = null;
		while (m.find()) code = m.group(1);
		return code;
	}

	/**
	 * Runs a step that ends the app (KhkApplication.exit calls System.exit): the exit is stopped and
	 * the test JVM lives on. Returns whether the step tried to exit.
	 */
	@SuppressWarnings("removal")
	public static boolean exits(Runnable step) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			step.run();
			return false;
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof SecurityException && String.valueOf(t.getMessage()).startsWith("exit")) return true;
			}
			throw e;
		} finally {
			System.setSecurityManager(old);
		}
	}
}
