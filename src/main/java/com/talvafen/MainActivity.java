/*
 * Splash screen that checks the display is at least 320 by 480, shows the installed version, reads
 * the server base address from the raw config properties and then starts two worker threads. The
 * img thread reads an image listing from the server, loads the named bitmap from local storage or
 * downloads and stores it, then posts to imgHandler, which shows it with an animation. The update
 * thread compares the server version text with the installed one, may offer an update through a
 * blocking MessageBox, then posts to updateHandler. After three seconds that handler either logs
 * in with stored credentials and opens Index, or opens Login for a result that onActivityResult
 * handles.
 */
package com.talvafen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import khk.common.TInfo;
import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.ConfigService;
import khk.tools.HttpConfig;
import khk.tools.TDataCrmOrder;
import khk.tools.UpdateService;

public class MainActivity extends ActivityBase
{
	private Properties properties = new Properties();
	/**
	 * Prefix to which file names such as ver.txt are appended directly, so the configured value
	 * must already end where a file name can follow; it is null when the properties lack
	 * server_ip.
	 */
	private String serverIp = "";
	private Handler imgHandler;
	private Handler updateHandler;
	/**
	 * Written by the img thread and read by imgHandler on the main thread after the message is
	 * sent; it stays null when no image name was resolved.
	 */
	private Bitmap map;
	/**
	 * Installed versionName as a number, so "2.5" gives 2.5, while "2.5.1" fails parsing and falls
	 * back to 1.0.
	 */
	private double verName;
	private ConfigService configService;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 添加Crm本地方法处理对象
		TDataCrmOrder dataOrder = new TDataCrmOrder(this);
		this.configService = new ConfigService(this);
		KhkApplication.getInstance().addCrmClass("TDataCrmOrder", dataOrder);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		try
		{
			verName = Double.parseDouble(this.getPackageManager()
					.getPackageInfo("com.talvafen", 0).versionName);
		}
		catch (Exception e)
		{
			verName = 1.0;
		}
		// 获取屏幕高度和宽度
		Display display = this.getWindowManager().getDefaultDisplay();
		// A display under 320 wide or 480 high in either dimension gets a toast with its size, and
		// the activity finishes without loading config or starting either thread.
		if (display.getWidth() < 320 || display.getHeight() < 480)
		{
			Toast.makeText(
					this,
					"\u7035\u901b\ufffd\ufffd\u74a7\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6748\u3127\ufffd\ufffd\u6d93\ufffd "
							+ display.getWidth() + " * "
							+ display.getHeight()
							+ " \ufffd\ufffd\ufffd\ufffd\ufffd\u54c4\ufffd\ufffd\ufffd\ufffd\ufffd",
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
		else
		{
			TextView txt = (TextView) this.findViewById(R.id.main_ver);
			txt.setText("V " + verName);
			InputStream inStream = this.getResources().openRawResource(
					R.raw.config);
			try
			{
				// If loading fails, the error is only logged and the properties stay empty, so
				// serverIp below becomes null.
				properties.load(inStream);
				inStream.close();
			}
			catch (IOException e)
			{
				Log.e("MainActivity",
						"\u7487\u8bf2\ufffd\ufffd\ufffd\ufffd\ufffd\u7f03\ufffd\ufffd\ufffd\ufffd\u6d60\u8dfa\ufffd\u6d2a\ufffd\ufffd");
			}
			serverIp = properties.getProperty("server_ip");
			// A no-argument Handler binds to the looper of the thread that creates it, here the
			// main thread, so handleMessage may touch views.
			this.imgHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					ImageView mImg = (ImageView) MainActivity.this
							.findViewById(R.id.s_center_img);
					mImg.setImageBitmap(map);
					// 载入动画
					Animation mAnimation = AnimationUtils.loadAnimation(
							MainActivity.this, R.drawable.imgshow);
					mImg.startAnimation(mAnimation);
				}
			};
			this.getThread(new img()).start();
			this.updateHandler = new Handler()
			{
				// 延时后自动登录或跳转到登录界面
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							String user_name = MainActivity.this.configService.get("user_name");
							String user_pass = MainActivity.this.configService.get("user_pass");
							// Missing credentials open Login with request code 1; the return skips
							// finish so this screen stays until onActivityResult closes it.
							if("".equals(user_pass) || "".equals(user_name)){
								Intent i = new Intent();
								i.setClass(MainActivity.this, Login.class);
								// 跳转
								startActivityForResult(i, 1);
								return;
							}else{
								ProgressDialog loading = MainActivity.this.loading("正在初始化...");
								TRequest treq = new TRequest();
								treq.setCateg("jobCommon");
								treq.setFunc("userLogin");
								TInfo params = new TInfo();
								params.addByName("user", user_name);
								params.addByName("pass", user_pass);
								treq.getParams().copyFrom(params);
								TResponse resp = new KhkAjax(treq).send();
								// A code of "0" is the only success case; the passport values are
								// then kept on the application singleton for later requests.
								if (resp.getCode().equals("0")) {
									MainActivity.this.unLoading(loading);
									String passportId = resp.getAddits().getValueByName("passportId");
									String passportRandCode = resp.getAddits().getValueByName("passportRandCode");
									KhkApplication.getInstance().passportId = passportId;
									KhkApplication.getInstance().passportRandCode = passportRandCode;
									MainActivity.this.unLoading(loading);
									MainActivity.this.showActivity(Index.class);
								}
								else {
									// On a failed login the server message is shown and Login
									// opens with request code 1, returning so that
									// onActivityResult, not this method, finishes the screen.
									MainActivity.this.unLoading(loading);
									MainActivity.this.showToast(resp.getMsg());
									startActivityForResult(new Intent(MainActivity.this, Login.class), 1);
									return;
								}
							}
							// Reached only after a successful automatic login, closing the splash
							// once Index has been started.
							MainActivity.this.finish();
						}
					}, 3000);
				}
			};
			this.getThread(new update()).start();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the Login screen; RESULT_OK opens Index, and any other result just
		// closes this screen.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			this.showActivity(Index.class);
		}
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
		}
		// Returning true consumes every key, not only back.
		return true;
	}

	public class update implements Runnable
	{
		@Override
		public void run()
		{
			// MessageBox.show creates a Handler and runs Looper.loop on the calling thread, which
			// needs this thread to have a looper.
			Looper.prepare();
			String ver = HttpConfig.getHttpText(serverIp + "ver.txt");
			String desc = HttpConfig.getHttpText(serverIp + "desc.txt");
			// Empty version text counts as 1.0, so against an installed 1.0 no update is offered;
			// with server "1.3" and installed 1.2 the dialog is shown.
			if (ver.equals(""))
			{
				ver = "1.0";
			}
			double newVer = Double.parseDouble(ver);
			if (newVer > verName)
			{
				MessageBox box = new MessageBox(MainActivity.this,
						R.style.CustomProgressDialog,
						R.layout.activity_message_dialog_cancel);
				// Blocks this worker thread until a button or back key ends the dialog, then
				// returns BTN_OK or BTN_CANCEL.
				int msg = box.show("正在初始化", desc);
				if (msg == MessageBox.BTN_OK)
				{
					Intent ii = new Intent(MainActivity.this,
							UpdateService.class);
					ii.putExtra("url", serverIp + "KhkAndroid.apk");
					startService(ii);
				}
			}
			// Sent whatever the update outcome, so the login step always follows the version
			// check.
			Message msg = updateHandler.obtainMessage();
			updateHandler.sendMessage(msg);
		}
	}

	public class img implements Runnable
	{
		@Override
		public void run()
		{
			Looper.prepare();
			String json = HttpConfig.getHttpText(serverIp + "image.txt");
			if (json != null && !json.equals(""))
			{
				// The listing has the form "new|old", so "b.png|a.png" names b.png to show and
				// a.png to delete; without a bar the old name is empty.
				String[] temp = json.split("\\|");
				String newImgName = temp[0];
				String oldImgName = temp.length > 1 ? temp[1] : "";
				if (isPlainFileName(newImgName))
				{
					// A locally stored copy is reused; otherwise the image is downloaded, the old
					// file is deleted and the new one saved under its name.
					if (HttpConfig.existsBitMap(MainActivity.this,
							newImgName))
					{
						map = HttpConfig.getBitmap(MainActivity.this,
								newImgName);
					}
					else
					{
						map = HttpConfig.getHttpBitmap(serverIp
								+ newImgName);
						if (isPlainFileName(oldImgName))
						{
							HttpConfig.deleteBitmap(MainActivity.this,
									oldImgName);
						}
						HttpConfig.saveBitmap(MainActivity.this,
								newImgName, map);
					}
				}
			}
			// Sent even when no image was found, so the handler then shows a null bitmap.
			Message msg = imgHandler.obtainMessage();
			imgHandler.sendMessage(msg);
		}

		private boolean isPlainFileName(String name)
		{
			// Accepts only a bare name: "img.png" passes, while "", ".", "..", "a/b.png" and
			// "a\b.png" are rejected.
			return name != null && name.length() > 0
					&& !name.equals(".") && !name.equals("..")
					&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
					&& new File(name).getName().equals(name);
		}
	}
}
