package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

/**
 * Stand-in for the UnionPay payment SDK entry point (a billing service that can't be had here).
 * startPay opens the stand-in PayActivity, which reports "fail": nothing is ever paid, unless a
 * test has called setPayResult itself.
 */
public class UPPayAssistEx {

	private static String payResult = "fail";

	/** For tests only: the pay_result that PayActivity reports from now on. */
	public static void setPayResult(String result) {
		payResult = result;
	}

	public static String payResult() {
		return payResult;
	}

	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		((Activity) context).startActivityForResult(new Intent(context, PayActivity.class).putExtra("tn", tn), 10);
		return 0;
	}

	/** There is no plug-in to install: always false. */
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
