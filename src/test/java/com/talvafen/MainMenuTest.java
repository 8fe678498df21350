/*
 * Robolectric test of the menu-key popup on ActivityBase screens. The key opens popupWindow, and a
 * second press closes it and sets it to null. Its exit item clears the saved password, keeps the
 * name, and finishes both open screens, including the AboutActivity started earlier.
 */
package com.talvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.talvafen.view.FeedbackAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import khk.tools.ConfigService;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private static void menuKey(ActivityBase screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	@Test
	public void theMenuKeyOffersExitWhichForgetsThePasswordAndEndsTheApp() {
		// The login is saved through a throwaway AboutActivity's ConfigService before the screens
		// under test start.
		ConfigService cs = new ConfigService(Robolectric.setupActivity(AboutActivity.class));
		cs.set("user_name", "demo");
		cs.set("user_pass", "123456");
		cs.save();
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		FeedbackAct feedback = Robolectric.setupActivity(FeedbackAct.class);
		menuKey(feedback);
		assertTrue(feedback.popupWindow.isShowing());
		menuKey(feedback); // the key again closes it
		assertNull(feedback.popupWindow);
		menuKey(feedback);

		// Ui.exits wraps the click, since the exit item ends the app.
		assertTrue(Ui.exits(() -> Ui.click(feedback.popupWindow.getContentView(), "退出程序")));
		assertEquals("", new ConfigService(feedback).get("user_pass"));
		assertEquals("demo", new ConfigService(feedback).get("user_name"));
		assertTrue(about.isFinishing());
		assertTrue(feedback.isFinishing());
	}
}
