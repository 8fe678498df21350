/*
 * Validates the name and identity number and saves them through editCustomerData. It then copies
 * the trimmed values into KhkApplication and closes. AddBankAct reads those application fields to
 * decide whether to prefill its form or ask for them.
 */
package com.talvafen.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvafen.ActivityBase;
import com.talvafen.KhkApplication;
import com.talvafen.ProgressDialog;
import com.talvafen.R;

import org.json.JSONObject;

import khk.common.TRequest;
import khk.common.TResponse;

public class EditUserInfoAct extends ActivityBase {
	EditText et_XM, et_SFZH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edituserinfo);
		((TextView) findViewById(R.id.TitleLable)).setText("信息编辑");

		et_XM = (EditText) findViewById(R.id.et_XM);
		et_SFZH = (EditText) findViewById(R.id.et_SFZH);
	}

	public void onSubmit(View v) {
		// Trimmed et_SFZH must be exactly 15 or 18 characters; et_XM only needs to be non-empty
		// after trimming.
		if (et_SFZH.getText().toString().trim().length() != 15 && et_SFZH.getText().toString().trim().length() != 18) {
			showToast("请填写正确的身份证号！");
		} else if (et_XM.getText().toString().trim().equals("")) {
			showToast("请填写正确的姓名！");
		} else {

			ProgressDialog pDialog = loading("正在查询,请稍候...");

			// JSONObject.quote escapes quotes and backslashes in the entered text.
			String data = "{\"passport_idcard\":"
					+ JSONObject.quote(et_SFZH.getText().toString().trim())
					+ ",\"personal_name\":"
					+ JSONObject.quote(et_XM.getText().toString().trim()) + "}";

			TRequest edittreq = new TRequest();
			edittreq.setCateg("jobCommon1").setFunc("editCustomerData")
					.getParams()
					.addByName("FI_CUSTOMER_ID", KhkApplication.getInstance().customerID)
					.addByName("data", data);
			KhkAjax edittreqAjax = new KhkAjax(edittreq);
			TResponse edotresp = edittreqAjax.send();
			unLoading(pDialog);
			if (edotresp.getCode().equals("0")) {

				// Stored only after the server returns code "0"; no result code is set before
				// finish.
				KhkApplication.getInstance().realUserIDCard = et_SFZH.getText().toString().trim();
				KhkApplication.getInstance().realUserTureName = et_XM.getText().toString().trim();
				finish();
			} else {
				showToast(edotresp.getMsg());
			}
		}
	}
}
