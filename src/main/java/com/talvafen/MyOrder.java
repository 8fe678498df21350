/*
 * Hosts two tabs, order query and shopping cart, each running its activity inside an
 * AnimationTabHost, and lets a horizontal fling switch between them. Every touch first passes
 * through a gesture detector; a recognized fling moves one tab and cancels the event for the views
 * below. A filter button is visible only while the first tab is current.
 */
package com.talvafen;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class MyOrder extends TabActivityBase implements TabHost.OnTabChangeListener {

	private GestureDetector mGestureDetector;
	private AnimationTabHost mTabHost;

	/**
	 * Each row pairs a tab title with the activity it runs; the row index becomes the tab id that
	 * onTabChanged parses.
	 */
	private final Object[][] tabTitles = { { "订单查询", OrderQuery.class },
			{ "购物车", ShopCart.class }, };
	private int currentTabID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);

		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		// Setup with the local activity manager is needed before adding tabs whose content is an
		// Intent.
		mTabHost.setup(this.getLocalActivityManager());
		mGestureDetector = new GestureDetector(new TabHostTouch());

		init();

	}

	private void init() {
		for (int i = 0; i < tabTitles.length; i++) {
			Intent intent = new Intent(this, (Class<?>) tabTitles[i][1]);
			LinearLayout view = (LinearLayout) this.getLayoutInflater().inflate(
					R.drawable.tabweight, null);
			((TextView) view.findViewById(R.id.tv_title))
					.setText((String) tabTitles[i][0]);
			// Tab ids are the string indexes "0" and "1".
			TabHost.TabSpec spec = mTabHost.newTabSpec(String.valueOf(i))
					.setIndicator(view).setContent(intent);
			mTabHost.addTab(spec);
		}

		mTabHost.setOpenAnimation(true);
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports a handled fling, the event becomes a cancel so children drop
		// the gesture instead of treating it as a tap or scroll.
		if (mGestureDetector.onTouchEvent(ev))
			ev.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {

		private static final int ON_TOUCH_DISTANCE = 160;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean handled = true;
			// A horizontal move of at least 160 pixels switches tabs, e.g. a finger going from
			// x=300 to x=100 moves 200 and selects the next tab, while left to right selects the
			// previous one.
			if ((e2.getX() - e1.getX()) >= ON_TOUCH_DISTANCE) {
				currentTabID = mTabHost.getCurrentTab() - 1;
				mTabHost.setCurrentTab(currentTabID);
			} else if ((e1.getX() - e2.getX()) >= ON_TOUCH_DISTANCE) {
				currentTabID = mTabHost.getCurrentTab() + 1;
				mTabHost.setCurrentTab(currentTabID);
			} else {
				handled = false;
			}
			return handled;
		}

	}

	@Override
	public void onTabChanged(String tabId) {

		Button b = (Button) findViewById(R.id.order_sx_button);
		// Tab id 0 is the order query tab; the filter button is hidden for any later tab.
		if (Integer.valueOf(tabId) > 0)
			b.setVisibility(View.INVISIBLE);
		else
			b.setVisibility(View.VISIBLE);
	}

	/**
	 * order select query btn click event
	 * 
	 * @param v
	 */
	public void orderSx(View v) {

		Intent intent = new Intent();
		intent.setClass(this, OrderSelectQueryActivity.class);
		this.startActivity(intent);
	}
}
