package com.talvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import khk.tools.UpdateService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Test
	public void showsVersionCachesSplashOffersUpdateThenOpensLogin() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.talvafen").versionName = "0.9";
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("V 0.9", ((TextView) main.findViewById(R.id.main_ver)).getText().toString());
		Ui.await(() -> ShadowDialog.getLatestDialog() instanceof MessageBox);
		Dialog box = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，是否立即更新？", ((TextView) box.findViewById(R.id.message_content)).getText().toString());
		box.findViewById(R.id.message_btn_ok).performClick();
		Ui.await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8091/KhkAndroid.apk", update.getStringExtra("url"));

		ImageView splash = (ImageView) main.findViewById(R.id.s_center_img);
		Ui.await(() -> splash.getDrawable() != null);
		assertTrue(new File(main.getFilesDir(), "splash2.png").exists());
		Ui.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void savedLoginOpensIndexAndAWrongOneStaysWithTheMessage() throws Exception {
		Ui.save(app, "user_name", "home1", "user_pass", "wrong1");
		MainActivity refused = Robolectric.setupActivity(MainActivity.class);
		Ui.await(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertFalse(refused.isFinishing());
		assertEquals("0", KhkApplication.getInstance().passportId);

		Ui.save(app, "user_pass", "111111");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Ui.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(Index.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(KhkApplication.getInstance().passportId.matches("[1-9][0-9]*"));
		// ver.txt names the app's own version: nothing to offer
		assertFalse(ShadowDialog.getLatestDialog() instanceof MessageBox);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
