/*
 * Shows the about screen with the installed version, offers dial and browser shortcuts, and checks
 * for an update on start. onCreate loads server_ip from the raw config properties and then calls
 * check. check runs the update runnable on a thread registered through getThread. That thread
 * fetches ver.txt and desc.txt under the server prefix, may show a blocking prompt and start
 * UpdateService, and finally reports through updateHandler so the status text is set on the UI
 * thread.
 */
package com.talvafen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import khk.tools.HttpConfig;
import khk.tools.UpdateService;

public class AboutActivity extends ActivityBase {

	private Handler updateHandler;
	private Properties properties = new Properties();
	/**
	 * Used as a plain string prefix before file names, so the configured value has to end in a
	 * path separator; it becomes null when the key is missing.
	 */
	private String serverIp = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) this.findViewById(R.id.TitleLable)).setText("关于");
		((TextView) this.findViewById(R.id.about_center_ver)).setText("V "
				+ verName);
		InputStream inputStream = this.getResources().openRawResource(
				R.raw.config);
		try {
			properties.load(inputStream);
			inputStream.close();
		} catch (IOException e) {
			Log.e("MainActivity", "读取配置文件出错");
		}
		serverIp = properties.getProperty("server_ip");
		check();
	}

	public void callPhone(View v) {
		Intent in = new Intent();
		in.setAction(Intent.ACTION_DIAL);
		in.setData(Uri.parse("tel:055501234567"));
		startActivity(in);
	}

	public void callInternet(View v) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse("http://www.company.example");
		intent.setData(content_url);
		startActivity(intent);
	}

	public void check() {
		final TextView text = (TextView) this
				.findViewById(R.id.about_center_ver_text);
		text.setText("正在检查是否有可用更新");
		// Built on the UI thread, so messages sent from the worker run handleMessage there; what 1
		// means a newer version was found, and any other value means the app is current.
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				text.setText(msg.what == 1 ? "检测到有新版" : "当前为最新版本");
			}
		};
		Thread th = getThread(new update());
		th.start();
	}

	public class update implements Runnable {

		@Override
		public void run() {
			try {
				// Gives this worker thread a looper, since a MessageBox and a toast are created
				// from it below.
				Looper.prepare();
				String ver = HttpConfig.getHttpText(serverIp+"ver.txt");
				String desc = HttpConfig.getHttpText(serverIp+"desc.txt");
				// An empty version reply falls back to 1.0. For example, with verName 1.2 and a
				// reply of 1.3, newVer 1.3 exceeds it, so the prompt appears and the status
				// message carries 1.
				if (ver.equals("")) {
					ver = "1.0";
				}
				// Non-numeric text throws here; the catch only logs it and sends no status
				// message, so the checking text stays on screen.
				double newVer = Double.parseDouble(ver);
				if (newVer > verName) {

					MessageBox msgbox = new MessageBox(AboutActivity.this,
							R.style.CustomProgressDialog,
							R.layout.activity_message_dialog_cancel);
					int msg = msgbox.show("检测到有新版", desc);
					if (msg == MessageBox.BTN_OK) {
						showVibrator(30);
						startSMSVoice();
						showToast("新版本正在下载中，请下拉通知栏查看。");
						Intent updateIntent = new Intent(AboutActivity.this,
								UpdateService.class);
						updateIntent.putExtra("url", serverIp+"KhkAndroid.apk");
						startService(updateIntent);
					}

				}
				Message msg = updateHandler.obtainMessage(newVer > verName ? 1 : 0);
				updateHandler.sendMessage(msg);
			} catch (Exception e) {
				Log.e("获得版本号", e.getMessage());
			}
		}
	}

}
