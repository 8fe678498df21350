/*
 * Tests the top-up screen. One test pays from the bound card, first with a wrong payment password
 * and then with the right one. The other switches to the UnionPay row picked from the card list;
 * the plugin's result is reported without closing the screen. Results from the card list and from
 * the plugin are passed back by hand through receiveResult.
 */
package com.talvafen.view;

import static com.talvafen.Ui.click;
import static com.talvafen.Ui.text;
import static com.talvafen.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talvafen.KhkApplication;
import com.talvafen.MyAccount;
import com.talvafen.R;
import com.talvafen.Ui;
import com.talvafen.TestServer;
import com.unionpay.uppay.PayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/**
	 * Fills in the amount and the payment password and presses confirm; the caller asserts the
	 * toast this click leaves.
	 */
	private static void submit(payAct pay, String money, String payPass) {
		((EditText) pay.findViewById(R.id.et_CZJE)).setText(money);
		((EditText) pay.findViewById(R.id.et_zfmm)).setText(payPass);
		click(pay.getWindow().getDecorView(), "确认充值");
	}

	@Test
	public void topsUpFromTheBoundCardAndMyAccountShowsTheNewBalance() throws Exception {
		Ui.login("acct_topup");
		payAct pay = Robolectric.setupActivity(payAct.class);
		// acct_topup's bound card shows its last five digits.
		assertEquals("05656", text(pay.getWindow().getDecorView(), R.id.tv_BankNum));
		submit(pay, "50", "00000000");
		// A wrong password leaves the screen open, so the same instance is submitted again.
		assertEquals("支付密码错误！", ShadowToast.getTextOfLatestToast());
		submit(pay, "50", "12345678");
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());

		MyAccount account = Robolectric.setupActivity(MyAccount.class);
		// A 50 top-up shows 60.00 on the account screen, so the account started at 10.00. The
		// amount is followed by two spaces and the unit.
		await(() -> text(account.mainLayout, R.id.account_money).equals("60.00  (元)"));
	}

	@Test
	public void unionPayIsChosenFromTheListAndReportsUnpaid() throws Exception {
		Ui.login("acct_card");
		KhkApplication.getInstance().customerID = "55";
		payAct pay = Robolectric.setupActivity(payAct.class);
		click(pay.getWindow().getDecorView(), "更换付款方式");
		Intent pick = shadowOf(pay).getNextStartedActivity();
		// Type 2 opens the list as this screen's picker, unlike Type 0 for card management and
		// Type 1 in BankCardTest.
		assertEquals(2, pick.getIntExtra("Type", -1));
		BankListAct list = Robolectric.buildActivity(BankListAct.class, pick).setup().get();
		await(() -> list.listView.getAdapter() != null && list.listView.getCount() > 1);
		list.listView.performItemClick(null, 0, 0); // the leading UnionPay row
		// Passes on the list's own result code and intent, so selectBankType is whatever the pick
		// returned: 99 for the UnionPay row.
		shadowOf(pay).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("99", pay.selectBankType);

		submit(pay, "30", "12345678");
		Intent plugin = shadowOf(pay).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), plugin.getComponent().getClassName());
		// The plugin receives a non-empty transaction number under tn.
		assertTrue(plugin.getStringExtra("tn").length() > 0);
		ActivityController<PayActivity> unionPay = Robolectric.buildActivity(PayActivity.class, plugin).setup();
		// The plugin runs without user input and its result is passed back. The top-up screen
		// shows it as fail and stays open.
		shadowOf(pay).receiveResult(plugin, shadowOf(unionPay.get()).getResultCode(), shadowOf(unionPay.get()).getResultIntent());
		assertEquals("fail", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
	}
}
