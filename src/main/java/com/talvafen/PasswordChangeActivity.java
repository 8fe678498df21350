/*
 * Runs a three-step screen that changes the login password (type 1), changes the pay password
 * (type 2) or sets the pay password (type 3), chosen by the "type" extra. init binds the views,
 * shows the first step and sets type. page_one checks the old password with the server, and
 * page_next validates and submits the new one. Each moves on through on_nextLayout only after the
 * response code is "0". Requests use KhkAjax.send(), which hands the response straight back to the
 * caller.
 */
package com.talvafen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvafen.view.EditUserInfoAct;

import khk.common.TInfo;
import khk.common.TRequest;
import khk.common.TResponse;

public class PasswordChangeActivity extends OrderActivityBase {
	private EditText opwd;
	private EditText npwd;
	private EditText rpwd;
	/**
	 * type 1:登录密码修改，2:支付密码修改，3:支付密码设置
	 */
	private int type = 1;
	/**
	 * Holds the raw "type" extra as received.
	 */
	String InType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_change);

		Intent intent = getIntent();
		// Requires the intent to carry extras with a "type" string. A null typeName makes the
		// equals calls in init throw.
		String typeName = intent.getExtras().getString("type");
		this.InType = typeName;
		init(typeName);

	}
	@Override
	protected void onResume() {
		super.onResume();
		KhkApplication app = KhkApplication.getInstance();
		// This runs every time the screen comes to the front, so the redirect repeats until
		// realUserIDCard is non-empty.
		if(app.realUserIDCard.equals("")){
			showToast("请先完善用户信息！");
			showActivity(EditUserInfoAct.class);
			return ;
		}
	
	}
	private void init(String typeName) {
		payOne = findViewById(R.id.password_change_one);
		payTwo = findViewById(R.id.password_change_two);
		payThree = findViewById(R.id.password_change_three);

		payTplOne = (TextView) findViewById(R.id.password_tp1_one);
		payTplTwo = (TextView) findViewById(R.id.password_tp2_two);
		payTplThree = (TextView) findViewById(R.id.password_tp3_three);
		opwd = (EditText) findViewById(R.id.pssword_change_number);
		npwd = (EditText) findViewById(R.id.password_newpwd);
		rpwd = (EditText) findViewById(R.id.password_nextpwd);
		// Only the first step is visible at start. Later steps are shown through on_nextLayout.
		setTitleTpl("1");
		payOne.setVisibility(View.VISIBLE);
		payTwo.setVisibility(View.GONE);
		payThree.setVisibility(View.GONE);

		TextView title = (TextView) findViewById(R.id.TitleLable);
		if (typeName.equals("login")) {
			title.setText("登录密码修改");
			type = 1;
		} else if (typeName.equals("pay")) {
			title.setText("支付密码修改");
			type = 2;
		} else if (typeName.equals("payset")) {
			title.setText("支付密码设置");
			type = 3;
			// For setup, the old-password field is filled with a fixed value and page_one runs at
			// once with a null view. The first step therefore passes without user input whenever
			// the server accepts that value.
			opwd.setText("12345678");
			page_one(null);
		}
	}

	/**
	 * 验证旧密码
	 * 
	 * @param v
	 */
	public void page_one(View v) {
		String oldPwd = this.opwd.getText().toString().trim();
		if (type == 1) {
			TRequest treq = new TRequest();
			treq.setCateg("jobCommon1");
			treq.setFunc("testLoginPwd");
			treq.getParams().addByName("loginPwdOld", oldPwd);
			// send() returns the reply directly, so the step decision waits for it. Any code other
			// than "0" shows the server's message and stays on this step.
			TResponse resp = new KhkAjax(treq).send();
			if (!resp.getCode().equals("0")) {
				showToast(resp.getMsg());
			} else {
				on_nextLayout(v);
			}
		} else if (type == 2||type==3) {
			TRequest treq = new TRequest();
			treq.setCateg("jobCommon1");
			treq.setFunc("testPayPwd");
			treq.getParams().addByName("payPwdOld", oldPwd);
			TResponse resp = new KhkAjax(treq).send();
			if (!resp.getCode().equals("0")) {
				showToast(resp.getMsg());
			} else {
				on_nextLayout(v);
			}
		}
	}

	/**
	 * 提交新密码
	 * 
	 * @param v
	 */
	public void page_next(View v) {
		String oldPwd = this.opwd.getText().toString();
		String newPwd = this.npwd.getText().toString();
		String pwd = this.rpwd.getText().toString();
		// Empty fields are rejected before any type-specific check.
		if ("".equals(newPwd) || "".equals(pwd)) {
			showToast("请输入要修改的登录密码");
			return;
		}
		if (type == 1) {
			// 登录密码必须大于6位或等于6位
			if (newPwd.length() < 6 || pwd.length() < 6) {
				showToast("登录密码不能小于6位");
				return;
			} else {

				if (!newPwd.equals(pwd)) {
					showToast("您输入的密码不一致，请核对");
					return;
				} else {
					TRequest treq = new TRequest();
					treq.setCateg("product");
					treq.setFunc("useChangeLoginPwd");
					// The change goes out as a product request with id 241, together with the
					// customer id from the application and the old and new passwords.
					treq.setProductId(241);
					treq.getParams()
							.addByName("FI_CUSTOMER_ID", KhkApplication.getInstance().customerID)
							.addByName("loginPwdOld", oldPwd)
							.addByName("loginPwdNew", newPwd);
					TResponse resp = new KhkAjax(treq).send();
					if (!resp.getCode().equals("0")) {
						showToast(resp.getMsg());
						return;
					} else {
						on_nextLayout(v);
					}
				}
			}
		} else if (type == 2||type==3) {
			if(newPwd.equals("")||pwd.equals("")){
				showToast("请输入需要修改的支付密码!");
				return;
			}
			if (newPwd.length() < 6 || pwd.length() < 6) {
				showToast("支付密码不能小于6位!");
				return;
			} else {

				if (!newPwd.equals(pwd)) {
					showToast("您输入的密码不一致，请核对");
					return;
				} else {
					TRequest treq = new TRequest();
					treq.setCateg("product");
					treq.setFunc("useChangePayPwd");
					treq.setProductId(241);
					TInfo params = new TInfo();
					params.addByName("FI_CUSTOMER_ID", KhkApplication.getInstance().customerID);
					params.addByName("payPwdOld", oldPwd);
					params.addByName("payPwdNew", newPwd);
					// The three parameters are built in a separate TInfo and then copied into the
					// request's parameters.
					treq.getParams().copyFrom(params);
					TResponse resp = new KhkAjax(treq).send();
					if (!resp.getCode().equals("0")) {
						showToast(resp.getMsg());
						return;
					}
				}
			}
		}
		// The pay path reaches this line only after a successful submit, since every failure
		// returns earlier.
		on_nextLayout(v);
	}

	/**
	 * Button on the final step. It closes the screen.
	 */
	public void login_check_complete(View v) {
		this.finish();
	}

}
