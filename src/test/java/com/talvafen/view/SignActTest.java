/*
 * Drives the daily sign-in flow under Robolectric against a local test server. It logs in as an
 * account with a ten-day streak, signs in twice from the home screen, then checks SignAct's streak
 * text and history list and redeems the bonus.
 */
package com.talvafen.view;

import static com.talvafen.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.talvafen.KhkApplication;
import com.talvafen.R;
import com.talvafen.Ui;
import com.talvafen.TestServer;

import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SignActTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once for the class, before any activity is built.
		TestServer.start();
	}

	/** Taps the home screen's sign-in button: it signs in, then opens SignAct. */
	private static void signIn(MainAct home) {
		home.findViewById(R.id.LeftButton).performClick();
		// Robolectric only records the started intent, so this checks the intent's target class
		// without actually opening SignAct.
		assertEquals(SignAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTenthSignInEarnsTheBonusOnceAndTheButtonGoes() {
		Ui.login("acct_sign"); // signed the nine days before today, and once before a gap
		MainAct home = Robolectric.setupActivity(MainAct.class);
		signIn(home);
		signIn(home);
		assertEquals("您今天已经签到过了！", ShadowToast.getTextOfLatestToast()); // once a day

		// SignAct is therefore built here separately, after both sign-in taps.
		SignAct sign = Robolectric.setupActivity(SignAct.class);
		View screen = sign.getWindow().getDecorView();
		assertEquals("您已经连续签到10次", text(screen, R.id.Tv_SiginAlert));
		// Twelve rows, newest first: today plus the nine days before it make ten, then one gap
		// day, then the earlier sign-in.
		assertEquals(12, sign.listView.getCount());
		View today = sign.listView.getAdapter().getView(0, null, sign.listView);
		assertEquals("已签到", text(today, R.id.tv_ItemType));
		assertEquals(LocalDate.now().toString(), text(today, R.id.tv_ItemNum));
		// Index 10 is the gap day that separates the current streak from the earlier sign-in.
		assertEquals("未签到", text(sign.listView.getAdapter().getView(10, null, sign.listView), R.id.tv_ItemType));

		KhkApplication.getInstance().realUserIDCard = "530102198501015757";
		sign.findViewById(R.id.Button1).performClick();
		assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
		// These are read from the same screen and activity as before the click, so SignAct must
		// refresh its streak text and button itself after redeeming.
		assertEquals("您已经连续签到0次", text(screen, R.id.Tv_SiginAlert));
		assertEquals(View.GONE, sign.findViewById(R.id.Button1).getVisibility());
	}
}
