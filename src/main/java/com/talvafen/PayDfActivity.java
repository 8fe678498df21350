/*
 * Runs a three-page electricity-bill payment flow. Page one takes a 10-character bill number,
 * on_nextLayout queries the arrears and moves to page two, onNextThree moves to the password page,
 * and on_complete submits the payment. oldOrderId comes from the launching intent and marks a
 * resumed cart order. For a fresh payment, once a query has succeeded (isInOrderDb), leaving from
 * page one offers to save the bill number as an unpaid order through dataOrder. A successful
 * payment deletes the resumed cart order and opens OrderInfo with the returned trade number.
 */
package com.talvafen;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ORM.TOrder;

import java.sql.Date;
import java.text.SimpleDateFormat;

import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.TDataCrmOrder;

/**
 * 代付电费
 */
public class PayDfActivity  extends OrderActivityBase {
    /**
     * Order store obtained from the application in onCreate; it inserts cart orders and deletes
     * the resumed one.
     */
    private  TDataCrmOrder dataOrder; 
    private EditText pay_df_number,pay_df_jf_money;
    private TextView add_order_two_number,pay_df_qf_money;
    /**
     * Id of the cart order this screen was opened for; 0 means a fresh payment, since
     * Bundle.getInt returns 0 when the key is absent.
     */
    private int oldOrderId=0;
    TResponse rs=new TResponse();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_df);
        dataOrder = (TDataCrmOrder) KhkApplication.getInstance().getCrmClass("TDataCrmOrder");
        init();
        Bundle params = this.getIntent().getExtras();
        if(params != null){
            // A resumed order arrives with its bill number, so the number is filled in and the
            // query runs at once with a placeholder View, skipping page one when the number is
            // valid.
            oldOrderId = params.getInt("orderId");
            String number = params.getString("number");
            pay_df_number.setText(number);
            on_nextLayout(new View(this));
        }
    }
    
    // 找到各个控件，初始化界面状态
    private void init() {
        payOne = this.findViewById(R.id.pay_one);
        payTwo = this.findViewById(R.id.pay_DFtwo);
        payThree = this.findViewById(R.id.pay_DFpass_test);
        payTplOne = (TextView) this.findViewById(R.id.pay_tpl_one);
        payTplTwo = (TextView) this.findViewById(R.id.pay_tpl_two);
        payTplThree = (TextView) this.findViewById(R.id.pay_tpl_three);
        setTitleTpl("1");
        payOne.setVisibility(View.VISIBLE);
        payTwo.setVisibility(View.GONE);
        payThree.setVisibility(View.GONE);
        
        pay_df_number = (EditText) this.findViewById(R.id.pay_df_number);
        add_order_two_number = (TextView) this.findViewById(R.id.add_order_two_number);
        pay_df_qf_money = (TextView) this.findViewById(R.id.pay_df_qf_money);
        pay_df_jf_money = (EditText) this.findViewById(R.id.pay_df_jf_money);
    }
    
    /**
     * Accepts only a bill number of exactly 10 characters; any other length shows a toast and
     * returns false, which also happens when the back handlers call it.
     */
    public boolean check() {
        boolean flag = false;
        if (pay_df_number.getText().length() != 10) {
            showToast("请输入正确的电费单号");
        } else {
            flag = true;
        }
        return flag;
    }
    
    /**
     * 下一步
     * @param v
     */
    @Override
    public void on_nextLayout(View v) {
        if (!check()) {
            return;
        }
        // Copied before the query runs, so the summary label holds the number even if the request
        // fails; this label is what gets saved to the cart and sent with the payment.
        add_order_two_number.setText(pay_df_number.getText());
        // Formats the current time as a four-digit year followed by a two-digit month for the
        // YEARMONTH parameter.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
        TRequest treq = new TRequest();
        treq.setCateg("product").setFunc("useQueryByThirdLevelMenu");
        treq.setProductId(421L);
        treq.getParams().addByName("USER_ID", "11223344")
                .addByName("MENU1_CODE", "07087103")// 生活缴费主菜单编号
                .addByName("MENU2_CODE", "0000001")// 电费交费的输入帐号菜单编号
                .addByName("MENU3_CODE", "usrcod")
                .addByName("USER_CODE", pay_df_number.getText().toString().trim())
                .addByName("YEARMONTH", df.format(new java.sql.Date(System.currentTimeMillis())));
        TResponse resp = new KhkAjax(treq).send();
        // Code "0" is success; AMT_QF is the arrears, shown and also prefilled as the amount to
        // pay, and isInOrderDb is set so a later exit can offer to save the order.
        if (resp.getCode().equals("0")) {
            String money =   resp.getAddits().getValueByName("AMT_QF"); 
            pay_df_qf_money.setText(money);
            pay_df_jf_money.setText(pay_df_qf_money.getText().toString());
            isInOrderDb = true;
            nextStep();
        } else {
            showToast(resp.getMsg());
        }
    }
    
   /**
    * 下一步
    * @param v
    */
    public void onNextThree(View v) {
        nextStep();
    }

    private void showMsgDialog() {
       // Blocks until the user answers; only OK stores an order of type 2 with zero money and the
       // bill number as its info.
       int msg= this.showMessageBlockCancel("提示", "你的订单未完成,确定将此次购买记录到购物车，方便下次直接支付？");
       if (msg == MessageBox.BTN_OK) {
            TOrder order = new TOrder();
            order.setFdOrderCreatetime(new java.sql.Date(System.currentTimeMillis()));
            order.setFfOrderMoney(0.00f);
            order.setFiOrderType(2);
            order.setFsOrderDesc("缴纳电费");
            order.setFsOrderInfo(add_order_two_number.getText().toString());
            long orderId = dataOrder.insert(order);
            Log.i("数据库插入", Long.valueOf(orderId).toString());
       }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dialog appears only on page one, after a successful query, with a valid number, for
        // a fresh payment; in every case the key then goes on to the base handler.
        if (keyCode== KeyEvent.KEYCODE_BACK&&isPageOne()&&isInOrderDb&&check()&&oldOrderId==0) {
            showMsgDialog();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void back_onclick(View view) {
        if (isPageOne()&&isInOrderDb&&check()&&oldOrderId==0) {
            showMsgDialog();
        }
        super.back_onclick(view);
    }
    
    /**
     * 完成支付
     * @param v
     */
    public void on_complete(View v) {

        TRequest treq;
        TResponse resp;
        // The loading dialog opens before the password check, so the failure paths below each
        // dismiss it.
        ProgressDialog pDialog = this.loading("正在提交订单,请稍候...");
        if (!payPassTest()) {
            unLoading(pDialog);
            return;
        }

        treq = new TRequest();
        treq.setCateg("jobProductBankBoc").setFunc("buyDfPaymentCombin");
        treq.getParams().addByName("dfnum", add_order_two_number.getText().toString());
        resp = new KhkAjax(treq).send();
        String tradeNo = resp.getAddits().getValueByName("tradeNo");
        // A missing or empty tradeNo counts as failure whatever the response code, and the server
        // message is shown.
        if (tradeNo == null || "".equals(tradeNo)) {
            unLoading(pDialog);
            showToast(resp.getMsg());
        } else {
            // The saved cart order is removed only after a trade number comes back, so a failed
            // payment keeps it.
            if (oldOrderId != 0) {
                TOrder order = new TOrder();
                order.setFiOrderId(oldOrderId);
                dataOrder.delete(order);
            }
            Bundle b = new Bundle();
            b.putString("tradeNo", tradeNo);
            this.showActivity(OrderInfo.class, b);
            this.finish();
        }
    }
}
