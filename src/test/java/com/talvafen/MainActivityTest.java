/*
 * Robolectric tests of the start screen MainActivity against the test server. It shows the package
 * version, offers an update in a MessageBox when the server names another version, and starts
 * UpdateService with the download address. It also loads a splash image into the centre view and
 * saves it as splash2.png in the files dir. It then opens Login, or Index when a saved login is
 * accepted; a cancelled Login result finishes it, and an OK one opens Index. Several of these
 * steps only show after setup, so the tests poll with Ui.await.
 */
package com.talvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

	/**
	 * The Robolectric application; its package info and started services are read and changed
	 * through shadowOf.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Test
	public void showsVersionCachesSplashOffersUpdateThenOpensLogin() throws Exception {
		// Sets the version the package reports before setup. 0.9 is not the version the server
		// names, so the update offer appears; the third test, which leaves it unset, sees no
		// offer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.talvafen").versionName = "0.9";
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("V 0.9", ((TextView) main.findViewById(R.id.main_ver)).getText().toString());
		Ui.await(() -> ShadowDialog.getLatestDialog() instanceof MessageBox);
		Dialog box = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，是否立即更新？", ((TextView) box.findViewById(R.id.message_content)).getText().toString());
		// Confirming the offer starts UpdateService, whose url extra carries the download address.
		box.findViewById(R.id.message_btn_ok).performClick();
		Ui.await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8091/KhkAndroid.apk", update.getStringExtra("url"));

		ImageView splash = (ImageView) main.findViewById(R.id.s_center_img);
		Ui.await(() -> splash.getDrawable() != null);
		assertTrue(new File(main.getFilesDir(), "splash2.png").exists());
		Ui.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// A cancelled Login ends MainActivity without starting anything further.
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());

		// the next start shows the splash saved on this one, also when the list names it alone
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.talvafen").versionName = "1.0";
		// The splash list is rewritten to name only splash2.png, and its original bytes are
		// restored in finally so other tests see it unchanged.
		Path list = Paths.get("stubs/server/http/image.txt");
		byte[] given = Files.readAllBytes(list);
		try {
			Files.write(list, "splash2.png".getBytes("UTF-8"));
			ImageView saved = (ImageView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.s_center_img);
			Ui.await(() -> saved.getDrawable() != null);
			// The cast requires a BitmapDrawable, and its bitmap must be present.
			assertNotNull(((BitmapDrawable) saved.getDrawable()).getBitmap());
		} finally {
			Files.write(list, given);
		}
	}

	@Test
	public void loggingInOnTheLoginThatItOpensOpensIndex() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Ui.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		// Login is built from the intent MainActivity started, so it runs as MainActivity's
		// request.
		Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
		Ui.type(login, R.id.login_user_edit, "home1");
		Ui.type(login, R.id.login_pass_edit, "111111");
		login.findViewById(R.id.login_submit).performClick();
		// The remember box was never touched and is still unchecked after submit.
		assertFalse(((CheckBox) login.findViewById(R.id.cb_loginSave)).isChecked());
		assertFalse(main.isFinishing());
		// Robolectric does not pass results between activities, so Login's code and intent are
		// delivered by hand; only then does MainActivity open Index and finish.
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(Index.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void savedLoginOpensIndexAndAWrongOneOpensLoginWithTheMessage() throws Exception {
		// A saved wrong password is tried at start, and the server's message appears as a toast
		// before Login opens with passportId still "0".
		Ui.save(app, "user_name", "home1", "user_pass", "wrong1");
		MainActivity refused = Robolectric.setupActivity(MainActivity.class);
		Ui.await(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Login.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", KhkApplication.getInstance().passportId);

		// Only the password is overwritten before the second start.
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
