/*
 * Runs a three-step sign-up form. Step one collects username, ID number, real name and phone, plus
 * an image code that is checked only on this device. Step two collects the login and payment
 * passwords and submits everything to the server. toMain then logs in with the new account. init()
 * shows only the first panel, and the inherited on_nextLayout moves to the next one, so next()
 * comes before last(), and last() before toMain(). toMain reuses the username and password typed
 * in the earlier steps.
 */
package com.talvafen;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

import khk.common.TInfo;
import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.CheckGetUtil;
import khk.tools.KhkCheckView;

public class RegisterActivity extends OrderActivityBase {
	private EditText password, repwd;
	private EditText username, id, name, phone, yzm;// 第一步
	private EditText paypasssword, repaypassword;// 密码和支付密码

	// 验证码相关
	private int checkNum[] = new int[4];
	/**
	 * Draws the digits held in checkNum. The yzm field is compared against that same array, so the
	 * picture and the check always agree.
	 */
	private KhkCheckView mCheckView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();

		ScrollView scroll = (ScrollView) findViewById(R.id.register_one);
		scroll.setVerticalScrollBarEnabled(false);
		scroll.setHorizontalScrollBarEnabled(false);

		password = (EditText) findViewById(R.id.pwd);
		repwd = (EditText) findViewById(R.id.chickpwd);

		username = (EditText) findViewById(R.id.regist_username);
		id = (EditText) findViewById(R.id.idcard);
		name = (EditText) findViewById(R.id.reallname);
		phone = (EditText) findViewById(R.id.telephone);

		yzm = (EditText) findViewById(R.id.register_yzmedit);
		mCheckView = (KhkCheckView) findViewById(R.id.register_yzm);

		paypasssword = (EditText) findViewById(R.id.paypwd);
		repaypassword = (EditText) findViewById(R.id.chickpaypwd);

		username.setOnFocusChangeListener(textChange);
		id.setOnFocusChangeListener(textChange);
		name.setOnFocusChangeListener(textChange);
		phone.setOnFocusChangeListener(textChange);
		username.setOnFocusChangeListener(textChange);
		// When the code field loses focus, the four digits are joined into a string, e.g.
		// {3,0,7,1} gives "3071", and compared with the trimmed input. An empty field shows its
		// hint instead. Either way this only shows a message; it does not stop next().
		yzm.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String checkNums = String.valueOf(checkNum[0]) + String.valueOf(checkNum[1]) + String.valueOf(checkNum[2]) + String.valueOf(checkNum[3]);
					TextView etv = (TextView) v;
					if (etv.getText().toString().trim().length() == 0) {
						showToast(etv.getHint().toString());
					} else if (!etv.getText().toString().trim().equals(checkNums)) {
						showToast("验证码输入不正确");
					}
				}
			}
		});
		// Must run after mCheckView is looked up, because initCheckNum writes into that view.
		initCheckNum();
	}

	/**
	 * Fetches a fresh code and gives the same array to the view, then asks it to redraw.
	 */
	public void initCheckNum() {
		checkNum = CheckGetUtil.getCheckNum();
		mCheckView.setCheckNum(checkNum);
		mCheckView.invaliChenkNum();
	}

	public void init() {

		payOne = findViewById(R.id.register_one);
		payTwo = findViewById(R.id.register_two);
		payThree = findViewById(R.id.register_three);

		payTplOne = (TextView) findViewById(R.id.register_tpl_one);
		payTplTwo = (TextView) findViewById(R.id.register_tpl_two);
		payTplThree = (TextView) findViewById(R.id.register_tpl_three);

		setTitleTpl("1");
		payOne.setVisibility(View.VISIBLE);
		payTwo.setVisibility(View.GONE);
		payThree.setVisibility(View.GONE);
	}

	/**
	 * Shared by the step-one fields: a field that loses focus while blank or whitespace shows its
	 * hint as a message.
	 */
	View.OnFocusChangeListener textChange = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				TextView etv = (TextView) v;
				if (etv.getText().toString().trim().length() == 0) {
					showToast(etv.getHint().toString());
				}
			}
		}
	};

	/**
	 * Requires all four password fields to be non-empty and each pair to match as typed
	 * (untrimmed), though trimmed values are sent. Response code "0" moves to the next panel; any
	 * other code shows the server's message.
	 */
	public void last(View v) {
		if (password.length() > 0 
				&& repwd.length() > 0
				&& password.getText().toString().equals(repwd.getText().toString())
				&& paypasssword.length() > 0 
				&& repaypassword.length() >0 
				&& paypasssword.getText().toString().equals(repaypassword.getText().toString())) {
			// JSONObject.quote wraps and escapes each value, so a name containing a quote still
			// gives valid JSON.
			String data = "{\"passport_idcard\":" + JSONObject.quote(id.getText().toString().trim()) + ",\"passport_mobile\":" + JSONObject.quote(phone.getText().toString().trim())
					+ ",\"personal_name\":" + JSONObject.quote(name.getText().toString().trim()) + ",\"passport_username\":" + JSONObject.quote(username.getText().toString().trim()) + "}";
			//  完成注册功能
			TRequest treq = new TRequest();
			treq.setCateg("jobCommon").setFunc("addPersonalCustomer").getParams().addByName("FI_CUST_TYPE_ID", "3").addByName("pass", password.getText().toString().trim())
					.addByName("paypass", paypasssword.getText().toString().trim()).addByName("data", data);

			ProgressDialog registerDialog = loading("正在提交，请稍候");
			// The response is read straight from send(), and the dialog is closed in both
			// branches.
			TResponse registerResp = new KhkAjax(treq).send();

			if (!registerResp.getCode().equals("0")) {
				unLoading(registerDialog);
				showToast(registerResp.getMsg());
			} else {
				unLoading(registerDialog);
				on_nextLayout(v);
			}
		} else {
			// Messages are checked in order: login passwords differ, then payment passwords
			// differ, else something is missing. For example, two empty login passwords count as
			// equal and fall through to the last message.
			if (!password.getText().toString().equals(repwd.getText().toString())) {
				showToast("密码不一致");
			} else if (!repaypassword.getText().toString().equals(paypasssword.getText().toString())) {
				showToast("支付密码密码不一致");
			} else {
				showToast("请输入完整的信息");
			}
		}
	}

	/**
	 * On code "0", stores passportId and passportRandCode from the response extras in the
	 * application instance, opens Index and finishes, so Back does not return to sign-up.
	 */
	public void toMain(View v) {
		ProgressDialog progressDialog = loading("正在登录，请稍候");

		TRequest treq = new TRequest();
		treq.setCateg("jobCommon");
		treq.setFunc("userLogin");
		TInfo params = new TInfo();
		params.addByName("user", username.getText().toString().trim());
		params.addByName("pass", password.getText().toString().trim());
		treq.getParams().copyFrom(params);
		TResponse loginResp = new KhkAjax(treq).send();

		if (!loginResp.getCode().equals("0")) {
			unLoading(progressDialog);
			showToast(loginResp.getMsg());
		} else {
			unLoading(progressDialog);
			String passportId = loginResp.getAddits().getValueByName("passportId");
			String passportRandCode = loginResp.getAddits().getValueByName("passportRandCode");
			// 获取Application记录登陆信息
			KhkApplication.getInstance().passportId = passportId;
			KhkApplication.getInstance().passportRandCode = passportRandCode;

			unLoading(progressDialog);

			showActivity(Index.class);
			finish();
		}
	}

	// 验证数据
	public void next(final View v) {
		// Needs username of at least 1 character, ID of at least 16, name of at least 2 and phone
		// of at least 11. The image code is not checked here. Nothing is sent; the dialog shows
		// for 500 ms and then the next panel opens.
		if (username.length() > 0 && id.length() > 15 && name.length() > 1 && phone.length() > 10) {
			final ProgressDialog progressDialog = loading("正在提交数据，请稍后...");

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					unLoading(progressDialog);
					on_nextLayout(v);
				}
			}, 500);

		} else {
			showToast("请确保信息填写完整");
		}
	}

	/**
	 * Marks the view for refresh before a new code is generated and drawn.
	 */
	public void yzmOnRefresh(View v) {
		mCheckView.isRefresh = true;
		initCheckNum();
	}
}
