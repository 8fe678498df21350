/*
 * Robolectric tests of typed logins and registration against the test server. submit builds a
 * fresh Login, fills the name, password and remember box, and clicks submit. The tests then read
 * the finishing state, result code, latest toast, passportId and saved config. Registration runs
 * through RegisterActivity's three panels: a taken name is refused on the second panel, and Back
 * returns to the first. A new name then leads to a Login request, whose result is fed back by hand
 * before the third panel opens Index.
 */
package com.talvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import khk.tools.ConfigService;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	private Login submit(String user, String pass, boolean remember) {
		Login login = Robolectric.setupActivity(Login.class);
		((EditText) login.findViewById(R.id.login_user_edit)).setText(user);
		((EditText) login.findViewById(R.id.login_pass_edit)).setText(pass);
		((CheckBox) login.findViewById(R.id.cb_loginSave)).setChecked(remember);
		login.findViewById(R.id.login_submit).performClick();
		return login;
	}

	@Test
	public void logsInAndRemembersTheLogin() {
		// With a correct login the screen finishes with RESULT_OK and a positive passportId, and
		// all three config keys are stored.
		Login login = submit("demo", "123456", true);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(KhkApplication.getInstance().passportId.matches("[1-9][0-9]*"));
		ConfigService cs = new ConfigService(login);
		assertEquals("demo", cs.get("user_name"));
		assertEquals("123456", cs.get("user_pass"));
		assertEquals("1", cs.get("login_save"));
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyRequest() {
		Login login = submit("demo", "", true);
		assertFalse(login.isFinishing());
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		// passportId keeps the logged-out value "0", since the empty password is refused before
		// any request.
		assertEquals("0", KhkApplication.getInstance().passportId);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		Login login = submit("demo", "654321", true);
		assertFalse(login.isFinishing());
		assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", KhkApplication.getInstance().passportId);
		// A failed login does not store login_save as "1", even though remember was checked.
		assertNotEquals("1", new ConfigService(login).get("login_save"));
	}

	@Test
	public void registersThroughThreePanelsLogsInAndEntersIndex() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
		Ui.type(reg, R.id.regist_username, "demo");
		Ui.type(reg, R.id.idcard, "530102199505050505");
		Ui.type(reg, R.id.reallname, "王五");
		Ui.type(reg, R.id.telephone, "13900000077");
		Ui.click(reg, "下一步");
		// Ui.await waits for the second panel; the move to it is not checked right after the
		// click.
		Ui.await(() -> Ui.shown(reg, R.id.register_two));
		for (int id : new int[] { R.id.pwd, R.id.chickpwd }) Ui.type(reg, id, "777777");
		for (int id : new int[] { R.id.paypwd, R.id.chickpaypwd }) Ui.type(reg, id, "77777777");
		Ui.click(reg, "完成注册");
		assertEquals("该用户名已被注册！", ShadowToast.getTextOfLatestToast());

		// Back on the second panel returns to the first and keeps the other fields, so only the
		// name and, later, no passwords need retyping.
		reg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Ui.type(reg, R.id.regist_username, "reg_new");
		Ui.click(reg, "下一步");
		Ui.await(() -> Ui.shown(reg, R.id.register_two));
		Ui.click(reg, "完成注册");
		Intent login = shadowOf(reg).getNextStartedActivity(); // the third panel asks for a log-in
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// The log-in that the third panel asks for is done on a separate Login built by submit,
		// with remember off. Its RESULT_OK is then handed to reg through receiveResult.
		assertTrue(submit("reg_new", "777777", false).isFinishing());
		shadowOf(reg).receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(Ui.shown(reg, R.id.register_three));
		Ui.click(reg, "进入");
		assertEquals(Index.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reg.isFinishing());
	}
}
