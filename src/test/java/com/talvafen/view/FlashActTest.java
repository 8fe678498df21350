/*
 * Covers what the splash screen does at launch: show a saved base64 splash image, run the lottery
 * at most once a day before the home screen, clear a saved password depending on the last draw
 * date, and force an update for an old version name. Each test seeds settings through Ui.save,
 * builds FlashAct and follows the screens or services it starts. The next helper polls until
 * FlashAct has started a screen for result, then takes that screen.
 */
package com.talvafen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvafen.Ui;
import com.talvafen.R;
import com.talvafen.TestServer;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Base64;

import khk.tools.ConfigService;
import khk.tools.UpdateService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FlashActTest {

	/**
	 * Robolectric's application instance, through which the settings are saved and read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/**
	 * Peeks first so the wait does not consume the intent, then takes it with get so a later call
	 * sees only newer starts.
	 */
	private static ShadowActivity.IntentForResult next(Activity activity) throws Exception {
		Ui.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void firstLaunchShowsTheSavedSplashThenTheLotteryThenHome() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/http/app/flash1.png"));
		// The PNG is stored as URL-encoded base64, the form the test expects FlashAct to turn into
		// imageView1's drawable.
		Ui.save(app, "flash_image", URLEncoder.encode(Base64.getEncoder().encodeToString(png), "UTF-8"));
		// create() alone is enough to set the image; the lottery start is awaited afterwards.
		FlashAct flash = Robolectric.buildActivity(FlashAct.class).create().get();
		assertNotNull(((ImageView) flash.findViewById(R.id.imageView1)).getDrawable());
		ShadowActivity.IntentForResult lottery = next(flash);
		assertEquals(LotteryAct.class.getName(), lottery.intent.getComponent().getClassName());
		// FlashAct asks for the lottery's result with request code 1. Feeding RESULT_OK for that
		// intent makes it go on to MainAct.
		assertEquals(1, lottery.requestCode);
		shadowOf(flash).receiveResult(lottery.intent, Activity.RESULT_OK, null);
		assertEquals(MainAct.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noLotteryTwiceADay() throws Exception {
		// A last draw date equal to today in the lottery's GMT+8 yyyymmdd format makes FlashAct
		// skip the lottery.
		Ui.save(app, "last_login_date", LotteryActTest.today());
		FlashAct flash = Robolectric.setupActivity(FlashAct.class);
		assertEquals(MainAct.class.getName(), next(flash).intent.getComponent().getClassName());
	}

	@Test
	public void aSavedPasswordIsClearedOnlyMoreThanThreeDaysAfterTheLastDraw() throws Exception {
		// Each row holds the draw day, the launch day and the expected saved password. A launch
		// four days after the draw clears the password to empty; a launch one day after keeps
		// 123456.
		String[][] days = { { "2024-09-28", "2024-10-02", "" }, { "2024-10-09", "2024-10-10", "123456" } };
		for (int i = 0; i < days.length; i++) {
			// Noon UTC is 20:00 in GMT+8, so the calendar day is the same in both zones.
			SystemClock.setCurrentTimeMillis(LocalDate.parse(days[i][0]).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
			// A distinct device id for each row keeps the server from refusing the draw as a
			// repeat from the same phone.
			LotteryActTest.draw(LotteryActTest.onPhone("FLASH-" + i));
			// Saved after the draw, so the next launch has a password to keep or clear.
			Ui.save(app, "user_pass", "123456");
			SystemClock.setCurrentTimeMillis(LocalDate.parse(days[i][1]).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
			next(Robolectric.setupActivity(FlashAct.class));
			// next() waits until FlashAct has started a screen, so the password check has run
			// before the value is read.
			assertEquals(days[i][0] + " to " + days[i][1], days[i][2], new ConfigService(app).get("user_pass"));
		}
	}

	@Test
	public void anOlderVersionMustUpdate() throws Exception {
		// With an old installed version name, FlashAct shows the must-update dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.talvafen").versionName = "0.9";
		FlashAct flash = Robolectric.setupActivity(FlashAct.class);
		Ui.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请立即升级。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the click queued before the started services are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8091/app/ClientAndroid.apk", update.getStringExtra("url"));
		assertTrue(flash.isFinishing());
	}
}
