/*
 * Checks that the real-name form refuses a too-short ID number and saves a valid one on the
 * application singleton. It then checks that the account screen shows the name and a masked ID,
 * and that the screen blocks a second edit with a toast.
 */
package com.talvafen.view;

import static com.talvafen.Ui.click;
import static com.talvafen.Ui.text;
import static com.talvafen.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditUserInfoTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Test
	public void realNameAndIdAreSavedOnce() throws Exception {
		Ui.login("acct_info");
		// setupActivity runs create, start and resume, so the form's fields exist before text is
		// typed into them.
		EditUserInfoAct edit = Robolectric.setupActivity(EditUserInfoAct.class);
		((EditText) edit.findViewById(R.id.et_XM)).setText("赵六");
		((EditText) edit.findViewById(R.id.et_SFZH)).setText("5301021985");
		click(edit.getWindow().getDecorView(), "提交");
		// The ten-digit ID is refused with a toast and nothing is saved, so the same form stays
		// usable for the corrected number.
		assertEquals("请填写正确的身份证号！", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.et_SFZH)).setText("530102198501015454");
		click(edit.getWindow().getDecorView(), "提交");
		assertTrue(edit.isFinishing());
		// The application keeps the full, unmasked number; only the account screen masks it.
		assertEquals("530102198501015454", KhkApplication.getInstance().realUserIDCard);

		MyAccount account = Robolectric.setupActivity(MyAccount.class);
		await(() -> text(account.mainLayout, R.id.account_user_idcard).equals("5301*****5454"));
		assertEquals("赵六", text(account.mainLayout, R.id.account_user_cname));
		// Once the name and ID are set, this entry only shows a toast, and the null check confirms
		// that no screen was started.
		click(account.mainLayout, "完善个人信息");
		assertEquals("您已经填写过个人信息，不能重复设置！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(account).getNextStartedActivity());
	}
}
