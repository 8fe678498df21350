/*
 * Robolectric tests of MyAccount against the test server, each with its own server-side customer.
 * open waits until the balance line shows the expected amount, because the account data arrives
 * after setup. menu clicks 菜单 on the decor view and then an item in menuWindow. The screen swaps
 * mainLayout and editLayout as the scroll view's only child. Edits are saved and refused by the
 * server, logout resets passportId to "0", and unlogged access starts Login. A BOC top-up started
 * from RechargeMainActivity raises the balance on a MyAccount still open.
 */
package com.talvafen;

import static com.talvafen.Ui.click;
import static com.talvafen.Ui.text;
import static com.talvafen.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/**
	 * The expected text is the amount plus two spaces and "(元)", e.g. "20.00  (元)"; the activity
	 * is returned once it matches.
	 */
	private static MyAccount open(String money) throws Exception {
		MyAccount account = Robolectric.setupActivity(MyAccount.class);
		await(() -> text(account.mainLayout, R.id.account_money).equals(money + "  (元)"));
		return account;
	}

	private static void menu(MyAccount account, String item) {
		click(account.getWindow().getDecorView(), "菜单");
		click(account.menuWindow.getContentView(), item);
	}

	/**
	 * Sets the field inside editLayout directly rather than typing.
	 */
	private static void edit(MyAccount account, int id, String value) {
		((EditText) account.editLayout.findViewById(id)).setText(value);
	}

	@Test
	public void showsTheSummarySavesAnEditedPhoneAndLogsOut() throws Exception {
		Ui.login("acct_edit");
		MyAccount account = open("20.00");
		View main = account.mainLayout;
		assertEquals("acct_edit", text(main, R.id.account_user_name));
		// Masking keeps the first and last four characters with five asterisks between. For
		// example, 6217000000005151 (the edit field's full value) becomes 6217*****5151.
		assertEquals("5301*****5151", text(main, R.id.account_user_idcard));
		assertEquals("6217*****5151", text(main, R.id.account_boccard));
		assertEquals("8530000051", text(main, R.id.account_cacard));
		assertEquals("未填写", text(main, R.id.account_email));

		menu(account, "编辑资料");
		assertEquals("6217000000005151", text(account.editLayout, R.id.account_edit_boccard));
		edit(account, R.id.account_edit_phone, "13900005151");
		edit(account, R.id.account_edit_email, "li@example.com");
		click(account.editLayout, "保存");
		await(() -> text(main, R.id.account_phone).equals("13900005151"));
		assertEquals("li@example.com", text(main, R.id.account_email));
		// After a save the scroll view holds mainLayout again.
		assertEquals(main, account.scrollView.getChildAt(0));

		KhkApplication app = KhkApplication.getInstance();
		String passport = app.passportId;
		menu(account, "退出登录");
		await(account::isFinishing);
		assertEquals("0", app.passportId);
		// The old passport is restored after logout, and the next MyAccount gets "请先登录！", which
		// shows the server no longer accepts that session.
		app.passportId = passport; // the server has ended that session
		Robolectric.setupActivity(MyAccount.class);
		await(() -> "请先登录！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void profileCardsAreMaskedAndOtherCustomersValuesRefused() throws Exception {
		Ui.login("acct_mask");
		MyAccount account = open("0.00");
		assertEquals("5301*****585X", text(account.mainLayout, R.id.account_user_idcard));
		assertEquals("6225*****5858", text(account.mainLayout, R.id.account_boccard));
		menu(account, "刷新");
		// While refreshing, the phone field shows the loading string until the data arrives.
		assertEquals(account.getString(R.string.user_account_loading), text(account.mainLayout, R.id.account_phone));
		await(() -> text(account.mainLayout, R.id.account_phone).equals("13900000058"));

		menu(account, "编辑资料");
		edit(account, R.id.account_edit_cacard, "8530000001"); // the demo customer's TV card
		click(account.editLayout, "保存");
		// The server refuses another customer's TV card, and the toast shows "false".
		assertEquals("false", ShadowToast.getTextOfLatestToast());
		edit(account, R.id.account_edit_cacard, "8530000058");
		edit(account, R.id.account_edit_phone, "13800000001"); // the demo customer's phone
		// The toast is cleared so that an identical "false" left from the first refusal cannot
		// pass for the second.
		ShadowToast.reset();
		click(account.editLayout, "保存");
		assertEquals("false", ShadowToast.getTextOfLatestToast());
		// A refused save leaves editLayout showing.
		assertEquals(account.editLayout, account.scrollView.getChildAt(0));
		click(account.editLayout, "返回");
		menu(account, "刷新");
		await(() -> text(account.mainLayout, R.id.account_phone).equals("13900000058"));
		// After 返回 and a refresh, the stored phone and card are unchanged.
		assertEquals("8530000058", text(account.mainLayout, R.id.account_cacard));
	}

	@Test
	public void asksForLoginThenItsLinksOpenTheirScreens() {
		MyAccount account = Robolectric.setupActivity(MyAccount.class);
		// Without a login MyAccount first starts Login; the links below still start their screens.
		assertEquals(Login.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		// Each entry holds the link text and the class name, prefixed with com.talvafen. unless it
		// starts with "com.". Some also hold an extra's name and its expected value, which is
		// compared as a string.
		String[][] links = { { "账户充值", "view.payAct" }, { "我的银行卡", "view.BankListAct", "Type", "0" },
				{ "我的订单", "OrderQuery" }, { "完善个人信息", "view.EditUserInfoAct" },
				{ "修改登录密码", "PasswordChangeActivity", "type", "login" }, { "修改支付密码", "PasswordChangeActivity", "type", "pay" },
				{ "设置支付密码", "PasswordChangeActivity", "type", "payset" }, { "手势密码", "com.galnobex.LockSetupActivity" },
				{ "意见反馈", "view.FeedbackAct" }, { "使用帮助", "view.HelpAct" }, { "关于", "AboutActivity" } };
		for (String[] link : links) {
			click(account.mainLayout, link[0]);
			Intent started = shadowOf(account).getNextStartedActivity();
			String cls = link[1].startsWith("com.") ? link[1] : "com.talvafen." + link[1];
			assertEquals(link[0], cls, started.getComponent().getClassName());
			if (link.length > 2) assertEquals(link[3], String.valueOf(started.getExtras().get(link[2])));
		}
		// Each click started exactly one activity, so none is left over.
		assertNull(shadowOf(account).getNextStartedActivity());
	}

	@Test
	public void topsUpFromTheBocCardThatRechargeMainOffers() throws Exception {
		Ui.login("acct_boc");
		ActivityController<MyAccount> screen = Robolectric.buildActivity(MyAccount.class).setup();
		MyAccount account = screen.get();
		await(() -> text(account.mainLayout, R.id.account_money).equals("5.00  (元)"));
		RechargeMainActivity main = Robolectric.buildActivity(RechargeMainActivity.class, new Intent()).setup().get();
		click(main, "中行转账");
		// BOCRechargeActivity is built from the intent that the 中行转账 click started.
		BOCRechargeActivity boc = Robolectric.buildActivity(BOCRechargeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("8800000059", text(boc, R.id.boc_recharge_khkcard_text));
		assertEquals("6217000000005959", text(boc, R.id.boc_recharge_boccard_text));
		click(boc, "确认充值");
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		Ui.type(boc, R.id.boc_recharge_price, "20");
		Ui.type(boc, R.id.boc_recharge_paypass, "87654321");
		click(boc, "确认充值");
		assertEquals("支付密码有误", ShadowToast.getTextOfLatestToast());

		Ui.type(boc, R.id.boc_recharge_paypass, "12345678");
		click(boc, "确认充值");
		assertTrue(boc.isFinishing());
		// The still-open MyAccount's balance rises from 5.00 to 25.00 after the 20 top-up.
		await(() -> text(account.mainLayout, R.id.account_money).equals("25.00  (元)"));
		Intent order = shadowOf(boc).getNextStartedActivity();
		OrderInfo info = Robolectric.buildActivity(OrderInfo.class, order).setup().get();
		await(() -> text(info, R.id.orderInfo_state).equals("已完成"));
		assertEquals(order.getStringExtra("tradeNo"), text(info, R.id.orderInfo_tradeNo));

		// the closed account screen is let go, and a top-up without it still ends
		screen.pause().stop().destroy();
		// Once destroyed, MyAccount is no longer held by the application under "MyAccount".
		assertNull(KhkApplication.getInstance().getActivity("MyAccount"));
		BOCRechargeActivity again = Robolectric.buildActivity(BOCRechargeActivity.class, new Intent()).setup().get();
		Ui.type(again, R.id.boc_recharge_price, "10");
		Ui.type(again, R.id.boc_recharge_paypass, "12345678");
		click(again, "确认充值");
		assertTrue(again.isFinishing());
	}
}
