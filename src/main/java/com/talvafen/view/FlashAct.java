/*
 * Runs the splash screen: it shows a cached image, waits, checks the server for a newer app
 * version, and then opens either the lottery or the main screen. The image is stored in the config
 * under flash_image as URL-encoded Base64, which MainAct writes. After the delay, the handler
 * starts the update thread. That thread fills ver, verArr and newVer, then posts state 3 (offer
 * update) or state 2 (continue) back to the main thread. showNext reads verArr, so it must only
 * run after the update thread has set it. isCLose makes onResume finish the splash once MainAct
 * has been started.
 */
package com.talvafen.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvafen.KhkApplication;
import com.talvafen.R;

import java.net.URLDecoder;

import talvafen.net.ThreadSleep;

import khk.tools.ConfigService;
import khk.tools.HttpConfig;
import khk.tools.UpdateService;

public class FlashAct extends Activity {
	ImageView flashImage;
	/**
	 * Version number parsed from the first segment of the server's version text.
	 */
	double newVer;
	String ver;
	/**
	 * Segments of the server version text split at "|". Index 0 is the version and index 1 is the
	 * lottery flag that showNext reads.
	 */
	String[] verArr;
	/**
	 * Installed versionName as a double, or 1 when it cannot be parsed.
	 */
	private double verName;

	private String serverIp="";
	/**
	 * Set just before MainAct is launched, so that coming back to this activity finishes it.
	 */
	boolean isCLose=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		flashImage=(ImageView) findViewById(R.id.imageView1);
		ConfigService cs=new ConfigService(this);
		String flash_image = cs.get("flash_image");
		// Reverses the URL encoding MainAct applied, giving plain Base64; an empty result means no
		// image has been cached yet.
		flash_image= URLDecoder.decode(flash_image);
		if (!flash_image.equals("")){
			flashImage.setImageBitmap(GenerateImage(flash_image));
		}
		KhkApplication.getInstance().addActivity(this);
		try {
			// A versionName of "1.2" gives 1.2, while "1.2.3" throws NumberFormatException and
			// falls back to 1.
			verName =  Double.parseDouble( getPackageManager().getPackageInfo(
					"com.talvafen", 0).versionName);
		} catch (Exception e) {
			verName = 1;
		}
		serverIp=cs.get("server_ip");
		
		// The handler treats state 1 as "time up" and only then starts the version check, so the
		// splash stays up for at least this delay.
		new ThreadSleep(handler, 1500, 1).start();//发送1500毫秒延时
	}
	/**
	 * Decodes Base64 text with the DEFAULT flags into bytes and lets BitmapFactory build the
	 * image; a null string gives a null bitmap.
	 */
	public Bitmap GenerateImage(String imgStr) {
		Bitmap bitmap = null;
		if (imgStr != null) {
			byte[] bitmapArray = Base64.decode(imgStr,Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		}
		return bitmap;
	}
	
    /**
     * Bound to the main looper, so results posted from background threads are handled on the UI
     * thread. States: 1 starts the check, 2 continues, 3 offers an update, 4 shows a toast.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	int state=msg.getData().getInt("state");
        	if (state==1)//时间到
        	{
        		//启动版本检测
        		new update(handler).start();
        	}
        	else if (state==2)
        	{
        		showNext();
        	}
        	else if (state==3)
        	{
	    		// The dialog has only an accept button. Accepting starts UpdateService with the
	    		// APK address built from serverIp and finishes the splash, so MainAct is never
	    		// opened on that path.
	    		new AlertDialog.Builder(FlashAct.this)
			        .setTitle("监测到新版本程序，是否进行更新")
			        .setMessage(msg.getData().getString("res"))
			        .setPositiveButton("立刻升级", 
			        		new DialogInterface.OnClickListener() {						
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
									Intent intent=new Intent(FlashAct.this, UpdateService.class);
									intent.putExtra("url",serverIp+"app/ClientAndroid.apk");
									startService(intent);
									finish();
								}
							})
			        .show();
        	}
        	else if (state==4)
        	{
        		Toast.makeText(getApplicationContext(),msg.getData().getString("res"),Toast.LENGTH_LONG).show();
        	}
        }
    };
    
	// 屏蔽所有按键（包括返回键）
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming every key, including back, keeps the splash from being dismissed while the
		// delay and version check are running.
		return true;
	} 
	@Override
	protected void onResume() {
		super.onResume();
		// Runs when the user returns from MainAct, so they do not land on the splash screen again.
		if (isCLose)
		{
			finish();
		}
	}

	void showNext(){
		//检测是否提示
		String lotteryFlag="0";
		// Without a second segment the flag stays "0" and the lottery is skipped.
		if (verArr.length>1){
			lotteryFlag=verArr[1];
		}
		((ImageView)findViewById(R.id.imageView1)).setImageBitmap(null);
		((LinearLayout)findViewById(R.id.MianView)).removeAllViews();;
		ConfigService cs=new ConfigService(this);
		String last_login_date=cs.get("last_login_date");
		// Dates are built in GMT+8 as yyyyMMdd strings, so comparing them as integers follows
		// calendar order.
		Time time = new Time("GMT+8"); 
	    time.setToNow();
	    int year = time.year; 
	    int month = time.month+1; 
	    int day = time.monthDay;
	    String 	today=String.format("%04d%02d%02d", year, month, day);
	    // Going back three days can make monthDay zero or negative. For example, 2 becomes -1, and
	    // normalize(true) rolls that into the previous month or year.
	    time.monthDay-=3;
	    time.normalize(true);
	    String 	clearDate=String.format("%04d%02d%02d", time.year, time.month+1, time.monthDay);
	    // If the last lottery date is more than three days old, the saved password is cleared, so
	    // MainAct's automatic login gets an empty password.
	    if (!last_login_date.equals("") && Integer.parseInt(clearDate)>Integer.parseInt(last_login_date)){
	    	cs.set("user_pass", "");
	    	cs.save();
	    }
	    // LotteryAct stores today's date after a successful draw, so the lottery appears at most
	    // once per day and only when the server flag is not "0".
	    if (!last_login_date.equals(today)&& !lotteryFlag.equals("0")){
			Intent intent = new Intent(FlashAct.this,LotteryAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Request code 1 is matched in onActivityResult, which then opens MainAct.
			startActivityForResult(intent,1);//打开显示
	    }else{
	    	isCLose=true;
			startActivity(new Intent(FlashAct.this,MainAct.class));
	    }
	    // Passing 0, 0 suppresses the transition animation for the screen just started.
	    overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// LotteryAct returns RESULT_OK when its dialog is confirmed or back is pressed.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				isCLose=true;
				startActivity(new Intent(FlashAct.this,MainAct.class));
				break;
			default:
				break;
			}
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addActivity call made in onCreate.
		KhkApplication.getInstance().removeActivity(this);
	}

	/**
	 * Does the two network reads off the main thread and reports back only through handler
	 * messages.
	 */
	public class update extends Thread 
	{
    	Handler myHandler;
        public update(Handler inhandler){
        	myHandler=inhandler;
        }
        @Override
        public void run() {
            ver=HttpConfig.getHttpText(serverIp+"app/ver.txt");
            String desc=HttpConfig.getHttpText(serverIp+"app/desc.txt");
            // String.split takes a regex, and "|" alone would match empty strings, so it is first
            // swapped for a literal word. For example, "2.1|1" becomes ["2.1","1"].
            verArr=ver.replace("|", "dot").split("dot");
            // An empty version segment counts as 1.0, which is not newer than a fallback verName
            // of 1.
            newVer=Double.parseDouble(verArr[0].equals("")?"1.0":verArr[0]);
            if (newVer > verName)
        	{
	        	Message msg = myHandler.obtainMessage();
	        	Bundle b = new Bundle();
	        	b.putInt("state", 3);
	        	//提示更新内容
	        	b.putString("res", desc);
	        	msg.setData(b);
	        	myHandler.sendMessage(msg);
        	}
        	else
        	{
        			Message msg = myHandler.obtainMessage();
                	Bundle b = new Bundle();
                	b.putInt("state", 2);
                	msg.setData(b);
                	myHandler.sendMessage(msg);
        	}
        	
        }
    }
    
}
