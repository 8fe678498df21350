/*
 * Runs a three-page TV-fee payment flow keyed by an 11-character card number. nextPage looks up
 * the account holder and balance and moves to page two, nextPageThree requires an amount before
 * the password page, and on_complete submits the card number and amount. oldOrderId identifies a
 * resumed cart order, and isInOrderDb becomes true after a successful lookup. Leaving page one of
 * a fresh payment offers to save the card number as an unpaid order of type 6. A returned trade
 * number deletes the resumed order and opens OrderInfo.
 */
package com.talvafen;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ORM.TOrder;

import java.util.Date;

import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.TDataCrmOrder;

/**
 * 代缴电视费
 */
public class PayDsfActivity  extends OrderActivityBase {
    private  TDataCrmOrder dataOrder; 
    private EditText pay_dsf_number,pay_dsf_jf_money;
    private TextView add_order_two_number,pay_ssf_cacard_ye,pay_ssf_cacard_name;
    TResponse rs=new TResponse();
    /**
     * 0 for a fresh payment; otherwise the id of the cart order being paid, which is deleted after
     * a successful payment.
     */
    private int oldOrderId=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_dsf);
        dataOrder = (TDataCrmOrder) KhkApplication.getInstance().getCrmClass("TDataCrmOrder");
        init();
        Bundle params = this.getIntent().getExtras();
        if(params != null){
            oldOrderId = params.getInt("orderId");
            String number = params.getString("number");
            pay_dsf_number.setText(number);
            // When extras are present the lookup runs immediately with a placeholder View, so a
            // valid saved card number skips page one.
            nextPage(new View(this));
        }
    }
    
    // 找到各个控件，初始化界面状态
    private void init() {
        payOne = this.findViewById(R.id.pay_one);
        payTwo = this.findViewById(R.id.pay_DSFtwo);
        payThree = this.findViewById(R.id.pay_DSFpass_test);
        payTplOne = (TextView) this.findViewById(R.id.pay_tpl_one);
        payTplTwo = (TextView) this.findViewById(R.id.pay_tpl_two);
        payTplThree = (TextView) this.findViewById(R.id.pay_tpl_three);
        setTitleTpl("1");
        payOne.setVisibility(View.VISIBLE);
        payTwo.setVisibility(View.GONE);
        payThree.setVisibility(View.GONE);
        
        pay_dsf_number = (EditText) this.findViewById(R.id.pay_dsf_number);
        add_order_two_number = (TextView) this.findViewById(R.id.add_order_two_number);
        pay_ssf_cacard_name = (TextView) this.findViewById(R.id.pay_ssf_cacard_name);
        pay_ssf_cacard_ye = (TextView) this.findViewById(R.id.pay_ssf_cacard_ye);
        pay_dsf_jf_money = (EditText) this.findViewById(R.id.pay_dsf_jf_money);
    }
    
    /**
     * Exactly 11 characters are required; other lengths show a toast and return false, including
     * when the back handlers call it.
     */
    public boolean check() {
        boolean flag = false;
        if (pay_dsf_number.getText().length() != 11) {
            showToast("请输入11位正确的电视费单号");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 下一步
     */
    public void nextPage(View v) {
        if (!check()) {
            return;
        }
        String msg = "正在查询欠费信息，请稍后。";
        // The progress dialog is dismissed on both branches below, before any page change or
        // toast.
        ProgressDialog proDialog = this.loading(msg);
        TRequest treq = new TRequest();
        treq.setCateg("jobProductKhksysBoss").setFunc("useUserAccountInfo");
        treq.getParams().addByName("cardId", pay_dsf_number.getText().toString().trim());
        TResponse resp = new KhkAjax(treq).send();
        
        if (resp.getCode().equals("0")) {
            // Set only on success, so the summary label, and with it the saved cart info and the
            // payment request, hold a card number the lookup accepted.
            add_order_two_number.setText(pay_dsf_number.getText());
            String name = resp.getAddits().getValueByName("name");
            String limitPayAmount = resp.getAddits().getValueByName("limitPayAmount");
            // 只显示姓名的最后一个字，其余用*代替
            int lastIndex = name.length() - 1;
            // Example: a three-character name gives lastIndex = 2, keeps the last character and
            // prepends two stars, so the length is unchanged. The name must be non-empty, since
            // lastIndex is -1 otherwise and substring throws.
            name = name.substring(lastIndex, lastIndex+1);
            for (int i = 0; i < lastIndex; i++) {
                name = "*" + name;
            }
            // limitPayAmount from the response is shown as the balance; the payment amount field
            // is left as the user typed it.
            pay_ssf_cacard_ye.setText(limitPayAmount);// 余额
            pay_ssf_cacard_name.setText(name);// 姓名
            unLoading(proDialog);
            isInOrderDb = true;
            nextStep();
        } else {
            unLoading(proDialog);
            showToast(resp.getMsg());
        }
    }
    
   /**
    * 下一步
    * @param v
    */
    public void nextPageThree(View v) {
        // Any non-empty text passes; the amount is not parsed here and is sent as entered in
        // on_complete.
        if (pay_dsf_jf_money.getText().length()> 0 ) {
            nextStep();
        } else {
            showToast("请输入缴费金额");
        }
    }
    
    /**
     * Saves the cart order only when the user picks OK, then returns false in every case, so the
     * back handlers go on to leave the screen.
     */
    private boolean showMsgDialog() {
        int msg = this.showMessageBlockCancel("提示", "你的订单未完成，确定将此次购买记录到购物车，方便下次直接支付？");
        if (msg == MessageBox.BTN_OK) {
            TOrder order = new TOrder();
            order.setFdOrderCreatetime(new Date(System.currentTimeMillis()));
            order.setFfOrderMoney(0.00f);
            order.setFiOrderType(6);
            order.setFsOrderDesc("缴纳电视费");
            order.setFsOrderInfo(add_order_two_number.getText().toString().trim());
            long orderId = dataOrder.insert(order);
            Log.i("数据库插入", Long.valueOf(orderId).toString());
        }
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuit order means the dialog is shown only when every earlier test passes;
        // because showMsgDialog returns false, the key then still reaches the base handler.
        if (keyCode != KeyEvent.KEYCODE_BACK || !isPageOne() || !isInOrderDb || !check() || oldOrderId !=0
                || !showMsgDialog()) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
         
    }
    
    @Override
    public void back_onclick(View view) {
        // Same chain as onKeyDown: the base back action runs after the optional save dialog.
        if (!isPageOne() || !isInOrderDb || !check() || oldOrderId != 0 || !showMsgDialog()) {
            super.back_onclick(view);
        }
    }
    
    /**
     * 完成支付
     * @param v
     */
    public void on_complete(View v) {
        TRequest treq;
        TResponse resp;
        // Opened before the password check so progress shows during it; each failure path closes
        // it.
        ProgressDialog pDialog = this.loading("正在提交订单,请稍候...");
        if (!payPassTest()) {
            unLoading(pDialog);
            return;
        }
        treq = new TRequest();
        treq.setCateg("jobProductKhksysBoss").setFunc("buyCashPayCombin");
        // 以下是业务数据填写
        treq.getParams().addByName("CAcard", add_order_two_number.getText().toString())
                .addByName("money", pay_dsf_jf_money.getText().toString());
        resp = new KhkAjax(treq).send();
        String tradeNo = resp.getAddits().getValueByName("tradeNo");
        // A null or empty trade number is treated as failure, and the server message is shown.
        if (tradeNo == null || "".equals(tradeNo)) {
            unLoading(pDialog);
            showToast(resp.getMsg());
        } else {
            // The resumed cart order is deleted only once the payment has produced a trade number.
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
