/*
 * Registers customers from the sign-up screen. The register helper requests an SMS code, checks
 * that the button locks with a countdown, fills in matching passwords, and submits either the
 * given code or the one Ui.smsCode returns for the number. One test starts from the login screen's
 * link and then logs in with the new account. The other checks that a wrong code and an already
 * registered number are refused with the server's message and leave the screen open.
 */
package com.talvafen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.talvafen.Ui;
import com.talvafen.Login;
import com.talvafen.R;
import com.talvafen.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Asks for the mobile's code, then registers with the code (the server's when null). */
	private static RegisterAct register(Intent intent, String mobile, String code) throws Exception {
		// Built from the given intent, so the login link's intent and a blank one go through the
		// same flow.
		RegisterAct reg = Robolectric.buildActivity(RegisterAct.class, intent).setup().get();
		type(reg, R.id.et_lxdh, mobile);
		reg.findViewById(R.id.tv_GetYZM).performClick();
		assertEquals("短信验证码已发送到您的手机，请注意查收！", ShadowToast.getTextOfLatestToast());
		// After a send, the button is disabled and counts down from 120, which blocks repeat
		// requests while waiting.
		assertFalse(reg.findViewById(R.id.tv_GetYZM).isEnabled());
		assertEquals("重新获取验证码(120)", ((Button) reg.findViewById(R.id.tv_GetYZM)).getText().toString());
		type(reg, R.id.et_dlmm, "abc123");
		type(reg, R.id.et_dlmm2, "abc123");
		// A null code falls back to the code issued for this mobile number.
		type(reg, R.id.et_YZM, code != null ? code : Ui.smsCode(mobile));
		Ui.click(reg, "完成注册");
		return reg;
	}

	@Test
	public void registersFromLoginsLinkWithTheSmsCodeAndTheNewCustomerLogsIn() throws Exception {
		Login login = Robolectric.setupActivity(Login.class);
		login.findViewById(R.id.login_yhzc).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterAct.class.getName(), intent.getComponent().getClassName());
		RegisterAct reg = register(intent, "13900000301", null);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());

		Login again = Robolectric.setupActivity(Login.class);
		type(again, R.id.login_user_edit, "13900000301");
		type(again, R.id.login_pass_edit, "abc123");
		again.findViewById(R.id.login_submit).performClick();
		// A successful login reports RESULT_OK to the screen that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test
	public void aWrongCodeOrATakenNumberIsRefusedWithTheServersMessage() throws Exception {
		// 12345 is not the code issued for this number, so registration must fail with the
		// wrong-code message.
		RegisterAct wrong = register(new Intent(), "13900000302", "12345");
		assertEquals("短信验证码错误或已过期！", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
		// 13800000001 should already be registered, so a valid code still fails on the taken
		// number.
		RegisterAct taken = register(new Intent(), "13800000001", null);
		assertEquals("该手机号码已注册！", ShadowToast.getTextOfLatestToast());
		assertFalse(taken.isFinishing());
	}
}
