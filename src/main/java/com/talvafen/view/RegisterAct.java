/*
 * Registers a new account by phone number. onGetYZM asks the server to send an SMS code and starts
 * a countdown on the code button, which mTasks advances once a second by reposting itself on
 * objHandler until getYZMDate reaches zero, and onDestroy cancels that countdown. onComplete
 * validates the phone number and login password, then submits the registration and closes the
 * screen on success.
 */
package com.talvafen.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talvafen.ActivityBase;
import com.talvafen.ProgressDialog;
import com.talvafen.R;

import khk.common.TRequest;
import khk.common.TResponse;

public class RegisterAct extends ActivityBase {

	EditText et_yhm;
	EditText et_zsxm;
	EditText et_lxdh;
	EditText et_sfzh;
	EditText et_dlmm;
	EditText et_dlmm2;
	EditText et_zfmm;
	EditText et_zfmm2;
	EditText et_YZM;
	Button tv_GetYZM;

	/**
	 * Seconds left on the code button; onGetYZM sets it to 120 or 1 before the first tick, and
	 * mTasks decrements it on each tick.
	 */
	int getYZMDate = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_v2);

		et_yhm = (EditText) findViewById(R.id.et_yhm);
		et_zsxm = (EditText) findViewById(R.id.et_zsxm);
		et_lxdh = (EditText) findViewById(R.id.et_lxdh);
		et_sfzh = (EditText) findViewById(R.id.et_sfzh);
		et_dlmm = (EditText) findViewById(R.id.et_dlmm);
		et_dlmm2 = (EditText) findViewById(R.id.et_dlmm2);
		et_zfmm = (EditText) findViewById(R.id.et_zfmm);
		et_zfmm2 = (EditText) findViewById(R.id.et_zfmm2);
		et_YZM = (EditText) findViewById(R.id.et_YZM);
		tv_GetYZM = (Button) findViewById(R.id.tv_GetYZM);
	}

	public void onComplete(View view) {
		// Only the first failing check is reported; this one rejects fewer than 11 characters,
		// while onGetYZM requires exactly 11.
		if (et_lxdh.getText().toString().length() < 11) {
			showToast("请输入正确的联系电话！");
		} else if (et_dlmm.getText().toString().length() < 6) {
			showToast("登录密码不能不能少于六位！");
		} else if (!et_dlmm.getText().toString()
				.equals(et_dlmm2.getText().toString())) {
			showToast("两次输入的登录密码不一致！");
		} else {
			// The trimmed phone number serves as both the mobile and the username in this
			// hand-built JSON payload.
			String data = "{\"passport_mobile\":\""
					+ et_lxdh.getText().toString().trim()
					+ "\",\"passport_username\":\""
					+ et_lxdh.getText().toString().trim()
					+ "\",\"marketing_channels\":\"kahuka\"}";

			TRequest treq = new TRequest();
			treq.setCateg("jobCommon").setFunc("addPersonalCustomerForMobile")
					.getParams()
					.addByName("FI_CUST_TYPE_ID", "3")
					.addByName("pass", et_dlmm.getText().toString().trim())
					.addByName("yzm", et_YZM.getText().toString().trim())
					.addByName("mobile", et_lxdh.getText().toString())
					.addByName("data", data);

			ProgressDialog registerDialog = loading("正在提交，请稍候");
			TResponse registerResp = new KhkAjax(treq).send();
			unLoading(registerDialog);

			if (registerResp.getCode().equals("0")) {
				showToast("注册成功！");
				this.finish();
			} else {
				showToast(registerResp.getMsg());
			}
		}
	}

	public void onGetYZM(View v) {
		String SJHM = et_lxdh.getText().toString();
		if (SJHM.length() != 11) {
			showToast("请输入正确的手机号！");
		} else {
			// The button stays disabled until the countdown ends, so repeated taps send no further
			// code requests.
			v.setEnabled(false);
			Button yzmtv = (Button) v;
			yzmtv.setTextColor(0xFFD6D6D6);

			ProgressDialog pDialog = loading("正在提交,请稍候...");

			TRequest treq = new TRequest();
			treq.setCateg("jobCommon").setFunc("useCheckMobile")
					.setProductId(0L).getParams().addByName("mobile", SJHM);
			TResponse resp = new KhkAjax(treq).send();
			unLoading(pDialog);
			if (!resp.getCode().equals("0")) {
				showToast(resp.getMsg());
				// With 1, the first tick drops it to 0 and re-enables the button after about a
				// second, so a failed request can be retried at once; success locks the button for
				// 120 seconds.
				getYZMDate = 1;
			} else {
				getYZMDate = 120;
				showToast("短信验证码已发送到您的手机，请注意查收！");
			}

			yzmtv.setText("重新获取验证码(" + getYZMDate + ")");
			objHandler.postDelayed(mTasks, 1000);

		}
	}

	private Handler objHandler = new Handler();
	/** 获取验证码按钮的倒计时，每秒更新一次，计时结束后恢复按钮 */
	private Runnable mTasks = new Runnable() {

		@Override
		public void run() {
			Button yzmtv = (Button) findViewById(R.id.tv_GetYZM);
			getYZMDate--;
			if (getYZMDate <= 0) {
				yzmtv.setEnabled(true);
				yzmtv.setTextColor(0xFF666666);
				yzmtv.setText("获取短信验证码");
			} else {
				yzmtv.setText("重新获取验证码(" + getYZMDate + ")");
				objHandler.postDelayed(mTasks, 1000);

			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dropping pending runs keeps the countdown from touching the button after the activity is
		// destroyed.
		objHandler.removeCallbacks(mTasks);
		super.onDestroy();
	}

}
