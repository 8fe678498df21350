/*
 * Shared base for the app's screens. onCreate registers the activity with the application object,
 * fixes portrait orientation, reads the installed version as a number, and starts a ThreadSleep
 * that is given the handler, 500 and 999; the handler calls onViewShow when it receives state 999.
 * The class also offers a menu-key popup and helpers for navigation, toasts, vibration, dialogs
 * and loading screens. It runs a TRequest off the UI thread in two ways: Asyn posts the raw reply
 * to an AsynHandler, while KhkAjax blocks its caller in a nested looper until the reply arrives.
 * finish interrupts every thread registered through getThread or addThread.
 */
package com.talvafen;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import talvafen.net.ThreadSleep;

import khk.common.KhkClient;
import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.ConfigService;

public class ActivityBase extends Activity {

	/**
	 * Threads tracked so that finish can interrupt them; entries are never removed, so the list
	 * grows with each tracked thread for the life of the activity.
	 */
	public List<Thread> threadList = new ArrayList<Thread>();

	private ConfigService configService;
	public PopupWindow popupWindow;
	/**
	 * Installed version name parsed as a double, or 1.0 when the lookup or the parse fails; a name
	 * such as 1.2.3 does not parse and so becomes 1.0.
	 */
	public double verName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KhkApplication.getInstance().addActivity(this);
		this.configService = new ConfigService(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 禁止自动弹出软键盘的窗口
		try{
			verName = Double.parseDouble(getPackageManager().getPackageInfo("com.talvafen", 0).versionName);
		}catch(Exception e){
			verName = 1.0;
		}
		ThreadSleep slee = new ThreadSleep(handler,500,999);
		slee.start();
	}
	
	public void mainMenuClick(View view){
		// Blanks the stored user_pass and saves it before exiting all registered activities.
		configService.set("user_pass", "");
		configService.save();
		KhkApplication.getInstance().exit();
	}

	public void back_onclick(View view) {
		backOver();
		this.finish();
	}
	
	/**
	 * Hook for subclasses; it runs on the title back button and on the back key when no popup is
	 * open, and it is empty here.
	 */
	protected void backOver(){
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu toggles the popup: a showing popup is dismissed and dropped, otherwise a fresh one
		// is inflated and shown at the bottom.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				View layout = getLayoutInflater().inflate(R.layout.main_menu,
						null);
				popupWindow = new PopupWindow(layout,
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				popupWindow.setOutsideTouchable(false);
				popupWindow.setFocusable(true);
				popupWindow.setAnimationStyle(R.style.SlidePopupWindow); // 加载动画
				popupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open popup and is consumed; only when no popup is showing does
			// backOver run and default back handling proceed.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
				return true;
			} else {
				this.backOver();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity closes the popup but is still passed on.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KhkApplication.getInstance().removeActivity(this);
	}

	public void showActivity(Class<?> cls) {
		Intent it = new Intent();
		it.setClass(this, cls);
		startActivity(it);
	}

	public void showActivity(Class<?> cls, Bundle bundle) {
		Intent it = new Intent();
		it.setClass(this, cls);
		it.putExtras(bundle);
		startActivity(it);
	}

	public void showActivityResult(Class<?> cls) {
		Intent it = new Intent();
		it.setClass(this, cls);
		// Both result variants use request code 0, so onActivityResult cannot tell them apart by
		// code.
		startActivityForResult(it, 0);
	}

	public void showActivityResult(Class<?> cls, Bundle bundle) {
		Intent it = new Intent();
		it.setClass(this, cls);
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showVibrator(int milliseconds) {
		Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
	
	public MessageDialog showMessage(String title,String msg) {
		MessageDialog messageDialog = MessageDialog.createDialog(this);
		messageDialog.setTitile(title).setMessage(msg);
		messageDialog.show();
		return messageDialog;
	}

	public MessageDialog showMessageByCancel(String title,String msg) {
		MessageDialog messageDialog = MessageDialog.createDialogCancel(this);
		messageDialog.setTitile(title).setMessage(msg);
		messageDialog.show();
		return messageDialog;
	}

	public int showMessageBlock(String title,String msg){
		MessageBox msgbox =new MessageBox(this,R.style.CustomProgressDialog,R.layout.activity_message_dialog);
		return msgbox.show(title, msg);
	}
	
	public int showMessageBlockCancel(String title,String msg){
		MessageBox msgbox =new MessageBox(this,R.style.CustomProgressDialog,R.layout.activity_message_dialog_cancel);
		return msgbox.show(title, msg);
	}
	
	public ProgressDialog loading(String msg) {
		ProgressDialog progressDialog = ProgressDialog.createDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.show();
		return progressDialog;
	}

	public void unLoading(ProgressDialog proDialog) {
		proDialog.dismiss();
	}
	
	public void setContentLoading(String msg){
		
		// Replaces the whole content with the order query layout and then overlays a full-size
		// loading page; the image's background must be an AnimationDrawable or the cast below
		// fails.
		LinearLayout thisLayout  = (LinearLayout)this.getLayoutInflater().inflate(R.layout.activity_order_query, null);
		this.setContentView(thisLayout);
		
		LinearLayout loadPageLayout = (LinearLayout)this.getLayoutInflater().inflate(R.layout.loading_page, null);
		ImageView loadImageView = (ImageView)loadPageLayout.findViewById(R.id.order_loadingImageView);
		TextView loadTextView = (TextView)loadPageLayout.findViewById(R.id.id_order_loadingmsg);
		loadTextView.setText(msg);

		AnimationDrawable animationDrawable = (AnimationDrawable) loadImageView.getBackground();
		
		LayoutParams loadStyle=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		thisLayout.addView(loadPageLayout,loadStyle);
		  
		animationDrawable.start();
		
	}
	
	//播放声音
	public void startSMSVoice(){
		// Plays the default notification sound once; the player releases itself on completion, or
		// at once when setup fails.
		MediaPlayer mp = new MediaPlayer();
        mp.reset();
        try {
            mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mp.prepare();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        } catch (Exception ex) {  
            mp.release();
            System.out.println("短信声播放失败");  
        }
	}
	
	public void setContentMsg(String msg){
		LinearLayout llayouy = new LinearLayout(this);
		TextView text =new TextView(this);
		text.setText(msg);
		LayoutParams style=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llayouy.setOrientation(LinearLayout.VERTICAL);
		llayouy.setGravity(Gravity.CENTER);
		llayouy.addView(text);
		this.setContentView(llayouy,style);
	}
	
	public Thread getThread(Runnable runnable) {
		Thread t = new Thread(runnable);
		// Registers the thread without starting it; the caller starts it, and finish will
		// interrupt it.
		threadList.add(t);
		return t;
	}
	
	public void addThread(Thread tt){
		// A thread already tracked is skipped, so it is not listed twice.
		if(!threadList.contains(tt))
			threadList.add(tt);
	}
	
	@Override
	public void finish() {
		for (Thread t : threadList) {
			// isInterrupted only tests the flag, so finished threads are visited as well;
			// interrupt affects only code that checks the flag or is blocked in an interruptible
			// call.
			if (!t.isInterrupted()) {
				Log.e("销毁线程:", t.getId() + "");
				t.interrupt();
			}
		}
		super.finish();
	}
	
	/**
	 * Base for handlers that receive Asyn messages: it rebuilds a TResponse from the response
	 * string in the message data and passes it to result.
	 */
	public abstract class AsynHandler extends Handler {
		public abstract void result(TResponse res) throws Exception;

		@Override
		public void handleMessage(Message msg) {
			TResponse rs = new TResponse();
			try {
				super.handleMessage(msg);
				rs = rs.copyFrom(msg.getData().getString("response"));
			} catch (RuntimeException e) {
				rs = new TResponse();
				rs.setCode("-1");
				rs.setMsg("网络错误，请稍后重试。" + e.getMessage());
			}
			try {
				this.result(rs);
			} catch (Exception e) {
				Log.e("AsynHandler", e.toString());
			}
		}
	}
	
	/**
	 * Runnable for a worker thread: it sends the TRequest, then posts the reply string to the
	 * given handler, or a code -1 error response when the reply is null or empty.
	 */
	public class Asyn implements Runnable {
		private TRequest treq;
		private Handler mHandler;

		public Asyn(Handler handler, TRequest req) {
			this.mHandler = handler;
			this.treq = req;
		}

		@Override
		public void run() {
			try {
				Message msg = mHandler.obtainMessage();
				String rs = KhkClient.request(treq);
				Bundle data = new Bundle();
				if (rs != null && !rs.equals("")) {
					data.putString("response", rs);
				} else {
					TResponse resp = new TResponse();
					resp.setCode("-1");
					resp.setMsg("网络错误，查询失败！");
					data.putString("response", resp.toJSONString());
				}
				msg.setData(data);
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				// If the request throws, nothing is sent, so the handler gets no message for this
				// run.
				Log.e("Asyn", e.getMessage());
			}
		}
	}
	
	protected void onViewShow(){
		
	}
	
	/**
	 * Main-looper handler; only a message whose data holds state 999 triggers onViewShow, and
	 * other states are ignored.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {   
        @Override  
        public void handleMessage(Message msg) {   
        	int state = msg.getData().getInt("state");
        	switch(state){
        		case 999:
        			onViewShow();
        			break;
        	}
        }   
    }; 
	
	/**
	 * 有返回值的异步线程方法
	 *
	 */
	public class KhkAjax{
		/**
		 * Synchronous request helper: send starts the worker thread and then runs Looper.loop on
		 * the calling thread, which returns only when the worker's message reaches mHandler and
		 * its exception unwinds the loop, after which resp holds the result.
		 */
		private TRequest treq;
		private Thread th;
		private Handler mHandler;
		/**
		 * Written by the worker thread and read by send after the loop ends.
		 */
		private TResponse resp=new TResponse();
		
		public KhkAjax (TRequest req){
			this.treq = req;
			th =new Thread(){
				@Override
				public void run() {
					super.run();
					String rs = KhkClient.request(treq);
					// A null reply gives code 0 here, while Asyn and a failed start use -1.
					if(rs != null){
						resp = resp.copyFrom(rs);
					}else{
						resp = new TResponse();
						resp.setCode("0");
						resp.setMsg("网络错误，查询失败！");
					}
					Message m=mHandler.obtainMessage();
					mHandler.sendMessage(m);
				}
			};
			// Tracked so that finish interrupts it, though it does not start until send.
			addThread(th);
			// Created in the constructor, so it binds to the looper of the thread that builds
			// KhkAjax; send must run on that same thread for its loop to receive the message.
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message mesg) {
					// Breaks out of Looper.loop() in send()
					throw new RuntimeException("finish");				
				}
			};
		}
		
		public TResponse send(){
			try{
				// Thread.start throws if called a second time, so one KhkAjax serves one send; the
				// failure is recorded in resp.
				th.start();
			}catch(Exception e){
				resp = new TResponse();
				resp.setCode("-1");
				resp.setMsg("网络错误，查询失败。" + e.getMessage());
			}
			try{
				Looper.loop();
			}catch(Exception e){
				// Catches the finish exception from mHandler, which is how the loop normally ends,
				// and then returns resp.
				System.out.println("错误信息:"+e.getMessage());
			}
			return resp;
		}
		
	}
}
