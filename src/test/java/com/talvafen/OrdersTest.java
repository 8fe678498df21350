/*
 * Robolectric tests of bill4's order history against the test server. OrderQuery lists orders
 * grouped by day and loads the rest on request. OrderInfo shows a finished and a cancelled order,
 * and 再次购买 starts RechargeAct with the bill number. MyOrder's filter button opens
 * OrderSelectQueryActivity. open logs in, builds OrderInfo for one trade number, and waits until
 * the state text no longer starts with "正在".
 */
package com.talvafen;

import static com.talvafen.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvafen.view.RechargeAct;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** bill4's history: 26 items on 2026-11-20 (10), 11-19 (14) and 11-18 (2); H0003 cancelled. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** The date headers and the number of orders that the list shows. */
	private static List<String> groups(LinearLayout list) {
		// Takes each visible child that contains order_time as a day group. Its first child's
		// first two TextViews form the header, and each further child counts as one order. The
		// total is appended last. For example, the first page gives three headers and 25; after
		// loading more, a second header for the last day holding one order gives five entries and
		// 26.
		List<String> seen = new ArrayList<String>();
		int items = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View group = list.getChildAt(i);
			if (group.getVisibility() != View.VISIBLE || group.findViewById(R.id.order_time) == null) continue;
			ViewGroup title = (ViewGroup) ((ViewGroup) group).getChildAt(0);
			seen.add(((TextView) title.getChildAt(0)).getText() + "" + ((TextView) title.getChildAt(1)).getText());
			items += ((ViewGroup) group).getChildCount() - 1;
		}
		seen.add(String.valueOf(items));
		return seen;
	}

	private static OrderInfo open(String tradeNo) throws InterruptedException {
		login("bill4");
		Intent intent = new Intent(KhkApplication.getInstance(), OrderInfo.class).putExtra("tradeNo", tradeNo);
		final OrderInfo info = Robolectric.buildActivity(OrderInfo.class, intent).setup().get();
		await(() -> !text(info, R.id.orderInfo_state).startsWith("正在"));
		return info;
	}

	@Test
	public void listsOrdersByDayAndLoadsMore() throws InterruptedException {
		login("bill4");
		OrderQuery query = Robolectric.setupActivity(OrderQuery.class);
		final LinearLayout list = (LinearLayout) query.findViewById(R.id.vMain);
		await(() -> list.getChildCount() > 0);
		assertEquals(List.of("11月20日", "11月19日", "11月18日", "25"), groups(list));
		click(query, "加载更多");
		// Five entries mean the extra page has been added as a fourth group.
		await(() -> groups(list).size() == 5);
		assertEquals(List.of("11月20日", "11月19日", "11月18日", "11月18日", "26"), groups(list));
		// With all 26 orders shown, the load-more text is gone.
		assertTrue(Ui.find(query.getWindow().getDecorView(), "加载更多") == null);

		((View) Ui.find(query.getWindow().getDecorView(), "20:50").getParent()).performClick();
		assertEquals("H0001", shadowOf(query).getNextStartedActivity().getStringExtra("tradeNo"));
	}

	@Test
	public void showsTheOrderAndBuysAgain() throws InterruptedException {
		OrderInfo info = open("H0001");
		assertShows(info, R.id.orderInfo_state, "已完成");
		assertShows(info, R.id.orderInfo_tradeNo, "H0001");
		assertShows(info, R.id.orderInfo_descInfo, "缴纳水费[440100009]");
		assertShows(info, R.id.orderInfo_money, "￥11.00");
		assertShows(info, R.id.orderInfo_zfzt, "已支付");
		assertShows(info, R.id.orderInfo_lx, "立即支付");
		assertShows(info, R.id.orderInfo_sj, "2026-11-20 20:50:00");
		click(info, "再次购买");
		Intent again = shadowOf(info).getNextStartedActivity();
		assertEquals(RechargeAct.class.getName(), again.getComponent().getClassName());
		assertEquals("440100009", again.getStringExtra("number"));
		assertEquals(3, again.getIntExtra("SelectIndex", -1));
	}

	@Test
	public void cancelledOrderShowsWhy() throws InterruptedException {
		OrderInfo info = open("H0003");
		assertShows(info, R.id.orderInfo_state, "已取消");
		assertShows(info, R.id.orderInfo_zfzt, "未支付");
		assertShows(info, R.id.orderInfo_wcsj, "该笔订单已经失败");
		// The error box is shown only for the failed order, holding the cancel reason.
		assertTrue(shown(info, R.id.order_info_errmsg));
		assertShows(info, R.id.order_info_errmsg_content, "用户取消支付");
	}

	@Test
	public void filterScreenOpensFromMyOrdersAndGoesBack() {
		cart();
		MyOrder orders = Robolectric.setupActivity(MyOrder.class);
		click(orders, "筛选");
		Intent filter = shadowOf((Activity) orders).getNextStartedActivity();
		assertEquals(OrderSelectQueryActivity.class.getName(), filter.getComponent().getClassName());
		OrderSelectQueryActivity select = Robolectric.buildActivity(OrderSelectQueryActivity.class, filter).setup().get();
		click(select, "返回");
		assertTrue(select.isFinishing());

		orders.getTabHost().setCurrentTab(1);
		// On tab 1 the filter button is hidden.
		assertFalse(shown(orders, R.id.order_sx_button));
	}
}
