/*
 * Orders a channel for a TV card and checks that the new expiry is listed. query opens a fresh
 * order screen, looks up the card and returns its program list, so the result can be read after
 * the ordering screen has finished.
 */
package com.talvafen.view;

import static com.talvafen.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talvafen.R;
import com.talvafen.TestServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** bill5 orders a channel for the TV card 85300000013, which has the movie channel. */
@RunWith(RobolectricTestRunner.class)
public class ProgramOrderTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	private static ListAdapter query() throws InterruptedException {
		ProgramOrderAct tv = Robolectric.setupActivity(ProgramOrderAct.class);
		type(tv, R.id.et_jfh, "85300000013");
		click(tv, "查询");
		assertShows(tv, R.id.et_hm, "赵六");
		return ((ListView) tv.findViewById(R.id.listView1)).getAdapter();
	}

	/**
	 * Rows are maps keyed by item ids; the type and number are joined into the listed text.
	 */
	private static String row(ListAdapter programs, int i) {
		Map<?, ?> row = (Map<?, ?>) programs.getItem(i);
		return row.get("tv_ItemType") + " " + row.get("tv_ItemNum");
	}

	@Test
	public void ordersAMonthlyChannelForTheCard() throws InterruptedException {
		login("bill5");
		ProgramOrderAct tv = Robolectric.setupActivity(ProgramOrderAct.class);
		// Waits until the payment panel shows before typing and querying.
		await(() -> shown(tv, R.id.vPayInfo));
		type(tv, R.id.et_jfh, "85300000013");
		click(tv, "查询");
		assertEquals("节目:电影频道 到期:2026-01-31", row(((ListView) tv.findViewById(R.id.listView1)).getAdapter(), 0));

		tv.findViewById(R.id.tvProgram).performClick();
		AlertDialog channels = ShadowAlertDialog.getLatestAlertDialog();
		// Two channels are offered. Item 0 selects the sports channel and fills in its price of
		// 30.00.
		assertEquals(2, channels.getListView().getCount());
		shadowOf(channels).clickOnItem(0);
		assertShows(tv, R.id.tvProgram, "体育频道");
		assertShows(tv, R.id.et_jfje, "30.00");
		// Orders 15 days of the selected channel.
		type(tv, R.id.et_dgts, "15");
		type(tv, R.id.et_zfmm, "12345678");
		click(tv, "确认订购");
		assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
		assertTrue(tv.isFinishing());

		Calendar expiry = Calendar.getInstance();
		// The expected expiry is 15 days after today on the test's clock, in the default time
		// zone. It is read from row 1, after the existing movie channel row.
		expiry.add(Calendar.DAY_OF_MONTH, 15);
		assertEquals("节目:体育频道 到期:" + new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime()), row(query(), 1));
	}
}
