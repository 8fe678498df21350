/*
 * Login screen that pre-fills saved credentials from ConfigService and sends a blocking userLogin
 * request. On success it stores passport values in the application singleton and returns
 * RESULT_OK. The save checkbox decides whether the name and password are stored or blanked. A
 * saved name without a password is shown as the field hint, and submit accepts that hint as the
 * login name when the field is left empty.
 */
package com.talvafen;

import android.os.Bundle;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talvafen.view.RegisterAct;

import khk.common.TInfo;
import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.ConfigService;

/**
 * @File Khk/com.talvafen.Login.java
 * @brief 用户登录
 */
public class Login extends ActivityBase {

	private EditText userName;
	private EditText userPass;

	private String loginName;
	private String loginPass;
	private ConfigService cs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		userName = ((EditText) findViewById(R.id.login_user_edit));
		userPass = ((EditText) findViewById(R.id.login_pass_edit));
		cs = new ConfigService(this);
		String user_name = cs.get("user_name");
		String user_pass = cs.get("user_pass");
		
		// A login_save value of "1" ticks the checkbox. That value is rewritten together with the
		// credentials after each successful login.
		if (cs.get("login_save").equals("1")) {
			((CheckBox) findViewById(R.id.cb_loginSave)).setChecked(true);
		}
		
		// If either value is missing there is no auto-fill: the saved name, or the default prompt
		// when empty, becomes the hint, and the version label is set. Otherwise both fields and
		// the cached login values are filled.
		if("".equals(user_pass) || "".equals(user_name)){
			 if(user_name.equals("")){
				 user_name = getResources().getString(
				 R.string.login_user_hint);
			 }
			 userName.setHint(user_name);
			
			 TextView verText = (TextView) findViewById(R.id.main_ver);
			 verText.setText("V " + verName);

		}else{
			loginName = user_name;
			loginPass = user_pass;
			userName.setText(user_name);
			userPass.setText(user_pass);
		}
	}

	/**
	 * Runs on the calling thread, so the screen waits for the response.
	 */
	void LoginStart() {
		ProgressDialog progressDialog = loading("正在登录，请稍候");
		TRequest treq = new TRequest();
		treq.setCateg("jobCommon").setFunc("userLogin");
		TInfo params = new TInfo();
		params.addByName("user", loginName);
		params.addByName("pass", loginPass);
		treq.getParams().copyFrom(params);
		TResponse loginResp = new KhkAjax(treq).send();
		if (!loginResp.getCode().equals("0")) {
			unLoading(progressDialog);
			showToast(loginResp.getMsg());
		} else {
			unLoading(progressDialog);
			String passportId = loginResp.getAddits().getValueByName(
					"passportId");
			String passportRandCode = loginResp.getAddits().getValueByName(
					"passportRandCode");
			if (((CheckBox) findViewById(R.id.cb_loginSave)).isChecked()) {
	
				cs.set("user_name", loginName);
				cs.set("user_pass", userPass.getText().toString());
				cs.set("login_save", "1");
				cs.save();
			}else{
				cs.set("user_name", "");
				cs.set("user_pass", "");
				cs.set("login_save", "0");
				cs.save();
			}
			
			// The date is taken in GMT+8 and stored as eight digits. Time.month is zero-based, so
			// month 0 and monthDay 5 give "0105" after the four-digit year.
			Time time = new Time("GMT+8");
			time.setToNow();
			int year = time.year;
			int month = time.month + 1;
			int day = time.monthDay;
			cs.set("last_login_date", String.format("%04d%02d%02d", year, month, day));
			cs.save();
			KhkApplication.getInstance().passportId = passportId;
			KhkApplication.getInstance().passportRandCode = passportRandCode;
			unLoading(progressDialog);
			setResult(RESULT_OK);
			finish();
		}
	}

	public void submit(View v) {
		// An empty field falls back to the hint only when the hint is a saved name rather than the
		// default prompt. Otherwise an empty field is rejected.
		if (!userName.getHint().equals(getResources().getString(R.string.login_user_hint)) && userName.getText().length() == 0) {
			loginName = userName.getHint().toString().trim();
		} else {
			if (userName.getText().length() == 0) {
				showToast("请输入登录名");
				return;
			} else {
				loginName = userName.getText().toString().trim();
			}
		}
		if (userPass.getText().length() == 0) {
			showToast("请输入登录密码");
		} else {
			loginPass = userPass.getText().toString().trim();
			LoginStart();
		}
	}

	public void onRegisterClick(View v) {
        showActivity(RegisterAct.class);
    }
	 
	/**
	 * Back finishes the screen, and every key is reported as handled, so no key reaches default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

}
