/*
 * Robolectric tests of the lock flow. Drawing a pattern twice on the setup screen stores it, and
 * the account screen then sends the user to the check screen. Short or mismatched setups are
 * refused. Wrong patterns and the back key on the check screen end the app. draw feeds synthetic
 * touches at the same cell centres LockPatternView hit-tests, and stored and store read and write
 * the preferences entry the setup screen writes.
 */
package com.galnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talvafen.MyAccount;
import com.talvafen.R;
import com.talvafen.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

	/** Draws through the cells (0-8, row by row) with one finger. */
	private static void draw(Activity screen, int... cells) {
		LockPatternView view = (LockPatternView) screen.findViewById(R.id.lock_pattern);
		// Sends one more event than there are cells: ACTION_DOWN on the first cell, ACTION_MOVE on
		// each later one, then ACTION_UP repeating the last. For 0,1,2,5 that gives DOWN@0,
		// MOVE@1, MOVE@2, MOVE@5, UP@5.
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Cell 5 is row 1, column 2, so it is touched at five sixths of the width and half the
			// height, the centre the view computes.
			float x = view.getWidth() * (2 * (cell % 3) + 1) / 6f, y = view.getHeight() * (2 * (cell / 3) + 1) / 6f;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
	}

	private static String stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("lock", Context.MODE_PRIVATE).getString("lock_key", null);
	}

	private static void store(String pattern) {
		RuntimeEnvironment.getApplication().getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("lock_key", pattern).commit();
	}

	@Test
	public void aPatternDrawnTwiceIsSetThenMyAccountAsksForItToChangeIt() {
		// Two matching four-cell drawings must store their digit string and finish the setup
		// screen.
		LockSetupActivity setup = Robolectric.setupActivity(LockSetupActivity.class);
		draw(setup, 0, 1, 2, 5);
		assertEquals("请再画一次手势密码", ShadowToast.getTextOfLatestToast());
		draw(setup, 0, 1, 2, 5);
		assertEquals("0125", stored());
		assertTrue(setup.isFinishing());

		MyAccount account = Robolectric.setupActivity(MyAccount.class);
		shadowOf(account).getNextStartedActivity(); // the log-in it asks for
		// The check screen must be requested with Type 0. Drawing the stored pattern there must
		// finish it and open the setup screen again.
		Ui.click(account.mainLayout, "手势密码");
		Intent check = shadowOf(account).getNextStartedActivity();
		assertEquals(0, check.getIntExtra("Type", -1));
		LockActivity lock = Robolectric.buildActivity(LockActivity.class, check).setup().get();
		draw(lock, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		assertEquals(LockSetupActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setupRefusesShortAndUnmatchedPatterns() {
		LockSetupActivity setup = Robolectric.setupActivity(LockSetupActivity.class);
		// Three cells fall below the four-cell minimum.
		draw(setup, 0, 4, 8);
		assertEquals(setup.getString(R.string.lockpattern_recording_incorrect_too_short), ShadowToast.getTextOfLatestToast());
		draw(setup, 0, 4, 8, 7);
		// This drawing differs from 0,4,8,7 only in its last cell, which is enough for a mismatch
		// that drops the first drawing.
		draw(setup, 0, 4, 8, 5);
		assertEquals("两次手势不一致，请重新设置", ShadowToast.getTextOfLatestToast());
		draw(setup, 0, 4, 8, 5); // a first drawing again, not the second
		assertNull(stored());
		assertFalse(setup.isFinishing());
	}

	@Test
	public void theThirdWrongPatternAndTheBackKeyEndTheApp() {
		// Check screen with Type 1 against a stored "0125": the first wrong pattern shows the
		// error toast, the second must not end the app, and the third must.
		store("0125");
		LockActivity lock = Robolectric.buildActivity(LockActivity.class, new Intent().putExtra("Type", 1)).setup().get();
		draw(lock, 0, 3, 6, 7);
		assertEquals(lock.getString(R.string.lockpattern_error), ShadowToast.getTextOfLatestToast());
		assertFalse(Ui.exits(() -> draw(lock, 2, 1, 0, 3)));
		assertTrue(Ui.exits(() -> draw(lock, 0, 1, 2, 4)));

		LockActivity again = Robolectric.buildActivity(LockActivity.class, new Intent().putExtra("Type", 1)).setup().get();
		// A fresh check screen must end the app on the back key alone.
		assertTrue(Ui.exits(() -> again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
	}
}
