/*
 * Pays six kinds of bill end to end against the replacement server. Page one looks the account up,
 * page two shows the amounts, and page three takes the pay password. pay() then checks that
 * OrderInfo opens and the pay screen finishes. Afterwards, the water, electricity and telecom
 * tests look the same number up again and expect 0.00 arrears, and the TV test expects the card
 * balance to have risen by the amount paid. Each test uses its own account number, so one payment
 * never changes another test's figures.
 */
package com.talvafen;

import static com.talvafen.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayBillsTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Before
	public void loggedIn() {
		// Registers the local cart that the pay screens use, as the app does at start; logging in
		// as bill1 lets page three open without the login gate.
		cart();
		login("bill1");
	}

	/** Pays on page three and returns the trade number that OrderInfo opens with. */
	private static String pay(OrderActivityBase screen, String submit) {
		// bill1's pay password on the server; PayRulesTest shows that another one is refused.
		type(screen, R.id.pay_pass_edit, "12345678");
		click(screen, submit);
		// A successful payment starts OrderInfo and finishes the pay screen; the trade number
		// travels as the "tradeNo" extra.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderInfo.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		return next.getStringExtra("tradeNo");
	}

	@Test
	public void paysWaterBillAndClearsArrears() {
		PaySfActivity sf = Robolectric.setupActivity(PaySfActivity.class);
		type(sf, R.id.pay_sf_number, "440100001");
		click(sf, "查询欠费");
		assertTrue(shown(sf, R.id.pay_two));
		assertShows(sf, R.id.add_order_two_number, "440100001");
		assertShows(sf, R.id.pay_sf_qf_money, "35.50");
		// The amount to pay starts at the full arrears, so both fields show 35.50.
		assertShows(sf, R.id.pay_sf_jf_money, "35.50");
		click(sf, "下一步");
		assertTrue(shown(sf, R.id.pay_pass_test));
		assertTrue(pay(sf, "确认支付").length() > 0);

		// A new screen asks the server again, so 0.00 shows that the payment was recorded there.
		PaySfActivity again = Robolectric.setupActivity(PaySfActivity.class);
		type(again, R.id.pay_sf_number, "440100001");
		click(again, "查询欠费");
		assertShows(again, R.id.pay_sf_qf_money, "0.00");
	}

	@Test
	public void paysElectricityBill() {
		PayDfActivity df = Robolectric.setupActivity(PayDfActivity.class);
		type(df, R.id.pay_df_number, "5300000001");
		click(df, "查询欠费");
		assertShows(df, R.id.pay_df_qf_money, "88.20");
		assertShows(df, R.id.pay_df_jf_money, "88.20");
		click(df, "下一步");
		pay(df, "确认支付");

		PayDfActivity again = Robolectric.setupActivity(PayDfActivity.class);
		type(again, R.id.pay_df_number, "5300000001");
		click(again, "查询欠费");
		assertShows(again, R.id.pay_df_qf_money, "0.00");
	}

	@Test
	public void paysTvFeeOntoTheCard() {
		PayDsfActivity dsf = Robolectric.setupActivity(PayDsfActivity.class);
		type(dsf, R.id.pay_dsf_number, "85300000011");
		click(dsf, "查询账户");
		// The TV account has no arrears: the lookup returns the masked card holder name and the
		// balance, and the user types the amount.
		assertShows(dsf, R.id.pay_ssf_cacard_name, "*四");
		assertShows(dsf, R.id.pay_ssf_cacard_ye, "12.00");
		type(dsf, R.id.pay_dsf_jf_money, "20");
		click(dsf, "下一步");
		pay(dsf, "确认支付");

		PayDsfActivity again = Robolectric.setupActivity(PayDsfActivity.class);
		type(again, R.id.pay_dsf_number, "85300000011");
		click(again, "查询账户");
		// 12.00 before, plus 20 paid, gives 32.00.
		assertShows(again, R.id.pay_ssf_cacard_ye, "32.00");
	}

	@Test
	public void paysTelecomBill() {
		PayDxtxfActivity dx = Robolectric.setupActivity(PayDxtxfActivity.class);
		type(dx, R.id.pay_dxtxf_number, "13300000001");
		// Without this tap the lookup is refused, even for a valid number (see PayRulesTest).
		click(dx, "我已阅读并同意缴费协议");
		click(dx, "查询欠费");
		assertTrue(shown(dx, R.id.pay_DXtwo));
		assertShows(dx, R.id.pay_dxtxf_qf_money, "45.00");
		assertShows(dx, R.id.pay_dxtxf_jf_money, "45.00");
		click(dx, "下一步");
		pay(dx, "确认支付");

		PayDxtxfActivity again = Robolectric.setupActivity(PayDxtxfActivity.class);
		type(again, R.id.pay_dxtxf_number, "13300000001");
		click(again, "我已阅读并同意缴费协议");
		click(again, "查询欠费");
		assertShows(again, R.id.pay_dxtxf_qf_money, "0.00");
	}

	@Test
	public void paysMobileAndUnicomBills() {
		PayYdtxfActivity yd = Robolectric.setupActivity(PayYdtxfActivity.class);
		type(yd, R.id.pay_ydtxf_number, "13900000001");
		// Mobile and unicom have no lookup: page one's button goes straight to the amount entry.
		click(yd, "下一步");
		assertShows(yd, R.id.add_order_YDtwo_number, "13900000001");
		type(yd, R.id.pay_ydtxf_jf_money, "50");
		click(yd, "下一步");
		pay(yd, "确认支付");

		PayLttxfActivity lt = Robolectric.setupActivity(PayLttxfActivity.class);
		type(lt, R.id.pay_lttxf_number, "13000000001");
		click(lt, "下一步");
		type(lt, R.id.pay_lttxf_jf_money, "12");
		click(lt, "下一步");
		pay(lt, "确认支付");
	}
}
