/*
 * Walks one saved bill through add, open and delete on the bill list, checking the empty-list
 * toast before and after. The add form is built from the intent the list started, and its OK is
 * fed back to the list by hand. The list's adapter rows are read as maps holding the item type and
 * number.
 */
package com.talvafen.view;

import static com.talvafen.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.talvafen.R;
import com.talvafen.TestServer;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyBillTest {

	/**
	 * The toast for a list with no saved payment items. It is used both to wait for the first load
	 * and to confirm the deletion.
	 */
	static final String NONE = "没有查询到常用缴费项！";

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Test
	public void addsOpensAndDeletesABill() throws InterruptedException {
		login("bill5");
		MyBillAct bills = Robolectric.setupActivity(MyBillAct.class);
		await(() -> NONE.equals(ShadowToast.getTextOfLatestToast()));
		bills.findViewById(R.id.RightButton).performClick();
		ShadowActivity.IntentForResult add = shadowOf(bills).getNextStartedActivityForResult();
		AddBillAct adding = Robolectric.buildActivity(AddBillAct.class, add.intent).setup().get();
		((Spinner) adding.findViewById(R.id.sp_jfType)).setSelection(1);
		type(adding, R.id.et_JFHM, "440100004");
		click(adding, "保存");
		assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());
		// The list reloads only once the form's OK reaches it, and Robolectric leaves that step to
		// the test.
		shadowOf(bills).receiveResult(add.intent, Activity.RESULT_OK, null);

		ListView list = (ListView) bills.findViewById(R.id.ListView1);
		Map<?, ?> bill = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("水费 440100004", bill.get("tv_ItemType") + " " + bill.get("tv_ItemNum"));
		// A tap opens the payment screen on the water tab (3) with the bill number filled in.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent pay = shadowOf(bills).getNextStartedActivity();
		assertEquals(RechargeAct.class.getName(), pay.getComponent().getClassName());
		assertEquals(3, pay.getIntExtra("SelectIndex", -1));
		assertEquals("440100004", pay.getStringExtra("number"));

		// Calls the long-click listener directly. It must return true to consume the press, and
		// the dialog it opens deletes the bill through its first item.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(NONE, ShadowToast.getTextOfLatestToast());
		// With no bills left, the list's adapter is removed rather than left empty.
		assertNull(list.getAdapter());
	}
}
