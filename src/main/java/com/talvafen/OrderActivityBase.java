/*
 * Runs a three-page order flow over payOne, payTwo and payThree, whose views and payTpl labels are
 * never set here and must be assigned before any step runs. The state string, "1" to "3", names
 * the visible page. nextStep and backStep slide the pages with the push animations and focus the
 * child tagged _focus, then setTitleTpl paints the current step label blue and the others gray.
 * The back key steps back one page and finishes the activity from page 1, while leaving page 2
 * needs a login.
 */
package com.talvafen;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import khk.common.TRequest;
import khk.common.TResponse;

public class OrderActivityBase extends ActivityBase {
	private Animation push_left_out;
    private Animation push_left_in;
    private Animation push_right_out;
    private Animation push_right_in;
    public boolean isInOrderDb;
    /**
     * Set to "1" in onCreate and changed only by nextStep and backStep.
     */
    private String state;

	
    public View payOne;
    public View payTwo;
    public View payThree;
    public TextView payTplOne;
    public TextView payTplTwo;
    public TextView payTplThree;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	push_left_out = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        push_left_in = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        push_right_out = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        push_right_in = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        state="1";
        
    }
    
    public void on_nextLayout(View v){
		isInOrderDb=true;
    	nextStep();
	}
    /**
     * Page 1 always advances to 2. Page 2 advances to 3 only when passportId is not "0"; otherwise
     * it shows the login toast, starts Login and returns before repainting the titles. On page 3
     * nothing moves.
     */
    public void nextStep(){
    	if(state.equals("1")){
    		payOne.startAnimation(push_left_out);
	        payTwo.startAnimation(push_left_in);
	        payOne.setVisibility(View.GONE);
	        payThree.setVisibility(View.GONE);
	        payTwo.setVisibility(View.VISIBLE);
	        View focusView = payTwo.findViewWithTag("_focus");
	        if (focusView != null) {
	        	focusView.requestFocus();
	        }
	        state = "2";
    	}else if(state.equals("2")){
    		if(KhkApplication.getInstance().passportId.equals("0")){
    			Toast.makeText(getApplicationContext(), "需要先登录才能使用此功能", Toast.LENGTH_LONG).show();
        		Intent intent = new Intent(this, Login.class);
        		// Request code 1 matches onActivityResult, which calls nextStep again after a
        		// RESULT_OK login, so the flow continues to page 3.
        		startActivityForResult(intent,1);
        		return;
    		}else{
    			payTwo.startAnimation(push_left_out);
            	payThree.startAnimation( push_left_in);
            	payOne.setVisibility(View.GONE);
    	        payThree.setVisibility(View.VISIBLE);
    	        payTwo.setVisibility(View.GONE);
    	        View focusView = payThree.findViewWithTag("_focus");
	            if (focusView != null) {
	            	focusView.requestFocus();
	            }
    	        state = "3";
    		}
    	}
        setTitleTpl(state);
    }
    /**
     * Returns true after moving from 2 to 1 or from 3 to 2. For "1" or any other value it changes
     * nothing and returns false, so onKeyDown finishes the activity.
     */
    private boolean backStep( String step){
    	boolean backTag=true;
    	if(step.equals("2")){
    		payOne.startAnimation(push_right_in);
	        payTwo.startAnimation(push_right_out);
	        payOne.setVisibility(View.VISIBLE);
	        payTwo.setVisibility(View.GONE);
	        payThree.setVisibility(View.GONE);
	        View focusView = payOne.findViewWithTag("_focus");
	        if (focusView != null) {
	        	focusView.requestFocus();
	        }
	        state = "1";
	        setTitleTpl(state);    		
    	}else if(step.equals("3")){
    		payTwo.startAnimation(push_right_in);
	        payThree.startAnimation(push_right_out);
	        payOne.setVisibility(View.GONE);
	        payThree.setVisibility(View.GONE);
	        payTwo.setVisibility(View.VISIBLE);
	        View focusView = payTwo.findViewWithTag("_focus");
	        if (focusView != null) {
	        	focusView.requestFocus();
	        }
	        state = "2";
	        setTitleTpl(state);
    	}else{
    		backTag=false;
    	}
    	return backTag;
    }
    
    /**
     * Unknown step values leave all three label colors unchanged.
     */
    public void setTitleTpl(String step){

        if (step.equals("1")){
        	payTplOne.setTextColor(getResources().getColor(R.color.blue));
        	payTplTwo.setTextColor(getResources().getColor(R.color.gray));
        	payTplThree.setTextColor(getResources().getColor(R.color.gray));
        	
        }else if(step.equals("2") ){
        	payTplOne.setTextColor(getResources().getColor(R.color.gray));
        	payTplTwo.setTextColor(getResources().getColor(R.color.blue));
        	payTplThree.setTextColor(getResources().getColor(R.color.gray));
        	
        }else if(step.equals("3")){
        	payTplOne.setTextColor(getResources().getColor(R.color.gray));
        	payTplTwo.setTextColor(getResources().getColor(R.color.gray));
        	payTplThree.setTextColor(getResources().getColor(R.color.blue));
        }
    }
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed on pages 2 and 3; on page 1 the activity finishes and the event still
    	// goes to the superclass.
    	if( keyCode == KeyEvent.KEYCODE_BACK) {
    		if(backStep(state)){
    			return true;
    		}else{
    			finish();
    		}
    	}
        return super.onKeyDown(keyCode, event);
    }
   
   
	@Override
	public void back_onclick(View view) {
		super.back_onclick(view);
	}
	/**
	 * Returns true only when pay_pass_edit exists, its trimmed text is not empty and payPassCheck
	 * answers code "0". The first failing check shows its toast and skips the rest.
	 */
	public boolean payPassTest(){
		boolean isok = true;
		View passText = findViewById(R.id.pay_pass_edit);
		if (isok) {
			if (passText == null) {
				isok = false;
				showToast("输入的支付密码获取失败,订单提交失败");
			}
		}

		if (isok) {
			// The cast requires pay_pass_edit to be an EditText.
			if (((EditText) passText).getText().toString().trim().length() == 0) {
				isok = false;
				showToast("请输入支付密码");
			}
		}
		if (isok) {
			TRequest treq = new TRequest();
			treq.setCateg("jobCommon1").setFunc("payPassCheck").getParams()
					.addByName("payPass",((EditText) passText).getText().toString().trim());
			
			TResponse resp = new KhkAjax(treq).send();
			if (!resp.getCode().equals("0")) {
				isok = false;
				showToast(resp.getMsg());
			}			
		}
		return isok;
	}
 	public boolean isPageOne(){
 		return state.equals("1");
 	}
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		 
		// Any other result, such as a cancelled login, leaves the flow on page 2.
		if (resultCode == RESULT_OK) {
		    switch(requestCode){
		    	case 1:			    		
		    		 nextStep();
					 break;
		    }
		}
	}
}
