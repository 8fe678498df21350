/*
 * Logs in by sending a userLogin request through the calling ActivityBase's KhkAjax. On response
 * code "0", it stores the returned passport id and random code on the KhkApplication instance.
 */
package khk.tools;

import android.content.Context;

import com.talvafen.ActivityBase;
import com.talvafen.KhkApplication;

import khk.common.TRequest;
import khk.common.TResponse;

/**
 * 用保存的用户名和密码登录，登录请求完成后才返回；context 为发起登录的 ActivityBase
 */
public class LoginClass {

	private ActivityBase activity;

	public LoginClass(Context context) {
		// The context must be an ActivityBase because the request is built as its inner KhkAjax;
		// any other context throws ClassCastException here.
		activity = (ActivityBase) context;
	}

	/**
	 * @return 登录成功时为true，通行证存入 KhkApplication
	 */
	public boolean Login(String user_name, String user_pass) {
		// Empty credentials fail without sending a request.
		if ("".equals(user_name) || "".equals(user_pass)) {
			return false;
		}
		TRequest treq = new TRequest();
		treq.setCateg("jobCommon").setFunc("userLogin").getParams()
				.addByName("user", user_name)
				.addByName("pass", user_pass);
		TResponse resp = activity.new KhkAjax(treq).send();
		// Any code other than "0" reports failure and leaves the stored passport values unchanged.
		if (!resp.getCode().equals("0")) {
			return false;
		}
		KhkApplication.getInstance().passportId = resp.getAddits().getValueByName("passportId");
		KhkApplication.getInstance().passportRandCode = resp.getAddits().getValueByName("passportRandCode");
		return true;
	}
}
