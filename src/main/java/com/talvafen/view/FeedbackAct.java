/*
 * Sends the text of EditText1 as feedback through addSuggestion, closing on success and showing
 * the server message on failure.
 */
package com.talvafen.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvafen.ActivityBase;
import com.talvafen.ProgressDialog;
import com.talvafen.R;

import khk.common.TRequest;
import khk.common.TResponse;

public class FeedbackAct extends ActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);
		((TextView) findViewById(R.id.TitleLable)).setText("意见反馈");

		EditText1 = (EditText) findViewById(R.id.EditText1);
	}

	EditText EditText1;

	public void onComplete(View v) {
		// Needs more than five characters of untrimmed text, so exactly five are rejected and
		// spaces count toward the length.
		if (EditText1.getText().toString().length() > 5) {
			ProgressDialog pDialog = loading("正在提交,请稍候...");

			TRequest treq = new TRequest();
			treq.setCateg("jobAdminSuggestion").setFunc("addSuggestion").setProductId(0).getParams().addByName("FS_SUGG_CONTENT", EditText1.getText().toString());
			KhkAjax khkAjax = new KhkAjax(treq);
			TResponse resp = khkAjax.send();
			// The dialog closes before the result is checked, so it never stays open after a
			// failure.
			unLoading(pDialog);
			if (resp.getCode().equals("0")) {
				showToast("提交成功！");
				finish();
			} else {
				showToast(resp.getMsg());
			}
		} else {
			showToast("您输入的内容过短！");
		}
	}
}
