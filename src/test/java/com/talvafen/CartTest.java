/*
 * Robolectric tests of the shopping cart against the test server, which is started once for the
 * class. The first test leaves a water bill unpaid by backing out of PaySfActivity and keeps it.
 * It then finds the bill as the cart's first row, reopens it with its number, and pays it, after
 * which the order store is empty. The second test fills the store with twelve orders through a
 * subclass that records each deleted order id. It then checks paging, multi-select deletion, and
 * that a row marked and then left, through 返回 or a pause and resume, is not deleted with the next
 * selection.
 */
package com.talvafen;

import static com.talvafen.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ORM.TOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import khk.tools.TDataCrmOrder;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/**
	 * Sends only a Back key-down straight to onKeyDown; no key-up follows.
	 */
	private static void back(OrderActivityBase screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static LinearLayout rows(ShopCart cart) {
		return (LinearLayout) cart.findViewById(R.id.shop_cart_mainlayout);
	}

	@Test
	public void keepsAnUnpaidBillAndPaysItFromTheCart() {
		TDataCrmOrder store = cart();
		PaySfActivity sf = Robolectric.setupActivity(PaySfActivity.class);
		type(sf, R.id.pay_sf_number, "440100002");
		click(sf, "查询欠费");
		// The first Back only returns from the arrears page to page one. answerPrompt(true) is set
		// before the second Back, which finishes the activity, and the cart below then holds the
		// bill.
		back(sf);
		assertTrue(sf.isPageOne());
		answerPrompt(true);
		back(sf);
		assertTrue(sf.isFinishing());

		ShopCart cart = Robolectric.setupActivity(ShopCart.class);
		View row = rows(cart).getChildAt(0);
		assertEquals("缴纳水费", ((android.widget.TextView) row.findViewById(R.id.shop_cart_item_desc)).getText().toString());
		assertEquals("为[440100002]缴费", ((android.widget.TextView) row.findViewById(R.id.shop_cart_item_info)).getText().toString());
		row.performClick();
		Intent reopen = shadowOf(cart).getNextStartedActivity();
		assertEquals(PaySfActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals("440100002", reopen.getStringExtra("number"));

		// The login comes only after the cart steps. The reopened PaySfActivity is built from the
		// very intent the row started, so it carries the number extra.
		login("bill1");
		PaySfActivity again = Robolectric.buildActivity(PaySfActivity.class, reopen).setup().get();
		assertShows(again, R.id.pay_sf_qf_money, "20.00");
		click(again, "下一步");
		type(again, R.id.pay_pass_edit, "12345678");
		click(again, "确认支付");
		assertEquals(OrderInfo.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// querySimple returns an array of a PageInfo and the page's list; totalRecords 0 shows the
		// paid bill left the store.
		assertEquals(0, ((PageInfo) store.querySimple(new HashMap<String, String>(), 1, 10)[0]).totalRecords);
	}

	@Test
	public void listsPageByPageAndDeletesTheSelected() {
		final List<Integer> deleted = new ArrayList<Integer>();
		// Records each deleted order id, in call order, before delegating. The instance is
		// registered under "TDataCrmOrder" so the cart works on it.
		TDataCrmOrder store = new TDataCrmOrder(KhkApplication.getInstance()) {
			@Override
			public int delete(TOrder order) {
				deleted.add(order.getFiOrderId());
				return super.delete(order);
			}
		};
		KhkApplication.getInstance().addCrmClass("TDataCrmOrder", store);
		for (int i = 0; i < 12; i++) {
			// Category runs i % 6 + 1, that is 1 to 6, and times rise with i. The cart lists the
			// newest first, so row 0 is the order with i=11 (id 12).
			store.insert(new TOrder(0, i % 6 + 1, 0f, "缴纳费用" + i, "1390000" + (1000 + i), new Date(1000000L * i)));
		}
		ActivityController<ShopCart> screen = Robolectric.buildActivity(ShopCart.class).setup();
		ShopCart cart = screen.get();
		// Ten rows of the first page plus one more child; after 加载更多 there are all twelve orders
		// plus that child.
		assertEquals(10 + 1, rows(cart).getChildCount());
		click(cart, "加载更多");
		assertEquals(12 + 1, rows(cart).getChildCount());
		assertTrue(rows(cart).getChildAt(11).isShown());

		// A long click opens select mode and the bottom panel; plain clicks then mark rows.
		rows(cart).getChildAt(0).performLongClick();
		assertTrue(cart.findViewById(R.id.shop_cart_bottom_panel).isShown());
		rows(cart).getChildAt(0).performClick();
		rows(cart).getChildAt(1).performClick();
		click(cart, "删除");
		// Rows 0 and 1 were ids 12 and 11, so ten orders remain and the newest is now 缴纳费用9.
		assertEquals(10, ((PageInfo) store.querySimple(new HashMap<String, String>(), 1, 10)[0]).totalRecords);
		List<TOrder> left = (List<TOrder>) store.querySimple(new HashMap<String, String>(), 1, 10)[1];
		assertEquals("缴纳费用9", left.get(0).getFsOrderDesc());
		assertEquals(10, rows(cart).getChildCount());

		rows(cart).getChildAt(0).performLongClick();
		rows(cart).getChildAt(0).performClick();
		click(cart, "删除");
		// Only the new first row, id 10, is deleted, giving the recorded sequence 12, 11, 10.
		assertEquals(List.of(12, 11, 10), deleted);

		// a row unmarked by 返回 stays when another is deleted
		rows(cart).getChildAt(0).performLongClick();
		rows(cart).getChildAt(0).performClick();
		click(cart, "返回");
		rows(cart).getChildAt(1).performLongClick();
		rows(cart).getChildAt(1).performClick();
		click(cart, "删除");
		// Row 0 (id 9) was unmarked by 返回, so only row 1, id 8, goes, and eight rows remain.
		assertEquals(List.of(12, 11, 10, 8), deleted);
		assertEquals(8, rows(cart).getChildCount());

		// a row marked before the cart was left stays when, back on it, another is deleted
		rows(cart).getChildAt(0).performLongClick();
		rows(cart).getChildAt(0).performClick();
		screen.pause().resume();
		rows(cart).getChildAt(1).performLongClick();
		rows(cart).getChildAt(1).performClick();
		click(cart, "删除");
		// Row 0 (id 9) was marked before the pause, yet only row 1, now id 7, is deleted.
		assertEquals(List.of(12, 11, 10, 8, 7), deleted);
	}
}
