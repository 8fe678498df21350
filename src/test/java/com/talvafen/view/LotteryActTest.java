/*
 * Tests the lottery screen against the stub server. It covers the prize dialog text, the prize
 * money kept in shared preferences, today's date recorded as the last draw, and the server
 * refusing a second draw from the same device id. The helpers draw, onPhone and today are
 * package-visible, and FlashActTest reuses them.
 */
package com.talvafen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.text.format.Time;
import android.widget.TextView;

import com.talvafen.Ui;
import com.talvafen.TestServer;

import java.util.Map;

import khk.tools.ConfigService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LotteryActTest {

	/** The prizes of stubs/server/data.json: name and money. */
	static final Map<String, Integer> PRIZES = Map.of("谢谢参与", 0, "2元现金红包", 2, "5元现金红包", 5, "10元现金红包", 10);

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** Starts the draw; returns the prize dialog's text once the animations end, OK pressed. */
	static String draw(LotteryAct lottery) throws Exception {
		// Cleared first so the await finds this draw's dialog and not one left from an earlier
		// draw in the same test.
		ShadowAlertDialog.reset();
		Ui.click(lottery, "开始抽奖");
		Ui.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued by OK before the caller checks the screen's result and finishing.
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	static LotteryAct onPhone(String imei) {
		Application app = RuntimeEnvironment.getApplication();
		// The phone-state permission is granted so the screen can read the device id set here.
		// Each distinct id counts as a separate phone for the once-a-day rule.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
		return Robolectric.setupActivity(LotteryAct.class);
	}

	static String today() {
		Time time = new Time("GMT+8");
		time.setToNow();
		// Time.month counts from zero, hence the +1. Fields are zero-padded, so March prints as 03
		// within yyyymmdd.
		return String.format("%04d%02d%02d", time.year, time.month + 1, time.monthDay);
	}

	@Test
	public void drawShowsTheServersPrizeAndKeepsItsMoneyOnThePhone() throws Exception {
		LotteryAct lottery = onPhone("LOTTERY-1");
		String text = draw(lottery);
		assertTrue(text, text.matches("恭喜您，抽中\".+\""));
		// Drops the seven leading characters (six before the opening quote, plus the quote) and
		// the closing quote, leaving the prize name to look up in PRIZES.
		String prize = text.substring(7, text.length() - 1);
		// The -1 default makes the check fail if no money was stored.
		assertEquals((int) PRIZES.get(prize), lottery.getSharedPreferences("SETTING_Infos", 0).getInt("lottery", -1));
		assertEquals(today(), new ConfigService(lottery).get("last_login_date"));
		assertEquals(Activity.RESULT_OK, shadowOf(lottery).getResultCode());
		assertTrue(lottery.isFinishing());
	}

	@Test
	public void aPhoneDrawsOnceADay() throws Exception {
		draw(onPhone("LOTTERY-2"));
		// Clearing the local date removes the phone's own guard, so the second draw from LOTTERY-2
		// reaches the server and comes back with the error text.
		Ui.save(RuntimeEnvironment.getApplication(), "last_login_date", "");
		assertEquals("抽奖系统异常，请稍后重试！", draw(onPhone("LOTTERY-2")));
		assertEquals("", new ConfigService(RuntimeEnvironment.getApplication()).get("last_login_date"));
		// A new device id can still draw on the same day, so the refusal applies to one device,
		// not the whole day.
		assertTrue(draw(onPhone("LOTTERY-3")).matches("恭喜您，抽中\"[^抽]+\""));
	}
}
