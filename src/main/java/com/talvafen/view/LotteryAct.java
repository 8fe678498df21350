/*
 * Runs a lottery draw screen that FlashAct opens for a result. startLottery starts a frame
 * animation and a 5000 ms timer, then sends a winLottery request with the device ID. On success it
 * records the prize text, saves today's date in the config and stores the prize amount under
 * "lottery" in SETTING_Infos. When the timer fires, the handler keeps animating until PrizeName is
 * set. Then StopAnimation slides in an image, and 500 ms later showPrize opens a dialog whose
 * confirm button returns RESULT_OK.
 */
package com.talvafen.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.talvafen.ActivityBase;
import com.talvafen.KhkApplication;
import com.talvafen.R;

import talvafen.net.ThreadSleep;

import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.ConfigService;
import khk.tools.Trans;

public class LotteryAct extends ActivityBase {
    /**
     * Null until startLottery sets it; the handler uses null to mean the draw has not finished.
     */
    String PrizeName;
    private AnimationDrawable frameAnim;
    /**
     * The negative button is ignored; any other button returns RESULT_OK, so FlashAct moves on to
     * MainAct.
     */
    DialogInterface.OnClickListener overOnClick =new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE)
				return;
			setResult(RESULT_OK);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);
		
		
		KhkApplication.getInstance().addActivity(this);
	}


	public void startLottery(View v){
		// Used as the phone parameter when looking up the device ID throws.
		String IMEI="TEST001234";
		try{
        	TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        	IMEI = tm.getDeviceId();
        }catch (Exception e){
        }
        StartAnimation();
		TRequest treq = new TRequest();
        treq.setCateg("jobCommon").setFunc("winLottery").setProductId(0L).getParams()
		.addByName("phone", IMEI);
        // The response comes back directly from send; code "0" means the draw succeeded.
        TResponse resp = new KhkAjax(treq).send();
        
        if( resp.getCode().equals("0")) {
        	PrizeName="恭喜您，抽中\""+resp.getMsg()+"\"";
        	String money=resp.getFields().getNn().getVValue(2);
        	Time time = new Time("GMT+8"); 
    	    time.setToNow();
    	    int year = time.year; 
    	    int month = time.month+1; 
    	    int day = time.monthDay;
    	    // Uses the same GMT+8 yyyyMMdd format that FlashAct compares, which suppresses the
    	    // lottery for the rest of the day.
    	    String 	today=String.format("%04d%02d%02d", year, month, day);
    	   
    	   	ConfigService cs=new ConfigService(this);
    	   	cs.set("last_login_date", today);
    	   	cs.save();
    	   	SharedPreferences  settingsUpdate = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
        	// The stored amount is spent by MainAct.onResume after a recharge; a "0" prize stores
        	// 0.
        	if (!money.equals("0")){
        		settingsUpdate.edit().putInt("lottery",Integer.parseInt(money)).commit();
        	}else{
        		settingsUpdate.edit().putInt("lottery",0).commit();
        	}
			
        }else{
        	// A failure still reaches the user through the same animation-then-dialog path.
        	PrizeName="抽奖系统异常，请稍后重试！";
        }
   	}
	
	void StartAnimation(){
       
        // When this fires with PrizeName still null, the handler calls StartAnimation again,
        // repeating in 5000 ms cycles.
        new ThreadSleep(handler, 5000, 1).start();//发送5000毫秒延时
        frameAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.lotteryimagelist);
        ((ImageView)findViewById(R.id.imageView1)).setImageDrawable(frameAnim);
        // Prevents restarting an animation that is already running.
        if ( frameAnim != null && !frameAnim.isRunning() ) 
        {
            frameAnim.start();
        }
    }
	
	void StopAnimation(){
    	if ( frameAnim != null && frameAnim.isRunning() ) 
        {
        	frameAnim.stop();
        	// Cleared so the next StartAnimation loads the drawable again.
        	frameAnim=null;
        }	
    	((ImageView)findViewById(R.id.imageView1)).setImageResource(R.drawable.lottery1);
    	ImageView view=(ImageView)findViewById(R.id.imageView99);
    	view.setVisibility(View.VISIBLE);
		// Slides imageView99 vertically from its current Y to the offset given by Trans.GetPX(77,
		// this).
		TranslateAnimation tAnimation = new TranslateAnimation(view.getX(),  
				view.getX(), view.getY(), Trans.GetPX(77,this));
		tAnimation.setDuration(500L);
		tAnimation.setRepeatCount(0);
		view.setAnimation(tAnimation);
		tAnimation.startNow();
		// Fires state 2 after 500 ms, matching the slide duration, so the dialog appears once the
		// slide ends.
		new ThreadSleep(handler, 500, 2).start();//发送500毫秒延时
		
    }
	
	

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	int state=msg.getData().getInt("state");
        	if (state==1)//时间到
        	{
        		if (PrizeName!=null)
        			StopAnimation();
        		else
        			StartAnimation();
        	}
        	else if (state==2){
        		//播放动画结束
        		showPrize();
        	}
        }
    };
    
    void showPrize(){
    	// Hides the sliding image before the result dialog covers the screen.
    	findViewById(R.id.imageView99).setVisibility(View.GONE);
    	
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage(PrizeName)
		.setPositiveButton("确定", overOnClick)
		.show();
    }
    
    
	 // 按返回键时返回 RESULT_OK
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Setting RESULT_OK before the default handling finishes the activity makes FlashAct open
		// MainAct even without a draw.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			setResult(RESULT_OK);
		return super.onKeyDown(keyCode, event);

	}
    
}
