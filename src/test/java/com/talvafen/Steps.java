package com.talvafen;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

/** What the account tests do as a user: log in, find a view by its text, wait for the server. */
public class Steps {

	/** Logs in through the Login screen (every test customer's password is 123456). */
	public static void login(String user) {
		Login login = Robolectric.setupActivity(Login.class);
		((EditText) login.findViewById(R.id.login_user_edit)).setText(user);
		((EditText) login.findViewById(R.id.login_pass_edit)).setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		assertNotEquals("0", KhkApplication.getInstance().passportId);
	}

	/** The shown view whose text is the given one, under root. */
	public static View byText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = byText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Taps the text: the tap goes to the first view, from it up, that takes clicks. */
	public static void click(View root, String text) {
		View view = byText(root, text);
		while (!view.hasOnClickListeners()) view = (View) view.getParent();
		view.performClick();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds; the app's own threads reach the server meanwhile. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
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
