/*
 * Main screen hosting three tabs built from tabTitles, each launching its own activity, with the
 * first tab selected. It then registers a TDataCrmOrder under the name "TDataCrmOrder" in the
 * application singleton, where other screens can fetch it. When both a user name and a password
 * are saved, it logs in again synchronously. On success it stores the returned passport values in
 * the singleton, and on failure it shows the server message.
 */
package com.talvafen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import khk.common.TInfo;
import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.ConfigService;
import khk.tools.TDataCrmOrder;

public class Index extends TabActivityBase {

	/**
	 * Each row holds a title, an activity class and an icon resource, and the title doubles as the
	 * tab tag.
	 */
	private final Object[][] tabTitles = {
			{ "业务办理", Business.class, R.drawable.main_tab_1 },
			{ "订单管理", MyOrder.class, R.drawable.main_tab_2 },
			{ "我的账户", MyAccount.class, R.drawable.main_tab_3 } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		TabHost tabHost = getTabHost();
		// Tab为一个Intent
		for (int i = 0; i < tabTitles.length; i++) {
			Intent intent = new Intent(this, (Class<?>) tabTitles[i][1]);
			// Each tab inflates its own indicator view, so no views are shared between tabs.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
					R.drawable.main_tab_title, null);
			TextView tv_text = (TextView) view.findViewById(R.id.main_tab_text);
			tv_text.setText((String) tabTitles[i][0]);
			ImageView img_icon = (ImageView) view
					.findViewById(R.id.main_tab_icon);
			img_icon.setImageResource((Integer) tabTitles[i][2]);
			TabHost.TabSpec spec = tabHost.newTabSpec((String) tabTitles[i][0])
					.setIndicator(view).setContent(intent);
			tabHost.addTab(spec);
		}

		// 设置起初的Tab
		tabHost.setCurrentTab(0);

		// 添加通用类
		TDataCrmOrder dataOrder = new TDataCrmOrder(this);
		KhkApplication app = KhkApplication.getInstance();
		app.addCrmClass("TDataCrmOrder", dataOrder);
		
		ConfigService cs = new ConfigService(this);
		
		String user_name = cs.get("user_name");
		String user_pass = cs.get("user_pass");
		
		// Both values must be non-empty. Login blanks them when saving is unchecked, which skips
		// this auto-login.
		if(!"".equals(user_pass) && !"".equals(user_name)){
			TRequest treq = new TRequest();
			treq.setCateg("jobCommon").setFunc("userLogin");
			TInfo params = new TInfo();
			params.addByName("user", user_name);
			params.addByName("pass", user_pass);
			treq.getParams().copyFrom(params);
			// KhkAjax is an inner class of ActivityBase, so an ActivityBase instance is needed to
			// construct it here.
			ActivityBase Ab = new ActivityBase();
			TResponse loginResp = Ab.new KhkAjax(treq).send();
			if(!loginResp.getCode().equals("0")) {
	            Toast.makeText(this, loginResp.getMsg(), Toast.LENGTH_SHORT).show();
	        } else {
	        	String passportId = loginResp.getAddits().getValueByName("passportId");
	            String passportRandCode = loginResp.getAddits().getValueByName("passportRandCode");
	            KhkApplication.getInstance().passportId = passportId;
	            KhkApplication.getInstance().passportRandCode = passportRandCode;
	        }
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

}
