/*
 * Checks when the six pay screens refuse to go on. They refuse malformed or unknown numbers on
 * page one, refuse page three without a login, and refuse a wrong pay password. refused() opens a
 * screen, types a number, taps the button, and asserts the toast and that page one still shows.
 * Every test registers a fresh cart, and only the last test logs in before paying.
 */
package com.talvafen;

import static com.talvafen.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the six pay screens rest on: number checks, the login gate, the pay password. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Before
	public void cartReady() {
		cart();
	}

	/**
	 * Returns the screen so that a caller can go on with it after the refusal.
	 */
	private static OrderActivityBase refused(Class<? extends OrderActivityBase> screen, int numberId, String number, String button, String toast) {
		OrderActivityBase pay = Robolectric.setupActivity(screen);
		type(pay, numberId, number);
		click(pay, button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isPageOne());
		return pay;
	}

	@Test
	public void wrongNumbersStayOnPageOne() {
		// Each number is one digit short of the valid ones in PayBillsTest: 8 digits for water, 9
		// for electricity, and 10 for TV, mobile and unicom. The telecom number is valid but
		// refused because the agreement was not ticked.
		refused(PaySfActivity.class, R.id.pay_sf_number, "44010000", "查询欠费", "请输入正确的水费单号");
		refused(PayDfActivity.class, R.id.pay_df_number, "530000000", "查询欠费", "请输入正确的电费单号");
		refused(PayDsfActivity.class, R.id.pay_dsf_number, "8530000001", "查询账户", "请输入11位正确的电视费单号");
		refused(PayDxtxfActivity.class, R.id.pay_dxtxf_number, "13300000001", "查询欠费", "请输入手机号码");
		refused(PayYdtxfActivity.class, R.id.pay_ydtxf_number, "1390000000", "下一步", "请输入正确的11位手机号码");
		refused(PayLttxfActivity.class, R.id.pay_lttxf_number, "1300000000", "下一步", "请输入正确的11位联通号码");
	}

	@Test
	public void unknownNumberStaysOnPageOneAndOffersNoCart() {
		// The number is well formed, but the server knows no bills for it.
		OrderActivityBase water = refused(PaySfActivity.class, R.id.pay_sf_number, "449999999", "查询欠费", "没有查询到该号码的缴费信息");
		// Posts an answer that taps OK on a MessageBox if one is showing, so a blocking prompt
		// cannot stall the test. The last assertion then shows that back finished the screen
		// without any prompt.
		answerPrompt(true);
		water.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(water.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof MessageBox);
	}

	@Test
	public void pageThreeNeedsLogin() {
		PayYdtxfActivity yd = Robolectric.setupActivity(PayYdtxfActivity.class);
		type(yd, R.id.pay_ydtxf_number, "13900000001");
		click(yd, "下一步");
		type(yd, R.id.pay_ydtxf_jf_money, "10");
		click(yd, "下一步");
		assertEquals("需要先登录才能使用此功能", ShadowToast.getTextOfLatestToast());
		// Without a session the screen starts Login for a result and keeps the pay password panel
		// hidden.
		ShadowActivity.IntentForResult gate = shadowOf(yd).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), gate.intent.getComponent().getClassName());
		assertFalse(shown(yd, R.id.pay_YDpass_test));

		login("bill1");
		// Delivers RESULT_OK as if Login had returned; the screen then goes on to the pay password
		// panel.
		shadowOf(yd).receiveResult(gate.intent, Activity.RESULT_OK, null);
		assertTrue(shown(yd, R.id.pay_YDpass_test));
	}

	@Test
	public void wrongPayPasswordPaysNothing() {
		login("bill1");
		PaySfActivity sf = Robolectric.setupActivity(PaySfActivity.class);
		type(sf, R.id.pay_sf_number, "440100003");
		click(sf, "查询欠费");
		click(sf, "下一步");
		type(sf, R.id.pay_pass_edit, "87654321");
		click(sf, "确认支付");
		assertEquals("支付密码错误！", ShadowToast.getTextOfLatestToast());
		// After a wrong pay password the screen stays on page three and opens no OrderInfo.
		assertTrue(shown(sf, R.id.pay_pass_test));
		assertNull(shadowOf(sf).getNextStartedActivity());

		PaySfActivity again = Robolectric.setupActivity(PaySfActivity.class);
		type(again, R.id.pay_sf_number, "440100003");
		click(again, "查询欠费");
		// The arrears are still 10.00, so nothing was charged.
		assertShows(again, R.id.pay_sf_qf_money, "10.00");
	}
}
