/*
 * Static builders create a centred dialog that ignores touches outside it, using either the
 * OK-only or the OK-and-cancel layout, and store it in a shared static field. The setters look up
 * views in that stored dialog rather than in the instance they are called on, and return it for
 * chaining. Button listeners are kept so that cancel, for example from the back key, runs the
 * cancel listener, or the OK listener when the layout has no cancel button. Each create call
 * replaces the static field, so setter calls act on the most recently created dialog.
 */
package com.talvafen;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialog extends Dialog
{
	private View.OnClickListener ON_CLICK_OK_EVENT = null;
	private View.OnClickListener ON_CLICK_CANCEL_EVENT = null;
	public MessageDialog(Context context, int theme)
	{
		super(context, theme);
	}
	public MessageDialog(Context context)
	{
		super(context);
	}
	// 当前的dialog
	private static MessageDialog messageDialog = null;
	// 创建确定对话框
	public static MessageDialog createDialog(Context context)
	{
		messageDialog = new MessageDialog(context, R.style.CustomProgressDialog);
		messageDialog.setContentView(R.layout.activity_message_dialog);
		messageDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		messageDialog.setCanceledOnTouchOutside(false);
		return messageDialog;
	}
	// 创建带取消按钮的对话框
	public static MessageDialog createDialogCancel(Context context)
	{
		messageDialog = new MessageDialog(context, R.style.CustomProgressDialog);
		messageDialog.setContentView(R.layout.activity_message_dialog_cancel);
		messageDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		messageDialog.setCanceledOnTouchOutside(false);
		return messageDialog;
	}
	// 修改标题
	public MessageDialog setTitile(String strTitle)
	{
		TextView tvMsg = (TextView) messageDialog
				.findViewById(R.id.message_title);
		if (tvMsg != null)
		{
			tvMsg.setText(strTitle);
		}
		return messageDialog;
	}
	// 设置信息
	public MessageDialog setMessage(String strMessage)
	{
		// Looks up id_tv_loadingmsg; a layout without that view leaves the message unchanged.
		TextView tvMsg = (TextView) messageDialog
				.findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null)
		{
			tvMsg.setText(strMessage);
		}
		return messageDialog;
	}
	public MessageDialog setBtnOkOnClickFunc(View.OnClickListener clickFunc)
	{
		Button BTN_OK = (Button) messageDialog
				.findViewById(R.id.message_btn_ok);
		// When the layout has no OK button the listener is neither stored nor attached, so cancel
		// cannot fall back to it.
		if (BTN_OK == null)
		{
			return messageDialog;
		}
		else
		{
			ON_CLICK_OK_EVENT = clickFunc;
			BTN_OK.setOnClickListener(ON_CLICK_OK_EVENT);
		}
		return messageDialog;
	}
	public MessageDialog setBtnCancelOnClickFunc(
			final View.OnClickListener clickFunc)
	{
		Button BTN_CANCEL = (Button) messageDialog
				.findViewById(R.id.message_btn_cancel);
		if (BTN_CANCEL == null)
		{
			return messageDialog;
		}
		else
		{
			ON_CLICK_CANCEL_EVENT = clickFunc;
			BTN_CANCEL.setOnClickListener(ON_CLICK_CANCEL_EVENT);
		}
		return messageDialog;
	}
	/**
	 * Does not call super.cancel, so the dialog closes only if the chosen listener dismisses it.
	 */
	@Override
	public void cancel()
	{
		Button button = (Button) messageDialog
				.findViewById(R.id.message_btn_cancel);
		if (button != null)
		{
			ON_CLICK_CANCEL_EVENT.onClick(button);
		}
		else
		{
			button = (Button) messageDialog.findViewById(R.id.message_btn_ok);
			if (button != null)
			{
				ON_CLICK_OK_EVENT.onClick(button);
			}
		}
	}
}
