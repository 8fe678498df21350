package com.talvafen.view;

import static com.talvafen.Steps.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.talvafen.KhkApplication;
import com.talvafen.R;
import com.talvafen.Steps;
import com.talvafen.TestServer;

import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import khk.common.KhkClient;
import khk.common.TRequest;
import khk.common.TResponse;

@RunWith(RobolectricTestRunner.class)
public class SignActTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** What the home screen's sign-in button sends before it opens SignAct. */
	private static String signIn() {
		return new TResponse().copyFrom(KhkClient.request(new TRequest().setCateg("jobCommon1").setFunc("signIn"))).getCode();
	}

	@Test
	public void aTenthSignInEarnsTheBonusOnceAndTheButtonGoes() {
		Steps.login("acct_sign"); // signed the nine days before today, and once before a gap
		assertEquals("0", signIn());
		assertEquals("1", signIn()); // once a day

		SignAct sign = Robolectric.setupActivity(SignAct.class);
		View screen = sign.getWindow().getDecorView();
		assertEquals("您已经连续签到10次", text(screen, R.id.Tv_SiginAlert));
		assertEquals(12, sign.listView.getCount());
		View today = sign.listView.getAdapter().getView(0, null, sign.listView);
		assertEquals("已签到", text(today, R.id.tv_ItemType));
		assertEquals(LocalDate.now().toString(), text(today, R.id.tv_ItemNum));
		assertEquals("未签到", text(sign.listView.getAdapter().getView(10, null, sign.listView), R.id.tv_ItemType));

		KhkApplication.getInstance().realUserIDCard = "530102198501015757";
		sign.findViewById(R.id.Button1).performClick();
		assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("您已经连续签到0次", text(screen, R.id.Tv_SiginAlert));
		assertEquals(View.GONE, sign.findViewById(R.id.Button1).getVisibility());
	}
}
