/*
 * Drives the bank card list, the card binding form and the account screen under Robolectric
 * against a local stub server. The list helper logs a user in and stores the customer id on the
 * application singleton. It then launches the list with a Type extra and polls until either the
 * adapter holds the expected row count or, for a negative count, the list has started another
 * screen. Screens built separately do not pass results to each other, so the tests hand results
 * back through the shadow activity's receiveResult, and the list reloads as it would on returning
 * from the form.
 */
package com.talvafen.view;

import static com.talvafen.Ui.click;
import static com.talvafen.Ui.text;
import static com.talvafen.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talvafen.KhkApplication;
import com.talvafen.MyAccount;
import com.talvafen.R;
import com.talvafen.Ui;
import com.talvafen.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once ahead of every test in the class, which is why a @BeforeClass hook must be
		// static.
		TestServer.start();
	}

	/** Logs in and opens the card list as MyAccount (Type 0) or a payment screen does, the customer id known. */
	static BankListAct list(String user, String id, int type, int rows) throws Exception {
		Ui.login(user);
		// Set before the activity is built, so the value is already there when setup() runs
		// onCreate and onResume.
		KhkApplication.getInstance().customerID = id;
		BankListAct list = Robolectric.buildActivity(BankListAct.class, new Intent().putExtra("Type", type)).setup().get();
		// A negative rows value switches the wait to a started activity, which is how the
		// empty-list test (rows -1) catches the jump to the binding form. Otherwise the adapter
		// can still be null while the load runs, so it is checked before getCount.
		await(() -> rows < 0 ? shadowOf(list).peekNextStartedActivity() != null
				: list.listView.getAdapter() != null && list.listView.getCount() == rows);
		return list;
	}

	static View row(BankListAct list, int i) {
		// Inflates a fresh row from the adapter with no recycled view, so its text can be read
		// without the ListView laying out children.
		return list.listView.getAdapter().getView(i, null, list.listView);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void bindsACardWithAnSmsCodeThenUnbindsIt() throws Exception {
		BankListAct list = list("acct_card", "55", 0, 1);
		KhkApplication.getInstance().realUserCName = "acct_card"; // as the home screen leaves it
		// tv_BankNum holds the card's trailing digits and tv_NumHide a fixed mask; customer 55
		// starts with one card.
		assertEquals("05555", text(row(list, 0), R.id.tv_BankNum));
		assertEquals("****", text(row(list, 0), R.id.tv_NumHide));

		list.findViewById(R.id.RightButton).performClick();
		// The same Intent is kept as the key that receiveResult needs when the form's outcome is
		// handed back below.
		Intent add = shadowOf(list).getNextStartedActivity();
		AddBankAct bank = Robolectric.buildActivity(AddBankAct.class, add).setup().get();
		assertEquals(View.VISIBLE, bank.findViewById(R.id.llUserInfo).getVisibility()); // no ID card known yet
		click(bank.getWindow().getDecorView(), "点击选择银行");
		// The bank is picked inside the popup's own content view, because the popup is not part of
		// the decor view that click searches.
		bank.popupWindow.getContentView().findViewById(R.id.ll_ZSYH).performClick();
		type(bank, R.id.et_XM, "王五");
		type(bank, R.id.et_SFZH, "530102198501015555");
		type(bank, R.id.et_YHKH, "6225880000009955");
		type(bank, R.id.et_SJHM, "13900005555");
		bank.findViewById(R.id.tv_GetYZM).performClick();
		assertEquals("短信验证码已发送到您的手机，请注意查收！", ShadowToast.getTextOfLatestToast());
		type(bank, R.id.et_YZM, Ui.smsCode("13900005555"));
		click(bank.getWindow().getDecorView(), "确认绑定");
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(bank.isFinishing());

		// Feeds the form's OK back to the list by hand, which makes the list reload to two rows.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		await(() -> list.listView.getCount() == 2);
		// The new card shows its last five digits: 6225880000009955 gives 09955.
		assertEquals("09955", text(row(list, 1), R.id.tv_BankNum));
		// On the management list (Type 0) a tap opens a dialog rather than returning a pick, and
		// the dialog's first item removes the card.
		list.listView.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await(() -> list.listView.getCount() == 1);
		assertEquals("05555", text(row(list, 0), R.id.tv_BankNum));

		MyAccount account = Robolectric.setupActivity(MyAccount.class); // the typed name and ID were saved
		// The await covers the account screen's load. The ID is masked to its first and last four
		// digits: 530102198501015555 gives 5301*****5555.
		await(() -> text(account.mainLayout, R.id.account_user_cname).equals("王五"));
		assertEquals("5301*****5555", text(account.mainLayout, R.id.account_user_idcard));
	}

	@Test
	public void aPaymentPickerLeadsWithTheBalanceAndReturnsThePick() throws Exception {
		BankListAct list = list("acct_topup", "56", 1, 2);
		list.listView.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("2", shadowOf(list).getResultIntent().getStringExtra("bankType"));
		assertEquals("", shadowOf(list).getResultIntent().getStringExtra("bankNum"));
	}

	@Test
	public void anEmptyListOpensTheBindingForm() throws Exception {
		BankListAct list = list("acct_mask", "58", 0, -1);
		assertEquals("您没有绑定银行卡，请先添加您的银行卡！", ShadowToast.getTextOfLatestToast());
		assertEquals(AddBankAct.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
