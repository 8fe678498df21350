/*
 * Home tab that shows business entries either as a list or as an icon grid. It picks the layout
 * from the saved "index_view_show" setting and switches it on request. The single content layout
 * inside scrollView is replaced wholesale on each switch. onMenuBtnClick toggles a drop-down menu
 * window. Touches on the scroll view or the activity, and the Back key, close that menu and clear
 * menuWindow, so the next toggle builds a fresh one.
 */
package com.talvafen;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import khk.tools.ConfigService;

public class Business extends ActivityBase {

	public ScrollView scrollView;
	public PopupWindow menuWindow;
	/**
	 * Config store that is read at creation and written each time the view mode changes.
	 */
	public ConfigService cs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		cs = new ConfigService(this);
		String showType = cs.get("index_view_show");
		// Any value other than "view", including null, falls back to the list layout.
		int showLayout = R.layout.layout_business_list;
		if (showType != null && "view".equals(showType)) {
			showLayout = R.layout.layout_business_icon;
		}
		scrollView = (ScrollView) findViewById(R.id.index_content_scrollview);
		View listLayout = getLayoutInflater().inflate(showLayout, null);
		scrollView.addView(listLayout);
		// Touching the content closes both popup windows. Returning false lets the scroll view
		// still handle the touch.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				if (menuWindow != null && menuWindow.isShowing()) {
					menuWindow.dismiss();
					menuWindow = null;
				}
				return false;
			}

		});
	}

	/** 显示菜单 **/
	public void onMenuBtnClick(View v) {
		// Acts as a toggle, so a second call while the menu is shown closes it.
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
			menuWindow = null;
		} else {
			View layout = getLayoutInflater().inflate(R.layout.more_menu, null);
			menuWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			menuWindow.setOutsideTouchable(true);// outside is touchable
			// The menu is not focusable, so the Back key reaches onKeyDown below.
			menuWindow.setFocusable(false);
			menuWindow.showAsDropDown(v);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
			menuWindow = null;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
			menuWindow = null;
			// Back is consumed only to close the menu; otherwise default handling applies.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tag "jgg" selects the icon grid and any other tag selects the list. The choice is saved,
	 * then onMenuBtnClick toggles the menu, closing it when it is open.
	 */
	public void view_onclick(View v) {
		String tag = (String) v.getTag();
		if (tag.equals("jgg")) {
			scrollView.removeAllViews();
			View listLayout = getLayoutInflater().inflate(R.layout.layout_business_icon, null);
			scrollView.addView(listLayout);
			cs.set("index_view_show", "view");
			cs.save();
			onMenuBtnClick(v);
		} else {
			scrollView.removeAllViews();
			View listLayout = getLayoutInflater().inflate(R.layout.layout_business_list, null);
			scrollView.addView(listLayout);
			cs.set("index_view_show", "list");
			cs.save();
			onMenuBtnClick(v);
		}
	}

	/**
	 * Opens the payment screen that matches the view's tag, and does nothing for unknown tags.
	 */
	public void tz_onclick(View v) {
		if (v.getTag().equals("shui")) {
			showActivity(PaySfActivity.class);
		} else if (v.getTag().equals("dian")) {
			showActivity(PayDfActivity.class);
		} else if (v.getTag().equals("ssf")) {
			showActivity(PayDsfActivity.class);
		} else if (v.getTag().equals("dianxin")) {
			showActivity(PayDxtxfActivity.class);
		} else if (v.getTag().equals("yidong")) {
			showActivity(PayYdtxfActivity.class);
		} else if (v.getTag().equals("liantong")) {
			showActivity(PayLttxfActivity.class);
		}
	}

}
