/*
 * Drives the password change screen through its three step panels against the replacement server:
 * the old password on step one, the new one typed twice on step two, and a confirmation on step
 * three. The "type" extra picks the login password, a first pay password ("payset") or a pay
 * password change. open() logs in and sets the stored ID card before building the screen, because
 * the pay variants check it on creation. Results are read from the visible panel, the latest
 * toast, or a fresh login with the new password.
 */
package com.talvafen;

import static com.talvafen.Ui.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talvafen.view.EditUserInfoAct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

	@BeforeClass
	public static void server() throws Exception {
		// Only the first call in the JVM starts the server, so each test class can call this.
		TestServer.start();
	}

	/** Logs in and opens the screen as MyAccount does, with the ID card already known. */
	private static PasswordChangeActivity open(String user, String type) {
		Ui.login(user);
		// The pay variants refuse to open while this is empty; the last test clears it to show
		// that.
		KhkApplication.getInstance().realUserIDCard = "530102198501010000";
		// setup() runs create, start and resume, so the views are laid out and findViewById works
		// at once.
		return Robolectric.buildActivity(PasswordChangeActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	private static void type(PasswordChangeActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Returns 1 to 3 for the first visible panel in order, or 0 if none shows. For example, after
	 * a right old password only panel two shows, giving 2.
	 */
	private static int step(PasswordChangeActivity screen) {
		int[] steps = { R.id.password_change_one, R.id.password_change_two, R.id.password_change_three };
		for (int i = 0; i < 3; i++) {
			if (screen.findViewById(steps[i]).getVisibility() == View.VISIBLE) return i + 1;
		}
		return 0;
	}

	private static void setNew(PasswordChangeActivity screen, String pwd, String again) {
		type(screen, R.id.password_newpwd, pwd);
		type(screen, R.id.password_nextpwd, again);
		// click() taps the first clickable ancestor of the visible view with exactly this text.
		click(screen.getWindow().getDecorView(), "确认修改");
	}

	@Test
	public void changesTheLoginPassword() {
		PasswordChangeActivity screen = open("acct_pwd", "login");
		// 123456 is the password every test customer logs in with, so it is the right old password
		// here.
		type(screen, R.id.pssword_change_number, "123456");
		click(screen.getWindow().getDecorView(), "下一步");
		assertEquals(2, step(screen));
		setNew(screen, "654321", "654321");
		assertEquals(3, step(screen));
		click(screen.getWindow().getDecorView(), "完成");
		assertTrue(screen.isFinishing());

		// Typed by hand because Ui.login always sends 123456; a finishing Login shows that the
		// server stored 654321.
		Login login = Robolectric.setupActivity(Login.class);
		((EditText) login.findViewById(R.id.login_user_edit)).setText("acct_pwd");
		((EditText) login.findViewById(R.id.login_pass_edit)).setText("654321");
		login.findViewById(R.id.login_submit).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void setsAFirstPayPasswordThenChangesIt() {
		PasswordChangeActivity screen = open("acct_paypwd", "payset");
		// With no pay password yet, the screen skips step one on its own and opens on step two.
		assertEquals(2, step(screen)); // the first step went by itself, once
		setNew(screen, "112233", "112233");
		assertEquals(3, step(screen));

		// Same session, no new login: the old pay password is now 112233.
		screen = Robolectric.buildActivity(PasswordChangeActivity.class, new Intent().putExtra("type", "pay")).setup().get();
		type(screen, R.id.pssword_change_number, "112233");
		click(screen.getWindow().getDecorView(), "下一步");
		setNew(screen, "445566", "445566");
		assertEquals(3, step(screen));
	}

	@Test
	public void refusesAWrongOldPasswordAndMismatchedOrShortNewOnes() {
		PasswordChangeActivity screen = open("acct_mask", "login");
		type(screen, R.id.pssword_change_number, "111111");
		click(screen.getWindow().getDecorView(), "下一步");
		assertEquals("原登录密码错误！", ShadowToast.getTextOfLatestToast());
		// A wrong old password keeps the screen on step one.
		assertEquals(1, step(screen));
		type(screen, R.id.pssword_change_number, "123456");
		click(screen.getWindow().getDecorView(), "下一步");
		setNew(screen, "654321", "654322");
		assertEquals("您输入的密码不一致，请核对", ShadowToast.getTextOfLatestToast());
		setNew(screen, "65432", "65432");
		// "65432" is five characters, one short of the six-character minimum; the screen stays on
		// step two after both refusals.
		assertEquals("登录密码不能小于6位", ShadowToast.getTextOfLatestToast());
		assertEquals(2, step(screen));

		// An empty ID card makes the pay variant refuse on creation: it shows a toast and starts
		// EditUserInfoAct.
		KhkApplication.getInstance().realUserIDCard = "";
		screen = Robolectric.buildActivity(PasswordChangeActivity.class, new Intent().putExtra("type", "pay")).setup().get();
		assertEquals("请先完善用户信息！", ShadowToast.getTextOfLatestToast());
		assertEquals(EditUserInfoAct.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
