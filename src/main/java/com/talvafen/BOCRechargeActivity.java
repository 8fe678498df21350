/*
 * Submits a recharge order for the card in bindKHKCard through four blocking server calls in
 * onComplete: a pay-password check, order creation, adding one recharge item to that order, and
 * submitting it. Each step runs only when the previous response code is "0". Otherwise it shows a
 * toast and stops, which leaves any order already created unsubmitted. Both card numbers are read
 * from the KhkApplication singleton at creation, and the KHK number is reused in the item
 * description. On success a registered MyAccount activity is refreshed and the order detail screen
 * opens.
 */
package com.talvafen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import khk.common.TInfo;
import khk.common.TRequest;
import khk.common.TResponse;

/**
 * @File Khk/com.talvafen.BOCRechargeActivity.java
 * @brief 中行转账
 */
public class BOCRechargeActivity extends ActivityBase {

    /**
     * Card numbers are copied from the application singleton in onCreate, where an empty string
     * means that card is not bound.
     */
    private String bindBOCCard;
    private String bindKHKCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bocrecharge);

        bindKHKCard = KhkApplication.getInstance().khkCard;
        bindBOCCard = KhkApplication.getInstance().bocCard;

        Button comp = (Button)findViewById(R.id.BOCRecharge_btn_layout);

        TextView khkCardText = (TextView)findViewById(R.id.boc_recharge_khkcard_text);
        TextView bocCardText = (TextView)findViewById(R.id.boc_recharge_boccard_text);
        // If either card is missing the button is greyed and made unclickable, but it stays
        // visible.
        if(bindKHKCard.equals("")||bindBOCCard.equals("")){
        	comp.setClickable(false);
        	comp.setTextColor(getResources().getColor(R.color.gray));
        }
        
        // The card text views keep their layout defaults unless a non-empty number is bound.
        if(bindKHKCard!=null  && !"".equals(bindKHKCard) )
        	khkCardText.setText(bindKHKCard);
        
        if(bindBOCCard!=null  && !"".equals(bindBOCCard) )
        	bocCardText.setText(bindBOCCard);
        
        ((TextView)findViewById(R.id.TitleLable)).setText("中行转账");   
    }

    /**
     * Validates the amount and pay password, then runs the order steps in sequence. The amount is
     * sent as typed, with no numeric check.
     */
    public void onComplete( View v ) {
        EditText priceText = ((EditText)findViewById(R.id.boc_recharge_price));
        EditText payPassText = ((EditText)findViewById(R.id.boc_recharge_paypass));
        // The amount is checked before the password, so a click shows at most one prompt.
        if(priceText == null || "".equals(priceText.getText().toString())){
        	showToast( "请输入充值金额" );
        	return;
        }else if(payPassText == null || "".equals(payPassText.getText().toString())){
        	showToast( "请输入支付密码" );
        	return;
        }else
        {
        	// Step 1 asks the server to verify the pay password. Any non-"0" code is shown as a
        	// wrong password, and the server's own message is ignored.
        	TRequest treq = new TRequest();
            treq.setCateg("jobCommon1").setFunc("payPassCheck").getParams()
            	.addByName("payPass", payPassText.getText().toString() );
            TResponse resp = new KhkAjax(treq).send();
                  if(!resp.getCode().equals("0")) {
                	  showToast("支付密码有误");
                      return;
                  }
                  else{
                	  // Step 2 creates an order, and the tradeNo returned in its addits keys every
                	  // later call.
                	  treq = new TRequest();
                      treq.setCateg("jobProduct").setFunc("useOrderCreate").getParams()
                          .addByName("desc", "中行充值");
                      resp = new KhkAjax(treq).send();
                      if(!resp.getCode().equals("0")) {
                          showToast(resp.getMsg());
                          return;
                      } else{
                          String tradeNo = resp.getAddits().getValueByName("tradeNo");
                          
                          // Step 3 adds one item with a negated price, so an amount of 50 gives
                          // price "-50". The same amount also travels inside params as AMT in a
                          // name/value JSON string.
                          treq = new TRequest();
                          TInfo p = new TInfo();
                          p.addByName("AMT", priceText.getText().toString());
                          treq.setCateg("jobProduct").setFunc("useOrderAddItem")
                              .getParams()
                              .addByName("tradeNo",tradeNo)
                              .addByName("customerProductId", "421" )
                              .addByName("func", "buyRecharge")
                              .addByName("cancelFunc", "buyRechargeRevocation")
                              .addByName("desc", "为支付卡["+bindKHKCard+"]充值")
                              .addByName("params", p.toJSONStringNameValuePair() )
                              .addByName("num", "1" )
                              .addByName("price", "-"+priceText.getText().toString());
                          resp = new KhkAjax(treq).send();
                          if(!resp.getCode().equals("0")) {
                              showToast(resp.getMsg());
                              return;
                          } else{
                              // Step 4 submits the order, passing only its tradeNo.
                              treq = new TRequest();
                              treq.setCateg("jobProduct");
                              treq.setFunc("useOrderSubmit");
                              TInfo pp = new TInfo();
                              pp.addByName("tradeNo", tradeNo);
                              treq.getParams().copyFrom(pp);
                              resp = new KhkAjax(treq).send();
                          	  if(!resp.getCode().equals("0")) {
                                  showToast(resp.getMsg());
                                  return;
                              }
                          
                        	  // MyAccount is looked up by simple class name in the application's
                        	  // activity map. It is null if that activity was never registered or
                        	  // has since been removed, and then no refresh happens.
                        	  MyAccount accAct = (MyAccount) KhkApplication.getInstance().getActivity("MyAccount");
                        	  if(accAct != null) {
                        	      accAct.onRefresh(new View(this));
                        	  }
                        	  
                        	  // The order screen receives the tradeNo, and finishing here keeps
                        	  // Back from returning to the filled-in form.
                        	  Bundle b = new Bundle();
                    		  b.putString("tradeNo", tradeNo);
                    		  showActivity(OrderInfo.class, b);
                    		  finish();
                          }
                      }
                  }
        }
    }
}
