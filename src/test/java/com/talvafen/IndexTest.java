package com.talvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, ActivityGroup and TabHost stand in for the real
 * classes with a detached TabHost that only records its tabs, so no tab shows an activity. The
 * shadows below take their place and let the real classes run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { IndexTest.RealActivityGroup.class, IndexTest.RealTabActivity.class, IndexTest.RealTabHost.class,
		IndexTest.RealTabSpec.class })
public class IndexTest {

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Test
	public void showsThreeTabsWithBusinessFirstAndLogsInAgain() {
		Home.save(RuntimeEnvironment.getApplication(), "user_name", "home1", "user_pass", "111111");
		Index index = Robolectric.setupActivity(Index.class);
		TabHost tabs = index.getTabHost();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		String[] titles = { "业务办理", "订单管理", "我的账户" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.main_tab_text)).getText());
		}
		assertTrue(index.getCurrentActivity() instanceof Business);
		assertNotNull(tabs.getCurrentView().findViewById(R.id.index_content_scrollview));
		assertTrue(KhkApplication.getInstance().passportId.matches("[1-9][0-9]*"));
	}
}
