/*
 * Exercises the home screen. It covers auto-login from saved credentials, the balance and tile
 * navigation, a guest being sent to log in, a lock screen when a lock key is stored, and a stored
 * lottery win paid out after a recharge. Tiles are clicked by their text, and the started intent
 * is read from the shadow activity. The last test loops over two stored wins to show the payout
 * has a limit.
 */
package com.talvafen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnobex.LockActivity;
import com.talvafen.Ui;
import com.talvafen.KhkApplication;
import com.talvafen.Login;
import com.talvafen.MyAccount;
import com.talvafen.R;
import com.talvafen.TestServer;

import khk.tools.ConfigService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/**
	 * Takes the started intent off the queue, so each call sees only the screen its own click
	 * opened.
	 */
	private static Intent clicked(MainAct main, String text) {
		Ui.click(main, text);
		return shadowOf(main).getNextStartedActivity();
	}

	private static String text(MainAct main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void logsInShowsTheAccountOpensEachTileAndFetchesTheNextSplash() throws Exception {
		// Ui.save takes key/value pairs. The saved name and password let MainAct log in during
		// setup, which the visible login panel then shows.
		Ui.save(app, "user_name", "home1", "user_pass", "111111");
		MainAct main = Robolectric.setupActivity(MainAct.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.vLoginInfo).getVisibility());
		assertEquals("home1", text(main, R.id.tv_uName));
		assertEquals("50.00", text(main, R.id.tv_YE));
		assertEquals(payAct.class.getName(), clicked(main, "账户充值").getComponent().getClassName());
		assertEquals(MyBillAct.class.getName(), clicked(main, "我的账单").getComponent().getClassName());
		String[] recharge = { "电视缴费", "话费充值", "水费缴纳" };
		int[] tab = { 0, 1, 3 };
		// The tab indexes are 0 for TV, 1 for phone and 3 for water, the same indexes RechargeTest
		// opens.
		for (int i = 0; i < 3; i++) {
			Intent intent = clicked(main, recharge[i]);
			assertEquals(RechargeAct.class.getName(), intent.getComponent().getClassName());
			assertEquals(tab[i], intent.getIntExtra("SelectIndex", -1));
		}
		Intent web = clicked(main, "生活服务");
		assertEquals(WebAct.class.getName(), web.getComponent().getClassName());
		// The passport id from login must appear in the web URL as a query parameter followed by
		// another one.
		assertTrue(web.getStringExtra("url").contains("passportid=" + KhkApplication.getInstance().passportId + "&"));
		clicked(main, "更多服务");
		assertEquals("该功能暂未开放！", ShadowToast.getTextOfLatestToast());
		assertEquals(ProgramOrderAct.class.getName(), clicked(main, "节目订购").getComponent().getClassName());
		assertEquals(SignAct.class.getName(), clicked(main, "签到").getComponent().getClassName());
		assertEquals(MyAccount.class.getName(), clicked(main, "账户").getComponent().getClassName());

		// The next splash is fetched after the home screen opens, so the test waits until its file
		// name is stored.
		Ui.await(() -> "flash1.png".equals(new ConfigService(main).get("flash_imagename")));
		assertTrue(new ConfigService(main).get("flash_image").length() > 0);
	}

	@Test
	public void loggedOutTheUserButtonAsksForLoginAndLoggedInASetLockIsAsked() throws Exception {
		MainAct guest = Robolectric.setupActivity(MainAct.class);
		assertEquals(View.GONE, guest.findViewById(R.id.vLoginInfo).getVisibility());
		Ui.click(guest, "账户");
		assertEquals("需要先登录才能使用此功能", ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult login = shadowOf(guest).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);

		// With a lock key stored and credentials saved, the home screen starts LockActivity with
		// Type 1.
		app.getSharedPreferences("lock", 0).edit().putString("lock_key", "0124").commit();
		Ui.save(app, "user_name", "home1", "user_pass", "111111");
		Intent lock = shadowOf(Robolectric.setupActivity(MainAct.class)).getNextStartedActivity();
		assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(1, lock.getIntExtra("Type", 0));
	}

	@Test
	public void aWinIsPaidOutAfterARechargeUpToTheTopPrize() throws Exception {
		Ui.save(app, "user_name", "home2", "user_pass", "222222");
		int[] wins = { 5, 1000 };
		String[] balances = { "25.00", "35.00" };
		for (int i = 0; i < 2; i++) {
			// Stores the pending lottery money. With isRecharge set, the next launch pays the
			// money out and resets the stored value to 0.
			app.getSharedPreferences("SETTING_Infos", 0).edit().putInt("lottery", wins[i]).commit();
			KhkApplication.getInstance().isRecharge = true;
			Robolectric.setupActivity(MainAct.class);
			assertEquals(0, app.getSharedPreferences("SETTING_Infos", 0).getInt("lottery", -1));
			KhkApplication.getInstance().realUserCName = "";
			// A stored 5 brings the balance to 25.00, but a stored 1000 adds only 10 (35.00), the
			// largest prize in LotteryActTest.PRIZES.
			assertEquals(balances[i], text(Robolectric.setupActivity(MainAct.class), R.id.tv_YE));
		}
	}
}
