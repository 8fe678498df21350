/*
 * Pays bills as bill2 on the recharge screen's tabs. Each tab is opened with a tab index and a
 * number extra, then awaited until its payment panel shows. pay enters an amount and the password,
 * confirms, and checks the toast and whether the screen finished. The tests cover a queried amount
 * replacing typed input, refusals when nothing is owed, a TV top-up raising the card's balance,
 * tabs without a query step, a shortfall sending the user to top-up, and how the chosen payment
 * source is shown.
 */
package com.talvafen.view;

import static com.talvafen.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talvafen.KhkApplication;
import com.talvafen.R;
import com.talvafen.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** bill2 pays on the six tabs of RechargeAct. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	static final String PAID = "缴费提交成功！缴费结果可以到历史记录进行查看！";

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	private static RechargeAct open(int tab, String number) throws InterruptedException {
		login("bill2");
		Intent intent = new Intent(KhkApplication.getInstance(), RechargeAct.class).putExtra("SelectIndex", tab).putExtra("number", number);
		RechargeAct screen = Robolectric.buildActivity(RechargeAct.class, intent).setup().get();
		await(() -> shown(screen, R.id.vPayInfo));
		return screen;
	}

	/**
	 * A null amount keeps whatever the screen holds, such as a queried sum.
	 */
	private static void pay(RechargeAct screen, String amount, String expected) {
		if (amount != null) type(screen, R.id.et_jfje, amount);
		type(screen, R.id.et_zfmm, "12345678");
		click(screen, "确认缴费");
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
		// The screen must finish when the success toast shows and stay open for every other toast
		// checked here.
		assertEquals(PAID.equals(expected), screen.isFinishing());
	}

	@Test
	public void waterTabQueriesPaysAndThenOwesNothing() throws InterruptedException {
		RechargeAct water = open(3, "440100004");
		click(water, "查询");
		assertShows(water, R.id.et_jfje, "42.00");
		// Any dialog the query showed has been dismissed by the time the amount is filled in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(water, R.id.et_jfje, "1");
		click(water, "查询");
		// A second query replaces the typed 1 with the owed 42.00, so the payment below sends
		// 42.00.
		assertShows(water, R.id.et_jfje, "42.00");
		pay(water, null, PAID);

		RechargeAct again = open(3, "440100004");
		click(again, "查询");
		// After 42.00 is paid, the query shows 0.00 owed, and a payment of 0 is refused.
		assertShows(again, R.id.et_jfje, "0.00");
		pay(again, "0", "未欠费！");
	}

	@Test
	public void electricityTabPaysOnlyAQueriedBill() throws InterruptedException {
		RechargeAct elec = open(4, "5300000002");
		// Paying before any query is refused as nothing owed. The query then fills in 61.30, and
		// the same payment succeeds.
		pay(elec, "61.3", "未欠费！");
		click(elec, "查询");
		assertShows(elec, R.id.et_hm, "刘洋");
		assertShows(elec, R.id.et_jfje, "61.30");
		pay(elec, null, PAID);
	}

	@Test
	public void tvTabTopsUpTheCard() throws InterruptedException {
		RechargeAct tv = open(0, "85300000012");
		click(tv, "查询");
		assertShows(tv, R.id.et_hm, "王五");
		assertShows(tv, R.id.et_jfje, "5.00");
		// The card's 5.00 plus the 20 paid reads 25.00 on the next query.
		pay(tv, "20", PAID);

		RechargeAct again = open(0, "85300000012");
		click(again, "查询");
		assertShows(again, R.id.et_jfje, "25.00");
	}

	@Test
	public void phoneAndGasTabsPayWithoutQuery() throws InterruptedException {
		RechargeAct phone = open(1, "13900000002");
		// The phone tab has no query button and pays with whatever amount the screen already
		// holds.
		assertFalse(shown(phone, R.id.btn_query));
		pay(phone, null, PAID);

		RechargeAct gas = open(5, "8800100001");
		pay(gas, "25", PAID);
		// Tab button 3 only shows a not-supported toast.
		gas.findViewById(R.id.tabBtn3).performClick();
		assertEquals("暂时不支持此类缴费功能！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortBalanceOpensTopUp() throws InterruptedException {
		RechargeAct gas = open(5, "8800100001");
		// An amount of 9999 is more than the balance, so confirm opens the top-up screen instead
		// of paying.
		type(gas, R.id.et_jfje, "9999");
		type(gas, R.id.et_zfmm, "12345678");
		click(gas, "确认缴费");
		assertEquals(payAct.class.getName(), shadowOf(gas).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chosenSourceIsShown() throws InterruptedException {
		RechargeAct screen = open(3, "");
		// With an empty number and no source chosen, the screen shows the prompt to add a card.
		assertShows(screen, R.id.tv_noLogin, "请先添加绑定您的银行卡");
		screen.findViewById(R.id.vBank).performClick();
		ShadowActivity.IntentForResult list = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(BankListAct.class.getName(), list.intent.getComponent().getClassName());
		// bankType 2 hides the prompt, shows the source row, and puts the balance-payment label in
		// tv_NumHide.
		shadowOf(screen).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putExtra("bankType", "2").putExtra("bankNum", "88001"));
		assertTrue(shown(screen, R.id.vBankList));
		assertFalse(shown(screen, R.id.tv_noLogin));
		assertShows(screen, R.id.tv_NumHide, "余额支付");
		shadowOf(screen).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putExtra("bankType", "1").putExtra("bankNum", "6217000000001234"));
		// A card number shows its last five digits (6217000000001234 gives 01234) next to a ****
		// mask.
		assertShows(screen, R.id.tv_BankNum, "01234");
		assertShows(screen, R.id.tv_NumHide, "****");
	}
}
