/*
 * Lists the customer's bound cards from getBindBankList. Depending on the Type extra, a tapped
 * card is either returned to the caller or offered for unbinding. queryList runs whenever
 * onViewShow fires and after AddBankAct returns RESULT_OK for request code 1. loadList rebuilds
 * listItem so that list positions match its indexes. selectHashMap carries the tapped entry from
 * the item click to the dialog callback.
 */
package com.talvafen.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talvafen.ActivityBase;
import com.talvafen.KhkApplication;
import com.talvafen.ProgressDialog;
import com.talvafen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import khk.common.TList;
import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.DataListTool;

public class BankListAct extends ActivityBase {
	/**
	 * Read with -1 when absent; -1 adds no leading entry and makes item clicks do nothing.
	 */
	int Type = 0; // 0:管理 1、2:选择
	/**
	 * Lets only the first empty result take the empty-list path; later empty results go to
	 * loadList.
	 */
	boolean newAdd = true;
	ListView listView;
	SimpleAdapter listItemAdapter = null;
	ArrayList<HashMap<String, Object>> listItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_banklist);
		((TextView) findViewById(R.id.TitleLable)).setText("我的银行卡");
		Type = getIntent().getIntExtra("Type", -1);

		Button rightButton = (Button) findViewById(R.id.RightButton);
		rightButton.setBackgroundResource(R.drawable.add_btns);
		rightButton.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.ListView1);

		// A customerID of "0" is replaced with FI_CUSTOMER_ID from getCustomerInfo; if that
		// request fails it stays "0" without a message.
		if (KhkApplication.getInstance().customerID.equals("0")) {
			TRequest treq = new TRequest();
			treq.setCateg("jobCommon1");
			treq.setFunc("getCustomerInfo");
			KhkAjax khkAjax = new KhkAjax(treq);
			TResponse resp = khkAjax.send();

			if (resp.getCode().equals("0")) {
				KhkApplication.getInstance().customerID = resp
						.getAddits()
						.getNameByValue("FI_CUSTOMER_ID");
			}
		}
	}

	@Override
	protected void onViewShow() {
		super.onViewShow();
		queryList();
	}

	void queryList() {
		ProgressDialog pDialog = loading("正在查询,请稍候...");
		TRequest treq = new TRequest();
		treq.setCateg("jobCommon1").setFunc("getBindBankList").setProductId(0);
		KhkAjax khkAjax = new KhkAjax(treq);
		TResponse resp = khkAjax.send();
		unLoading(pDialog);
		if (resp.getCode().equals("0")) {
			// Example: with Type 0 and no cards, a toast shows and AddBankAct opens. On RESULT_OK
			// queryList runs again, and with newAdd now false it loads whatever comes back.
			if (resp.getCount() == 0 && newAdd) {
				newAdd = false;
				// Type 2 shows only its leading entry instead of sending the user to add a card.
				if (Type == 2) {
					loadList(null);
				} else {
					Toast.makeText(
							getApplicationContext(),
							"您没有绑定银行卡，请先添加您的银行卡！",
							Toast.LENGTH_LONG).show();
					startActivityForResult(new Intent(this, AddBankAct.class), 1);
				}
			} else {
				List<TList> dataList = resp.getData();
				loadList(dataList);
			}
		} else {
			showToast(resp.getMsg());
		}
	}

	void loadList(List<TList> dataList) {
		listItem = new ArrayList<HashMap<String, Object>>();

		// Types 1 and 2 put a fixed entry at position 0 with bank type "2" or "99" and an empty
		// number, which a click returns like a card.
		if (Type == 1) {
			HashMap<String, Object> firstHs = new HashMap<String, Object>();
			firstHs.put("img_BankLogo",
					new DataListTool(this).getBankLogo("2"));
			firstHs.put("tv_BankNum", "");
			firstHs.put("bankType", "2");
			firstHs.put("bankNum", "");
			firstHs.put("tv_NumHide", "");
			listItem.add(firstHs);
		} else if (Type == 2) {
			HashMap<String, Object> firstHs = new HashMap<String, Object>();
			firstHs.put("img_BankLogo",
					new DataListTool(this).getBankLogo("99"));
			firstHs.put("tv_BankNum", "");
			firstHs.put("bankType", "99");
			firstHs.put("bankNum", "");
			firstHs.put("tv_NumHide", "");
			listItem.add(firstHs);
		}

		if (dataList != null) {
			for (TList i : dataList) {
				// Column 3 is the bank type and column 5 the number; rows whose type DataListTool
				// rejects are skipped.
				if (new DataListTool(this).isBank(i.getVValue(3))) {
					HashMap<String, Object> Hs = new HashMap<String, Object>();
					Hs.put("img_BankLogo",
							new DataListTool(this).getBankLogo(i
									.getVValue(3)));

					// Shows the last 5 characters, e.g. "1234567890" gives "67890". Numbers of 5
					// or fewer are shown whole.
					if (i.getVValue(5).length() > 5) {
						Hs.put("tv_BankNum", i.getVValue(5).substring(
								i.getVValue(5).length() - 5,
								i.getVValue(5).length()));
					} else {
						Hs.put("tv_BankNum", i.getVValue(5));
					}
					Hs.put("bankType", i.getVValue(3));
					Hs.put("bankNum", i.getVValue(5));
					Hs.put("tv_NumHide", "****");
					listItem.add(Hs);
				}
			}
		}
		// Only the logo, the shortened number and the mask are bound to views; bankType and
		// bankNum stay in the map for the click handlers.
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.listitem_banklist, new String[] { "img_BankLogo",
						"tv_BankNum", "tv_NumHide" }, new int[] {
						R.id.img_BankLogo, R.id.tv_BankNum, R.id.tv_NumHide });
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(listOnClick);
	}

	AdapterView.OnItemClickListener listOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 当点击列表项时触发
			selectHashMap = listItem.get(position);
			// In selection mode the entry's bankType and bankNum go back as extras with RESULT_OK;
			// mode 0 opens a one-item action dialog.
			if (Type == 1 || Type == 2) {
				Intent intent = new Intent();
				intent.putExtra("bankType", selectHashMap.get("bankType").toString());
				intent.putExtra("bankNum", selectHashMap.get("bankNum").toString());
				setResult(RESULT_OK, intent);
				finish();
			} else if (Type == 0) {
				final String[] Items = new String[]{"解除绑定"};
				new AlertDialog.Builder(BankListAct.this).setTitle("操作").setItems(Items, onBankClick).show();
			}
		}
	};

	HashMap<String, Object> selectHashMap;
	DialogInterface.OnClickListener onBankClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Index 0 is the only item. The bank name is derived again from the stored bankType,
			// and success reloads the list.
			if (which == 0) {
				ProgressDialog pDialog = loading("正在查询,请稍候...");

				TRequest treq = new TRequest();
				treq.setCateg("jobProductBankBoc").setFunc("useCustBindBankCancle")
						.setProductId(0).getParams()
						.addByName("customerId", KhkApplication.getInstance().customerID)
						.addByName("bankType", selectHashMap.get("bankType").toString())
						.addByName("bankName", new DataListTool(BankListAct.this)
								.getBankName(selectHashMap.get("bankType").toString()));
				KhkAjax khkAjax = new KhkAjax(treq);
				TResponse resp = khkAjax.send();
				unLoading(pDialog);
				if (resp.getCode().equals("0")) {
					queryList();
				} else {
					showToast(resp.getMsg());
				}
			}
		}
	};

	public void back_Confirmation(View view) {
		startActivityForResult(new Intent(this, AddBankAct.class), 1);
	}

	/**
	 * Only RESULT_OK for request code 1 reloads the list.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case RESULT_OK: {
				switch (requestCode) {
					case 1:
						queryList();
						break;
				}
			}
			break;
		}
	}
}
