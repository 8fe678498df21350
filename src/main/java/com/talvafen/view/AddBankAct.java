/*
 * Collects the details for binding a bank card and sends them with KhkAjax. A popup picks the
 * bank, and a timer limits how often the verification request can be sent. cardType, the chosen
 * bank and the countdown are kept in fields that onSubmit and Submit read later. When the
 * application has no realUserIDCard, onSubmit first saves et_XM and et_SFZH through
 * editCustomerData and calls Submit only if that succeeds.
 */
package com.talvafen.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvafen.ActivityBase;
import com.talvafen.KhkApplication;
import com.talvafen.ProgressDialog;
import com.talvafen.R;

import org.json.JSONObject;

import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.DataListTool;

public class AddBankAct extends ActivityBase {
	/**
	 * Holds "1" when r_jjk is checked and "2" otherwise. vXYK is shown only for "2", and onSubmit
	 * checks YXQ and CVN only in that case.
	 */
	String cardType = "1";
	EditText et_XM, et_SFZH;
	RadioGroup.OnCheckedChangeListener carTypeOnChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 获取变更后的选中项的ID
			if (group.getCheckedRadioButtonId() == R.id.r_jjk) {
				cardType = "1";
				findViewById(R.id.vXYK).setVisibility(View.GONE);
			} else {
				cardType = "2";
				findViewById(R.id.vXYK).setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addbank);
		((TextView) findViewById(R.id.TitleLable)).setText("添加银行卡");
		((RadioGroup) findViewById(R.id.rg_CarType))
				.setOnCheckedChangeListener(carTypeOnChange);

		et_XM = (EditText) findViewById(R.id.et_XM);
		et_SFZH = (EditText) findViewById(R.id.et_SFZH);

		// An empty realUserIDCard shows llUserInfo so the values can be typed in, and onSubmit
		// saves them before binding. Otherwise both fields are filled from the application.
		if (KhkApplication.getInstance().realUserIDCard.equals("")) {
			findViewById(R.id.llUserInfo).setVisibility(View.VISIBLE);
		} else {
			et_XM.setText(KhkApplication.getInstance().realUserTureName);
			et_SFZH.setText(KhkApplication.getInstance().realUserIDCard);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void backOver() {
		// RESULT_OK is set even when leaving without binding, so a caller waiting on request code
		// 1, such as BankListAct, queries its list again.
		setResult(RESULT_OK);
		super.backOver();
	}

	/**
	 * Defaults used when the popup is never opened; onBankSelect replaces both together.
	 */
	String selectBankType = "1";
	String selectBankName = "中国银行";

	public void onBankType(View v) {
		// The popup and its view are built on first use and then reused; onBankSelect relies on
		// this before it dismisses popupWindow.
		if (popupWindow == null) {
			// 获取LayoutInflater实例
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// 这里的layout是popup窗口的布局定义
			bankListView = inflater.inflate(R.layout.popup_banklist, null);
			popupWindow = new PopupWindow(bankListView,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, true);
		}
		// 允许点击空白区域关闭窗口。
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 这句必须要加上，否则点击空白区域无法关闭窗口。
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示在屏幕顶部
		popupWindow.showAtLocation(v, Gravity.TOP, 0, 0);
	}

	View bankListView;
	PopupWindow popupWindow;

	public void onBankSelect(View v) {
		// The tag string is the bank type key, which DataListTool turns into both the logo
		// resource and the name that Submit sends.
		selectBankType = v.getTag().toString();
		int logoId = new DataListTool(this).getBankLogo(selectBankType);
		findViewById(R.id.bankLogo).setBackgroundResource(logoId);
		selectBankName = new DataListTool(this).getBankName(selectBankType);
		popupWindow.dismiss();
	}

	int getYZMDate = 60;

	public void onGetYZM(View v) {
		String SJHM = ((EditText) findViewById(R.id.et_SJHM)).getText()
				.toString();
		if (SJHM.length() != 11) {
			showToast("请输入正确的手机号！");
		} else {
			v.setEnabled(false);
			Button yzmtv = (Button) v;
			yzmtv.setTextColor(0xffd6d6d6);

			ProgressDialog pDialog = loading("正在提交,请稍候...");

			TRequest treq = new TRequest();
			treq.setCateg("jobProductBankBoc").setFunc("useCheckMobile")
					.setProductId(0).getParams().addByName("mobile", SJHM);
			KhkAjax khkAjax = new KhkAjax(treq);
			TResponse resp = khkAjax.send();
			unLoading(pDialog);
			if (!resp.getCode().equals("0")) {
				showToast(resp.getMsg());
				// A failed request sets the count to 1, so the first tick drops it to 0 and
				// enables the button again; success sets 120, about two minutes.
				getYZMDate = 1;
			} else {
				getYZMDate = 120;
				showToast("短信验证码已发送到您的手机，请注意查收！");
			}
			yzmtv.setText("重新获取验证码(" + getYZMDate + ")");
			objHandler.postDelayed(mTasks, 1000);
		}
	}

	// 验证码倒计时
	private Handler objHandler = new Handler();
	/**
	 * Each run lowers getYZMDate by one and posts itself again one second later until the count
	 * reaches zero, then restores the button. Example: from 120 the label shows 119, 118 and so
	 * on.
	 */
	private Runnable mTasks = new Runnable() {
		public void run() {
			Button yzmtv = (Button) findViewById(R.id.tv_GetYZM);
			getYZMDate--;
			if (getYZMDate <= 0) {
				yzmtv.setEnabled(true);
				yzmtv.setTextColor(0xff666666);
				yzmtv.setText("获取短信验证码");
			} else {
				yzmtv.setText("重新获取验证码(" + getYZMDate + ")");
				objHandler.postDelayed(mTasks, 1000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes a pending tick so mTasks cannot run findViewById after the activity is
		// destroyed.
		objHandler.removeCallbacks(mTasks);
		super.onDestroy();
	}

	/**
	 * Sends the passed values with the selected bank, cardType and the current et_SFZH and et_XM
	 * text. Code "0" returns RESULT_OK and closes; anything else shows the server message.
	 */
	void Submit(String YHKH, String SJHM, String YXQ, String CVN, String TZM) {
		ProgressDialog pDialog = loading("正在查询,请稍候...");

		TRequest treq = new TRequest();
		treq.setCateg("jobProductBankBoc").setFunc("useCustBindBank")
				.setProductId(0).getParams()
				.addByName("customerId", KhkApplication.getInstance().customerID)
				.addByName("bankType", selectBankType)
				.addByName("bankName", selectBankName)
				.addByName("cardType", cardType).addByName("bankno", YHKH)
				.addByName("mobile", SJHM).addByName("valid", YXQ)
				.addByName("cvn", CVN).addByName("yzm", TZM)
				.addByName("passport_idcard", et_SFZH.getText().toString())
				.addByName("personal_name", et_XM.getText().toString());
		KhkAjax khkAjax = new KhkAjax(treq);
		TResponse resp = khkAjax.send();
		unLoading(pDialog);
		if (resp.getCode().equals("0")) {
			showToast("绑定成功");
			setResult(RESULT_OK);
			finish();
		} else {
			showToast(resp.getMsg());
		}
	}

	public void onSubmit(View v) {
		String YHKH = ((EditText) findViewById(R.id.et_YHKH)).getText()
				.toString();
		String SJHM = ((EditText) findViewById(R.id.et_SJHM)).getText()
				.toString();
		String YXQ = ((EditText) findViewById(R.id.et_YXQ)).getText()
				.toString();
		String CVN = ((EditText) findViewById(R.id.et_CVN)).getText()
				.toString();
		String TZM = ((EditText) findViewById(R.id.et_YZM)).getText()
				.toString();

		// Checks run in order, and the first failure shows its toast and stops.
		if (YHKH.length() < 8) {
			showToast("请输入正确的银行卡号！");
		} else if (SJHM.length() != 11) {
			showToast("请输入正确的手机号！");
		} else if (cardType.equals("2") && YXQ.length() != 4) {
			showToast("请输入正确的信用卡有效期！");
		} else if (cardType.equals("2") && CVN.length() < 3) {
			showToast("请输入正确的信用卡CVN安全码！");
		} else if (TZM.length() < 3) {
			showToast("请输入短信验证码！");
		} else if (KhkApplication.getInstance().realUserIDCard.equals("")) {
			ProgressDialog pDialog = loading("正在查询,请稍候...");

			// JSONObject.quote wraps each value in double quotes and escapes quotes and
			// backslashes, so input such as a"b still gives valid JSON.
			String data = "{\"passport_idcard\":"
					+ JSONObject.quote(et_SFZH.getText().toString().trim())
					+ ",\"personal_name\":"
					+ JSONObject.quote(et_XM.getText().toString().trim()) + "}";

			TRequest edittreq = new TRequest();
			edittreq.setCateg("jobAdminCustomer").setFunc("editCustomerData")
					.getParams().addByName("yzm", TZM)
					.addByName("FI_CUSTOMER_ID", KhkApplication.getInstance().customerID)
					.addByName("data", data);

			KhkAjax edittreqAjax = new KhkAjax(edittreq);
			TResponse edotresp = edittreqAjax.send();
			unLoading(pDialog);
			if (edotresp.getCode().equals("0")) {
				Submit(YHKH, SJHM, YXQ, CVN, TZM);
			} else {
				showToast(edotresp.getMsg());
			}
		} else {
			Submit(YHKH, SJHM, YXQ, CVN, TZM);
		}
	}
}
