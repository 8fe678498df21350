/*
 * Tops up the account balance from a bound bank card or through UnionPay. onCreate either loads
 * the bound cards with queryBank or, when passportId is "0", opens Login with request code 1.
 * onActivityResult reruns queryBank after login, applies a card picked through onBankSelect
 * (request code 2), and reports any returned pay_result. onSubmit checks the pay password through
 * payPassTest, then the amount, then branches on selectBankType: "99" fetches a UnionPay
 * transaction number and starts the payment plugin, and any other type asks the server to recharge
 * directly.
 */
package com.talvafen.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvafen.ActivityBase;
import com.talvafen.KhkApplication;
import com.talvafen.Login;
import com.talvafen.ProgressDialog;
import com.talvafen.R;
import com.unionpay.UPPayAssistEx;

import java.util.List;

import khk.common.TList;
import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.DataListTool;

// 账户充值

public class payAct extends ActivityBase {
	/**
	 * Bank type of the card to pay with, set by queryBank or the bank picker; null means none has
	 * been chosen, and "99" selects the UnionPay path.
	 */
	String selectBankType;
	EditText et_CZJE;
	EditText et_zfmm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		((TextView) findViewById(R.id.TitleLable)).setText("账户充值");
		et_CZJE = (EditText) findViewById(R.id.et_CZJE);
		et_zfmm = (EditText) findViewById(R.id.et_zfmm);

		if (!KhkApplication.getInstance().passportId.equals("0"))
			queryBank();
		else {
			showToast("需要登录才能使用此功能！");
			startActivityForResult(new Intent(this, Login.class), 1);
		}
	}

	void queryBank() {

		ProgressDialog pDialog = loading("正在查询,请稍候...");
		TRequest treq = new TRequest();
		treq.setCateg("jobCommon1").setFunc("getBindBankList")
				.setProductId(0L);
		TResponse resp = new KhkAjax(treq).send();
		unLoading(pDialog);

		if (resp.getCode().equals("0")) {
			List<TList> dataList = resp.getData();
			boolean isExitis = false;
			// The first row whose column 3 is a known bank type is taken and the loop stops;
			// column 5 is shown by its last five characters, so "1234567890" shows "67890".
			for (TList t : dataList) {
				if (new DataListTool(this).isBank(t.getVValue(3))) {
					isExitis = true;
					selectBankType = t.getVValue(3);
					ImageView imgView = (ImageView) findViewById(R.id.img_BankLogo);
					int id = new DataListTool(this).getBankLogo(selectBankType);
					imgView.setBackgroundResource(id);
					if (t.getVValue(5).length() > 5) {
						((TextView) findViewById(R.id.tv_BankNum)).setText(t
								.getVValue(5).substring(
										t.getVValue(5).length() - 5,
										t.getVValue(5).length()));
					} else {
						((TextView) findViewById(R.id.tv_BankNum)).setText(t
								.getVValue(5));
					}
					break;
				}
			}
			// With no recognized card the type falls back to "99", so onSubmit takes the UnionPay
			// path.
			if (!isExitis) {
				selectBankType = "99";
				ImageView imgView = (ImageView) findViewById(R.id.img_BankLogo);
				imgView.setBackgroundResource(R.drawable.bank_unipay);
				((TextView) findViewById(R.id.tv_BankNum)).setText("");
				showToast("请先添加绑定您的银行卡");

			}
		} else {
			showToast(resp.getMsg());
		}
	}

	public void onBankSelect(View view) {
		Intent intent = new Intent(payAct.this, BankListAct.class);
		intent.putExtra("Type", 2);
		startActivityForResult(intent, 2);
	}

	public void onSubmit(View view) {
		// The server checks the pay password before the amount and bank type are looked at, so a
		// wrong password is reported even when the amount is empty.
		if (payPassTest()) {
			if (et_CZJE.getText().toString().length() < 1) {
				showToast("请输入充值金额");
			} else if (selectBankType == null) {
				showToast("请选择付款方式");
			} else {
				ProgressDialog pDialog = loading("正在查询,请稍候...");
				if (selectBankType.equals("99")) {// 类型为银联无卡支付类型
					TRequest treq = new TRequest();
					treq.setCateg("jobProductBankUnion")
							.setFunc("usePreparePayFor").getParams()
							.addByName("money", et_CZJE.getText().toString());

					TResponse resp = new KhkAjax(treq).send();
					unLoading(pDialog);

					if (!resp.getCode().equals("0")) {
						showToast(resp.getMsg());
					} else {

						String codeNum = resp.getAddits().getValueByName("tn");

						// A result of -1 means the UnionPay plugin is missing, and its installer
						// is started; the payment outcome is read back in onActivityResult under
						// pay_result.
						int result = UPPayAssistEx.startPay(this, null, null,
								codeNum, "00");
						if (result == -1) {
							Toast.makeText(getApplicationContext(),
									"银联控件不存在，启动安装！", Toast.LENGTH_LONG).show();
							UPPayAssistEx.installUPPayPlugin(this);
						}
					}
				} else {
					TRequest treq = new TRequest();
					treq.setCateg("jobProductBankBoc")
							.setFunc("buyRechargeCombin").getParams()
							.addByName("bankType", selectBankType)
							.addByName("money", et_CZJE.getText().toString());
					TResponse resp = new KhkAjax(treq).send();
					unLoading(pDialog);

					if (!resp.getCode().equals("0")) {
						showToast(resp.getMsg());
					} else {
						showToast("充值成功");
						KhkApplication.getInstance().realUserCName = "";
						finish();
					}
				}
			}
		}
	}

	public boolean payPassTest() {
		boolean isok = true;
		// An empty password fails without a request; otherwise any server code other than "0"
		// shows its message and returns false.
		if (isok == true && et_zfmm.getText().toString().trim().length() == 0) {
			isok = false;
			showToast("请输入支付密码");
		}

		if (isok == true) {
			TRequest treq = new TRequest();
			treq.setCateg("jobCommon1").setFunc("payPassCheck").getParams()
					.addByName("payPass", et_zfmm.getText().toString().trim());
			TResponse resp = new KhkAjax(treq).send();
			if (!resp.getCode().equals("0")) {
				isok = false;
				showToast(resp.getMsg());
			}
		}
		return isok;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Code 1 returns from Login; code 2 returns from the bank picker, whose bankType and
			// bankNum extras are shown the same way as a card in queryBank.
			if (requestCode == 1) {
				queryBank();
			} else if (requestCode == 2) {
				selectBankType = data.getStringExtra("bankType");
				String bankNum = data.getStringExtra("bankNum");
				ImageView imgView = (ImageView) findViewById(R.id.img_BankLogo);
				int id = new DataListTool(this).getBankLogo(selectBankType);
				imgView.setBackgroundResource(id);
				if (bankNum.length() > 5) {
					((TextView) findViewById(R.id.tv_BankNum)).setText(bankNum
							.substring(bankNum.length() - 5, bankNum.length()));
				} else {
					((TextView) findViewById(R.id.tv_BankNum))
							.setText(bankNum);
				}
			}
		}
		// Any returned intent, whatever its request code, is checked for a pay_result extra; the
		// screen closes only on "success", and a missing extras bundle is swallowed by the catch.
		if (data != null) {
			try {
				String payResult = data.getExtras().getString("pay_result");
				if (payResult != null) {
					showToast(payResult);
					if (payResult.equals("success"))
						finish();
				}

			} catch (Exception e) {
			}

		}
	}
}
