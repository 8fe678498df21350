/*
 * Robolectric test of the tabbed Index screen, started with the home1 login saved beforehand. It
 * checks the three tab titles in order, that the first tab hosts Business with its scroll view,
 * and that tabs 1 and 2 host MyOrder and MyAccount.
 */
package com.talvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Test
	public void showsThreeTabsWithBusinessFirstAndLogsInAgain() {
		Ui.save(RuntimeEnvironment.getApplication(), "user_name", "home1", "user_pass", "111111");
		Index index = Robolectric.setupActivity(Index.class);
		TabHost tabs = index.getTabHost();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		String[] titles = { "业务办理", "订单管理", "我的账户" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.main_tab_text)).getText());
		}
		assertTrue(index.getCurrentActivity() instanceof Business);
		assertNotNull(tabs.getCurrentView().findViewById(R.id.index_content_scrollview));
		tabs.setCurrentTab(1);
		assertTrue(index.getCurrentActivity() instanceof MyOrder);
		tabs.setCurrentTab(2);
		assertTrue(index.getCurrentActivity() instanceof MyAccount);
		// The pattern accepts only a positive integer without a leading zero, so the logged-out
		// value "0" seen in other tests fails it and shows the saved login was used again.
		assertTrue(KhkApplication.getInstance().passportId.matches("[1-9][0-9]*"));
	}
}
