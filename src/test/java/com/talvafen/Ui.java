package com.talvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import khk.tools.TDataCrmOrder;

/** What a user does on the screens of the bill, cart and order tests. */
public class Ui {

	/** Logs the customer in through the Login screen. */
	public static void login(String user) {
		Login login = Robolectric.setupActivity(Login.class);
		((EditText) login.findViewById(R.id.login_user_edit)).setText(user);
		((EditText) login.findViewById(R.id.login_pass_edit)).setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		assertTrue(login.isFinishing());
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
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** Clicks the shown view with that text. */
	public static void click(Activity a, String text) {
		View view = find(a.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		view.performClick();
	}

	public static View find(View view, String text) {
		if (!view.isShown()) return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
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

	/** Waits for the answers of the screen's own threads. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	public static void assertShows(Activity a, int id, String text) {
		assertEquals(text, text(a, id));
	}
}
