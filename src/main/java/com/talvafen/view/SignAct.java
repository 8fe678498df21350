/*
 * Shows the user's consecutive sign-in count and a daily history, and lets the user redeem a
 * bonus. loadInfo reads the count, a hex-encoded history and the last sign-in time from the
 * server, then turns each history bit into a dated row in listItem. loadList binds those rows to
 * the list. onComplete redeems the bonus and reruns loadInfo on success.
 */
package com.talvafen.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talvafen.ActivityBase;
import com.talvafen.KhkApplication;
import com.talvafen.ProgressDialog;
import com.talvafen.R;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import khk.common.TRequest;
import khk.common.TResponse;

public class SignAct extends ActivityBase {

	ListView listView;
	ArrayList<HashMap<String, Object>> listItem;
	SimpleAdapter listItemAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		listView = (ListView) findViewById(R.id.ListView1);
		((TextView) findViewById(R.id.TitleLable)).setText("签到");

		loadInfo();

	}

	void loadInfo() {
		ProgressDialog pDialog = loading("正在查询,请稍候...");
		TRequest treq = new TRequest();
		treq.setCateg("jobCommon1");
		treq.setFunc("getSignInInfo");
		TResponse resp = new KhkAjax(treq).send();
		unLoading(pDialog);

		if (resp.getCode().equals("0")) {
			int count = 0;
			// A missing or unparsable count stays 0, which hides the redeem button and skips the
			// history, while the alert still shows the raw value.
			try {
				count = Integer.parseInt(resp.getAddits().getValueByName(
						"count"));
			} catch (Exception e) {

			}
			TextView Tv_SiginAlert = (TextView) findViewById(R.id.Tv_SiginAlert);
			Tv_SiginAlert
					.setText("您已经连续签到"
							+ resp.getAddits().getValueByName("count") + "次");
			// The redeem button appears only from 10 consecutive sign-ins upward.
			findViewById(R.id.Button1).setVisibility(count > 9 ? View.VISIBLE : View.GONE);
			if (count > 0) {
				/* 此处需要解签 返回签到日期和签到状态数组 */
				String history = resp.getAddits().getValueByName("history")
						.trim();
				// toString(2) drops leading zeros, so the history ends at the oldest day whose bit
				// is 1.
				BigInteger bi = new BigInteger(history, 16);
				history = bi.toString(2);

				// Because "|" as a regex matches the empty string, split yields one element per
				// binary digit; reading backwards puts the last digit, the most recent day, first.
				// For example, hex "6" gives "110", so the lastTime day is unsigned and the two
				// days before it are signed.
				String[] historyArray = history.split("|");
				ArrayList<String> historyList = new ArrayList<String>();
				for (int i = historyArray.length - 1; i > -1; i--) {
					if (!historyArray[i].equals(""))
						historyList.add(historyArray[i]);
				}
				// 0表示未签到，从最近一天开始往前递推
				listItem = new ArrayList<HashMap<String, Object>>();
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date lastDate = sdf.parse(resp.getAddits().getValueByName(
							"lastTime").trim());
					for (String i : historyList) {
						HashMap<String, Object> Hs = new HashMap<String, Object>();
						SimpleDateFormat sdf2 = new SimpleDateFormat(
								"yyyy-MM-dd");
						String currDate = sdf2.format(lastDate);
						Hs.put("Date", currDate);
						String signString = "已签到";
						if (i.equals("0"))
							signString = "未签到";
						Hs.put("Sign", signString);
						listItem.add(Hs);
						// Each row moves one day back, so the row at index k is dated k days
						// before lastTime.
						Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
						ca.setTime(lastDate); // 设置为lastDate
						ca.add(Calendar.DAY_OF_MONTH, -1); // 日期减1
						lastDate = ca.getTime();
					}

				} catch (Exception e) {
					// A lastTime that does not match the pattern ends up here; its message is
					// shown and the list is then bound with no rows.
					showToast(e.getMessage());
				}
				loadList();
			}
		}
	}

	/**
	 * 用listItem中的签到记录生成列表
	 */
	void loadList() {

		listItemAdapter = new SimpleAdapter(this, listItem,// 数据源
				R.layout.listitem_mybill,// ListItem的XML布局实现
				new String[] { "Sign", "Date" }, new int[] {
						R.id.tv_ItemType, R.id.tv_ItemNum });
		listView.setAdapter(listItemAdapter);
	}

	public void onComplete(View v) {
		// Redeeming needs a stored ID card number; without one, the user is sent to
		// EditUserInfoAct instead.
		if (KhkApplication.getInstance().realUserIDCard.equals("")) {
			showToast("请先完善用户信息！");
			showActivity(EditUserInfoAct.class);
		} else {
			ProgressDialog pDialog = loading("正在查询,请稍候...");
			TRequest treq = new TRequest();
			treq.setCateg("jobCommon1");
			treq.setFunc("getSignInBonus");

			TResponse resp = new KhkAjax(treq).send();
			unLoading(pDialog);
			if (resp.getCode().equals("0")) {
				showToast("兑换成功！");
				loadInfo();
			} else {
				showToast(resp.getMsg());
			}
		}
	}
}
