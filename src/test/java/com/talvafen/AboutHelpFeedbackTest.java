/*
 * Robolectric tests for the feedback, about, help and web screens, run against a local test server
 * started once for the class. They check feedback length validation and delivery, and the about
 * screen's version text, update check and contact links. They also check the URLs the two WebView
 * screens load.
 */
package com.talvafen;

import static com.talvafen.Ui.click;
import static com.talvafen.Ui.text;
import static com.talvafen.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.talvafen.view.FeedbackAct;
import com.talvafen.view.HelpAct;
import com.talvafen.view.WebAct;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpFeedbackTest {

	@BeforeClass
	public static void server() throws Exception {
		// Starts the server the screens talk to; the feedback test reads this server's log file
		// afterwards.
		TestServer.start();
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		// Feedback needs a logged-in account.
		Ui.login("acct_edit");
		FeedbackAct feedback = Robolectric.setupActivity(FeedbackAct.class);
		EditText content = (EditText) feedback.findViewById(R.id.EditText1);
		content.setText("太短了");
		click(feedback.getWindow().getDecorView(), "提交");
		// The three-character text is rejected as too short, and the screen stays open.
		assertEquals("您输入的内容过短！", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		content.setText("希望增加燃气费缴纳");
		click(feedback.getWindow().getDecorView(), "提交");
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		// The server's log is read back to confirm that the suggestion arrived, tagged with the
		// logged-in customer's number.
		String log = new String(Files.readAllBytes(Paths.get("target/paysrv.log")), "UTF-8");
		assertTrue(log.contains("suggestion from customer 51: 希望增加燃气费缴纳"));
	}

	@Test
	public void aboutShowsTheVersionChecksForUpdatesAndOffersHotlineAndWebsite() throws Exception {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		View screen = about.getWindow().getDecorView();
		assertEquals("V 1.0", text(screen, R.id.about_center_ver));
		// The update check finishes asynchronously, so the test polls until the status text shows
		// the latest-version message.
		await(() -> text(screen, R.id.about_center_ver_text).equals("当前为最新版本"));
		click(screen, "客服热线：0555-01234567");
		// Tapping the hotline must open the dialler with the number, without its hyphen.
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:055501234567", dial.getDataString());
		click(screen, "官方网站：www.company.example");
		// Tapping the website must open it through a view intent, with the http scheme added.
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.company.example", web.getDataString());
	}

	@Test
	public void helpAndTheWebPageLoadTheirPages() {
		HelpAct help = Robolectric.setupActivity(HelpAct.class);
		// The WebView shadow reports the last URL given to loadUrl, which here must be the bundled
		// help asset.
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
		// WebAct must load exactly the url extra it was started with.
		WebAct web = Robolectric.buildActivity(WebAct.class, new Intent().putExtra("url", "http://127.0.0.1:8091/app/desc.txt")).setup().get();
		assertEquals("http://127.0.0.1:8091/app/desc.txt", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
