/*
 * Modal dialog whose show call blocks the calling thread until a button is pressed and then
 * returns which one. show fills the title and content, installs a handler whose handleMessage
 * throws, shows the dialog and runs Looper.loop. A button click or the back key calls endDialog,
 * which dismisses the dialog, records the result and posts a message, so the throw ends the loop
 * and show returns. endDialog relies on the handler that show creates, so show must run first.
 */
package com.talvafen;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MessageBox extends Dialog
{
	public static int BTN_OK = 1;
	public static int BTN_CANCEL = 2;
	/**
	 * Stays 0 unless endDialog records a button.
	 */
	private int dialogResult = 0;
	private View.OnClickListener ON_CLICK_OK_EVENT = null;
	private View.OnClickListener ON_CLICK_CANCEL_EVENT = null;
	/**
	 * Bound to the looper of the thread that calls show, so endDialog's message is handled inside
	 * that thread's loop.
	 */
	private Handler mHandler;
	public MessageBox(Context context, int resultTheme, int resultLayOut)
	{
		super(context, resultTheme);
		this.setContentView(resultLayOut);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.setCanceledOnTouchOutside(false);
		View buttonOk = this.findViewById(R.id.message_btn_ok);
		this.ON_CLICK_OK_EVENT = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				endDialog(MessageBox.BTN_OK);
			}
		};
		this.ON_CLICK_CANCEL_EVENT = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				endDialog(MessageBox.BTN_CANCEL);
			}
		};
		if (buttonOk != null)
		{
			buttonOk.setOnClickListener(this.ON_CLICK_OK_EVENT);
		}
		View buttonCancel = this.findViewById(R.id.message_btn_cancel);
		if (buttonCancel != null)
		{
			buttonCancel.setOnClickListener(this.ON_CLICK_CANCEL_EVENT);
		}
	}
	public void endDialog(int p_iDailogResult)
	{
		this.dismiss();
		// Stored before the message is sent, so the value is set by the time show returns.
		dialogResult = p_iDailogResult;
		Message m = mHandler.obtainMessage();
		mHandler.sendMessage(m);
	}
	public int show(String Title, String Msg)
	{
		TextView titleInfo = (TextView) this.findViewById(R.id.message_title);
		titleInfo.setText(Title);
		TextView msgInfo = (TextView) this.findViewById(R.id.message_content);
		msgInfo.setText(Msg);
		// 按钮点击后抛出异常以退出下面的消息循环
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message mesg)
			{
				// Throwing is the only exit from Looper.loop here; show catches it.
				throw new RuntimeException();
			}
		};
		super.show();
		try
		{
			Looper.getMainLooper();
			Looper.loop();
		}
		catch (RuntimeException e2)
		{
		}
		return dialogResult;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		// Back acts as cancel when the layout has a cancel button, else as OK; any other key, or
		// no button, falls to the default handling.
		if (this.isShowing() && keyCode == KeyEvent.KEYCODE_BACK)
		{
			Button button = (Button) this.findViewById(R.id.message_btn_cancel);
			if (button != null)
			{
				ON_CLICK_CANCEL_EVENT.onClick(button);
				flag = true;
			}
			else
			{
				button = (Button) this.findViewById(R.id.message_btn_ok);
				if (button != null)
				{
					ON_CLICK_OK_EVENT.onClick(button);
					flag = true;
				}
			}
		}
		if (flag == false)
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
