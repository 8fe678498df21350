/*
 * Builds a centred loading dialog in the custom style whose message is set through setMessage;
 * touching outside it does not close it.
 */
package com.talvafen;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class ProgressDialog extends Dialog
{
	public ProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}
	public static ProgressDialog createDialog(Context context)
	{
		ProgressDialog progressDialog = new ProgressDialog(context, R.style.CustomProgressDialog);
		// The content must be set before setMessage, which looks up its text view inside this
		// layout.
		progressDialog.setContentView(R.layout.activity_progress_dialog);
		progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}
	// 设置信息
	public ProgressDialog setMessage(String strMessage)
	{
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(strMessage);
		// Returns this so creation and setting the message can be chained.
		return this;
	}
}
