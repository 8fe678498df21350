/*
 * Robolectric tests of the Business screen. The first clicks each service entry, found by its view
 * tag in the scroll view, and checks which payment activity is started. The second switches the
 * layout through the menu popup between list form (a drawable at compound index 0, on the left)
 * and grid form (index 1, on top). It also checks that the choice is stored under index_view_show
 * and picked up by a freshly set-up activity. The halves depend on order: the stored "view" value
 * is what makes the second Business start in grid form.
 */
package com.talvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import khk.tools.ConfigService;

@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

	/**
	 * Looks up a service entry by its view tag inside the activity's scroll view; the cast assumes
	 * each tagged entry is a TextView.
	 */
	private static TextView service(Business business, String tag) {
		return (TextView) business.scrollView.findViewWithTag(tag);
	}

	@Test
	public void eachServiceOpensItsPayScreen() {
		Business business = Robolectric.setupActivity(Business.class);
		// Pairs of view tag and expected activity class. Each click starts one activity and
		// getNextStartedActivity consumes it, so every iteration reads only its own intent.
		Object[][] services = { { "shui", PaySfActivity.class }, { "dian", PayDfActivity.class },
				{ "ssf", PayDsfActivity.class }, { "dianxin", PayDxtxfActivity.class },
				{ "yidong", PayYdtxfActivity.class }, { "liantong", PayLttxfActivity.class } };
		for (Object[] s : services) {
			service(business, (String) s[0]).performClick();
			assertEquals(((Class<?>) s[1]).getName(), shadowOf(business).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void moreMenuSwitchesBetweenListAndGridAndRemembersIt() {
		Business business = Robolectric.setupActivity(Business.class);
		assertNotNull(service(business, "shui").getCompoundDrawables()[0]); // list: icon on the left
		Ui.click(business, "更多");
		assertTrue(business.menuWindow.isShowing());
		business.menuWindow.getContentView().findViewWithTag("jgg").performClick();
		// After a choice the popup may be released (null) or merely hidden; either counts as
		// closed here.
		assertFalse(business.menuWindow != null && business.menuWindow.isShowing());
		assertNotNull(service(business, "shui").getCompoundDrawables()[1]); // grid: icon on top
		assertEquals("view", new ConfigService(business).get("index_view_show"));

		Business again = Robolectric.setupActivity(Business.class);
		assertNotNull(service(again, "dian").getCompoundDrawables()[1]);
		Ui.click(again, "更多");
		again.menuWindow.getContentView().findViewWithTag("lb").performClick();
		assertNotNull(service(again, "dian").getCompoundDrawables()[0]);
		assertEquals("list", new ConfigService(again).get("index_view_show"));
	}
}
