/*
 * Sends a bill entry built from the spinner choice, et_JFHM and et_BZ, returning RESULT_OK and
 * closing on success or showing the server message.
 */
package com.talvafen.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvafen.ActivityBase;
import com.talvafen.ProgressDialog;
import com.talvafen.R;

import khk.common.TRequest;
import khk.common.TResponse;

public class AddBillAct extends ActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmybill);
		((TextView) findViewById(R.id.TitleLable)).setText("添加常用缴费号");

		et_JFHM = (EditText) findViewById(R.id.et_JFHM);
		et_BZ = (EditText) findViewById(R.id.et_BZ);
		sp_jfType = (Spinner) findViewById(R.id.sp_jfType);
	}

	EditText et_BZ, et_JFHM;
	Spinner sp_jfType;

	public void onSubmit(View v) {
		// Only the length is checked: four or fewer characters are rejected.
		if (et_JFHM.getText().toString().length() < 5) {
			showToast("请输入正确的缴费号码");
		} else {
			ProgressDialog pDialog = loading("正在提交,请稍候...");

			TRequest treq = new TRequest();
			// jflx is the spinner position plus one, so the first entry, at position 0, is sent as
			// "1".
			treq.setCateg("jobCommon1").setFunc("addBillList").setProductId(0)
					.getParams()
					.addByName("jflx",
							String.valueOf(sp_jfType.getSelectedItemPosition() + 1))
					.addByName("jfhm", et_JFHM.getText().toString())
					.addByName("desc", et_BZ.getText().toString());
			KhkAjax khkAjax = new KhkAjax(treq);
			TResponse resp = khkAjax.send();
			unLoading(pDialog);
			if (resp.getCode().equals("0")) {
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(resp.getMsg());
			}
		}
	}
}
