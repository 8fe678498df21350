/*
 * Drives the home screen. onCreate logs in with the saved credentials, sets up the title-bar
 * buttons and opens LockActivity when a logged-in user has a saved gesture pattern. It also starts
 * getFlashAct, which compares the server's current splash image name with the cached one and
 * downloads the image when they differ. The handler then stores the image for FlashAct's next
 * launch. onResume loads the user's name and balance once per session and, after a recharge,
 * spends the lottery amount LotteryAct stored. A passportId of "0" means nobody is logged in.
 */
package com.talvafen.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnobex.LockActivity;
import com.talvafen.ActivityBase;
import com.talvafen.KhkApplication;
import com.talvafen.Login;
import com.talvafen.MyAccount;
import com.talvafen.ProgressDialog;
import com.talvafen.R;

import java.net.URLEncoder;

import khk.common.TList;
import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.ConfigService;
import khk.tools.HttpConfig;
import khk.tools.LoginClass;
import khk.tools.Trans;
import khk.tools.crypt.Base64;

//主界面
public class MainAct extends ActivityBase {

	/**
	 * Base address; paths such as "app/image.txt" are appended directly to it.
	 */
	String serverIp;
	/**
	 * Name of the cached splash image, used to skip downloading an image that has not changed.
	 */
	String flash_imagename;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);
		ConfigService cs=new ConfigService(this);
		String user_name=cs.get("user_name");
		String user_pass=cs.get("user_pass");
		serverIp=cs.get("server_ip");
		flash_imagename=cs.get("flash_imagename");
		LoginClass lc=new LoginClass(this);
		// FlashAct may have emptied user_pass when the last lottery date was over three days old.
		lc.Login(user_name,user_pass);
		((TextView) findViewById(R.id.TitleLable)).setText("惠帮");
		Button rightButton = (Button) findViewById(R.id.RightButton);
		rightButton.setBackgroundResource(R.drawable.user_btns);
		rightButton.setVisibility(View.VISIBLE);
		Button leftButton = (Button) findViewById(R.id.LeftButton);
		leftButton.setBackgroundResource(R.drawable.main_registration_btns);
		leftButton.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams tempLayout = (LinearLayout.LayoutParams) leftButton
				.getLayoutParams();
		tempLayout.width = Trans.GetPX(65, this);
		leftButton.setLayoutParams(tempLayout);
		
		
		// 手势验证
		if (!KhkApplication.getInstance().passportId.equals("0"))
		{
			
			String pattern = getSharedPreferences(LockActivity.LOCK, MODE_PRIVATE).getString(
					LockActivity.LOCK_KEY, null);
			if (pattern != null) {
				startActivity(new Intent(this, LockActivity.class)
						.putExtra("Type", 1));
			}
		}
		//显示启动图片
		new getFlashAct(handler).start();
	}
	
    /**
     * Receives state 1 from getFlashAct on the main thread and writes the image to the config.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	int state=msg.getData().getInt("state");
        	//下载启动画面到配置文件
        	if (state==1)
        	{
        		byte[] imageData=msg.getData().getByteArray("imageData");
        		String imageName=msg.getData().getString("imageName");
        		ConfigService cs=new ConfigService(MainAct.this);
        		cs.set("flash_imagename", imageName);
        		// Saved as URL-encoded Base64, which FlashAct reverses with URLDecoder and Android
        		// Base64. Saving the name lets later checks skip the download.
        		cs.set("flash_image", URLEncoder.encode(Base64.encode(imageData)));
        		cs.save();
        	}
        }
    };
	
	/**
	 * A logged-out user gets Login with request code 1; onActivityResult calls this method again
	 * on RESULT_OK, so a successful login continues to MyAccount.
	 */
	public void back_Confirmation(View view) {
		//未登录时先跳转登录
		if (KhkApplication.getInstance().passportId.equals("0")) {
			Toast.makeText(
					getApplicationContext(), "需要先登录才能使用此功能",
					Toast.LENGTH_LONG).show();
			startActivityForResult(new Intent(MainAct.this, Login.class), 1);
		} else {
			// 跳转登录后的界面
			Intent intent = new Intent(MainAct.this,
					MyAccount.class);
			startActivity(intent);
		}
	}
	
	public void menu0OnClick(View view) {
		startActivity(new Intent(MainAct.this, payAct.class));
	}
	//我的账单
	public void menu1OnClick(View view){
		Intent intent = new Intent(MainAct.this,MyBillAct.class);
		startActivity(intent);
	}
	/**
	 * SelectIndex chooses the RechargeAct section (0 here, 1 and 3 in the next two handlers), with
	 * orderId 0 and an empty number.
	 */
	public void menu2OnClick(View view) {
		Intent intent = new Intent(MainAct.this, RechargeAct.class);
		intent.putExtra("SelectIndex", 0);
		intent.putExtra("orderId", 0);
		intent.putExtra("number", "");
		startActivity(intent);
	}	
	public void menu3OnClick(View view) {
		Intent intent = new Intent(MainAct.this, RechargeAct.class);
		intent.putExtra("SelectIndex", 1);
		intent.putExtra("orderId", 0);
		intent.putExtra("number", "");
		startActivity(intent);
	}	
	public void menu4OnClick(View view) {
		Intent intent = new Intent(MainAct.this, RechargeAct.class);
		intent.putExtra("SelectIndex", 3);
		intent.putExtra("orderId", 0);
		intent.putExtra("number", "");
		startActivity(intent);
	}	
	public void menu5OnClick(View view) {
		// customerID, passportId and passportRandCode are passed as query parameters; customerID
		// is filled in by onResume.
		Intent intent = new Intent(MainAct.this, WebAct.class);
		intent.putExtra("url", "http://webapp.example/mobile?userid="
				+ KhkApplication.getInstance().customerID + "&passportid="
				+ KhkApplication.getInstance().passportId + "&terminal=Android"
				+ "&passportRandCode="
				+ KhkApplication.getInstance().passportRandCode);
		startActivity(intent);
	}	
	//暂未开放
	public void menu6OnClick(View view) {
		Toast.makeText(getApplicationContext(), "该功能暂未开放！",
				Toast.LENGTH_LONG).show();;
	}
	public void menu7OnClick(View view) {
		showActivity(ProgramOrderAct.class);
	}
	//签到
	void loadSiginInfo(){
		showActivity(SignAct.class);
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the login info panel when no one is logged in.
		if (KhkApplication.getInstance().passportId.equals("0")) {
			//用户未登录
			findViewById(R.id.vLoginInfo).setVisibility(View.GONE);
		}else{
			//用户已登录
			if (KhkApplication.getInstance().realUserCName.equals("")){
				TRequest treq = new TRequest();
				treq.setCateg("jobCommon1").setFunc("getCustomerInfo");
				TResponse resp = new KhkAjax(treq).send();
				if( resp.getCode().equals("0")) {
					
					KhkApplication.getInstance().customerID=resp.getAddits().getNameByValue("FI_CUSTOMER_ID");
					//从rows中取出客户名
					TList row = resp.getRowByDataValue(4, "personal_name");
					if ( row != null  && !row.getVValue(3).equals(""))
						KhkApplication.getInstance().realUserCName = row.getVValue(3);
					row = resp.getRowByDataValue(4, "passport_username");
					if ( row != null && !row.getVValue(3).equals(""))
						KhkApplication.getInstance().realUserCName = row.getVValue(3);
					KhkApplication.getInstance().realUserMoney=resp.getAddits().getNameByValue("FF_CUSTOMER_MONEY");
				}
			}
			findViewById(R.id.vLoginInfo).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_uName)).setText(KhkApplication.getInstance().realUserCName);
			((TextView) findViewById(R.id.tv_YE)).setText(KhkApplication.getInstance().realUserMoney);
			
			// The flag is cleared before the request and set again on failure, so the next
			// onResume retries.
			if (KhkApplication.getInstance().isRecharge){
				KhkApplication.getInstance().isRecharge=false;
				SharedPreferences  settingsUpdate = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
				int lottery=settingsUpdate.getInt("lottery",0);
				if (lottery>0){
					//调用接口，失败则下次再试
					TRequest treq = new TRequest();
			        treq.setCateg("jobProductKhksysLottery").setFunc("buySysLotteryPayCombin")
					.getParams()
					.addByName("money", String.valueOf(lottery));
			        TResponse resp = new KhkAjax(treq).send();
			        if( resp.getCode().equals("0")) {
			        	// Zeroing the amount on success makes sure each lottery amount is spent
			        	// only once.
			        	settingsUpdate.edit().putInt("lottery",0).commit();
			        }else{
			        	KhkApplication.getInstance().isRecharge=true;
			        }
				}
			}
			
		}
	}

	@Override
	public void back_onclick(View view) {// 签到点击
		ProgressDialog pDialog = loading("正在提交,请稍候...");
		TRequest treq = new TRequest();
		treq.setCateg("jobCommon1").setFunc("signIn");

		TResponse resp = new KhkAjax(treq).send();
		
		unLoading(pDialog);
		if( !resp.getCode().equals("0")) {
			showToast(resp.getMsg());
			loadSiginInfo();// 签到窗口
		}
		else
			loadSiginInfo();// 签到窗口
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the Login started in back_Confirmation.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 1:
				back_Confirmation(findViewById(R.id.RightButton));
				break;

			default:
				break;
			}
	}
    
	/**
	 * Performs the two network reads off the main thread and sends a message only when a new image
	 * was downloaded.
	 */
	public class getFlashAct extends Thread 
	{
    	Handler myHandler;
        public getFlashAct(Handler inhandler){
        	myHandler=inhandler;
        }
        @Override
        public void run() {
        	String image=HttpConfig.getHttpText(serverIp+"app/image.txt");
        	// When the server's name matches the cached one, no download happens and no message is
        	// sent.
        	if (!flash_imagename.equals(image)){
        		byte[] imageByte=HttpConfig.getHttpByte(serverIp+"app/"+image);
            	//用于取得内容，并且存于配置文件中，下次启动调用
            	Message msg = myHandler.obtainMessage();
            	Bundle b = new Bundle();
            	b.putInt("state", 1);
            	b.putByteArray("imageData", imageByte);
            	b.putString("imageName", image);
            	msg.setData(b);
            	myHandler.sendMessage(msg);
        	}
        }
    }

}
