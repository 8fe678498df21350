/*
 * Runs a three-page payment flow for a telecom phone bill. page_dxone requires an 11-character
 * number with the DXcheck box checked, and on_nextLayout queries the arrears and advances.
 * on_dxcomplete then submits the number and amount after the password check. olddataId marks a
 * resumed cart order, and isInOrderDb is set after a successful query. When both allow it, leaving
 * page one offers to save the number as an unpaid order of type 5. A returned trade number deletes
 * the resumed order and opens OrderInfo.
 */
package com.talvafen;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ORM.TOrder;

import java.text.SimpleDateFormat;
import java.util.Date;

import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.TDataCrmOrder;

/**
 * 电信话费
 */
public class PayDxtxfActivity extends OrderActivityBase {
    /**
     * DXjf is prefilled with the arrears but stays editable; its text is sent as the payment
     * amount.
     */
    private EditText dxnumber, DXjf;// 号码 金额（选填）
    private TextView  dxnumbertxt,DXqf;// 欠费
    private CheckBox DXcheck;
    private  TDataCrmOrder dataOrder; 
    TResponse rs=new TResponse();
    /**
     * 0 unless the screen was opened for a saved cart order, since Bundle.getInt defaults to 0 for
     * a missing key.
     */
    private int olddataId=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_dxtxf);
        // init runs before the input fields are looked up; it only touches the page containers and
        // title views.
        init();
        dataOrder = (TDataCrmOrder) KhkApplication.getInstance().getCrmClass("TDataCrmOrder");
        dxnumbertxt = (TextView) this.findViewById(R.id.add_order_DXtwo_number);
        dxnumber = (EditText) this.findViewById(R.id.pay_dxtxf_number);
        DXqf = (TextView) this.findViewById(R.id.pay_dxtxf_qf_money);
        DXjf = (EditText) this.findViewById(R.id.pay_dxtxf_jf_money);
        DXcheck = (CheckBox) this.findViewById(R.id.DXcheck);
        Bundle params = this.getIntent().getExtras();
        if(params != null){
            olddataId = params.getInt("orderId");
            String number = params.getString("number");
            // Here a resumed number is only prefilled; the user still taps through page one to run
            // the query.
            dxnumber.setText(number);
        }
    }
    
    public void page_dxone(View v) {
        // Both conditions are required; failing either one shows the same prompt for a phone
        // number.
        if (dxnumber.getText().toString().length()== 11&&DXcheck.isChecked()) {
            dxnumbertxt.setText(dxnumber.getText().toString());
            // on_nextLayout returns after the query, so DXqf already holds the new arrears when it
            // is copied; if the query failed, DXqf keeps its earlier text.
            on_nextLayout(v);
            DXjf.setText(DXqf.getText().toString());
        } else {
            showToast("请输入手机号码");
        }
    }
    

    // 找到各个控件，初始化界面状态
    private void init() {
        payOne = this.findViewById(R.id.pay_DXone);
        payTwo = this.findViewById(R.id.pay_DXtwo);
        payThree = this.findViewById(R.id.pay_DXpass_test);
        payTplOne = (TextView) this.findViewById(R.id.pay_tpl_DXone);
        payTplTwo = (TextView) this.findViewById(R.id.pay_tpl_DXtwo);
        payTplThree = (TextView) this.findViewById(R.id.pay_tpl_DXthree);
        setTitleTpl("1");
        payOne.setVisibility(View.VISIBLE);
        payTwo.setVisibility(View.GONE);
        payThree.setVisibility(View.GONE);
    }
    
    @Override
    public void on_nextLayout(View v) {
        // No length check here; the number is validated by page_dxone before this is called.
        String msg = "正在查询欠费信息......";
        ProgressDialog proDialog = this.loading(msg);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
        TRequest treq = new TRequest();
        treq.setCateg("product").setFunc("useQueryByThirdLevelMenu");
        treq.setProductId(421L);
        // Same query service and product id as the electricity screen, with different menu codes
        // plus a fourth menu level.
        treq.getParams().addByName("USER_ID", "11223344")
                .addByName("MENU1_CODE", "04087101")
                .addByName("MENU2_CODE", "0000000")
                .addByName("MENU3_CODE", "usercode")
                .addByName("MENU4_CODE", "PHONE")
                .addByName("USER_CODE", dxnumber.getText().toString().trim())
                .addByName("YEARMONTH", df.format(new Date(System.currentTimeMillis())));
        TResponse resp = new KhkAjax(treq).send();
        // Only code "0" advances; isInOrderDb is set before moving on so a later exit can offer to
        // save.
        if (resp.getCode().equals("0")) {
            String money = resp.getAddits().getValueByName("AMT_QF");
            DXqf.setText(money);
            isInOrderDb = true;
            unLoading(proDialog);
            nextStep();
        } else {
            unLoading(proDialog);
            showToast(resp.getMsg());
        }
    }
    
    /**
     * Returns false in every case, so the back handlers continue to the base behaviour after the
     * dialog.
     */
    private boolean showMsgDialog() {
        int msg =this.showMessageBlockCancel("提示", "你的订单未完成，确定将此次购买记录到购物车，方便下次直接支付？"); 
        if (msg == MessageBox.BTN_OK) {
            TOrder order = new TOrder();
            order.setFdOrderCreatetime(new Date(System.currentTimeMillis()));
            order.setFfOrderMoney(0.00f);
            order.setFiOrderType(5);
            order.setFsOrderDesc("缴纳电信通信费");
            order.setFsOrderInfo(dxnumbertxt.getText().toString().trim());
            long orderId = dataOrder.insert(order);
            Log.i("数据库插入", Long.valueOf(orderId).toString());
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // No check() call here, so the dialog depends only on the page, a successful query and a
        // fresh payment.
        if (keyCode != KeyEvent.KEYCODE_BACK || !isPageOne() || !isInOrderDb || olddataId != 0
                || !showMsgDialog()) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    @Override
    public void back_onclick(View v) {
        // The negated conjunction is the same test as in onKeyDown; because showMsgDialog returns
        // false, super.back_onclick always runs.
        if (!(isPageOne() && isInOrderDb && olddataId == 0 && showMsgDialog())) {
            super.back_onclick(v);
        }
    }

    public void on_dxcomplete(View v) {
        TRequest treq;
        TResponse resp;
        // Opened before the password check; the failure paths below close it.
        ProgressDialog pDialog = this.loading("正在提交订单,请稍候...");
        if (!payPassTest()) {
            unLoading(pDialog);
            return;
        }
        treq = new TRequest();
        treq.setCateg("jobProductBankBoc").setFunc("buyDxPaymentCombin");
        // 以下是业务数据填写
        treq.getParams().addByName("zjphone", dxnumbertxt.getText().toString())
                .addByName("money", DXjf.getText().toString());

        resp = new KhkAjax(treq).send();
        String tradeNo = resp.getAddits().getValueByName("tradeNo");
        // A null or empty trade number counts as failure, and the server message is shown instead.
        if (tradeNo == null || "".equals(tradeNo)) {
            unLoading(pDialog);
            showToast(resp.getMsg());
        } else {
            // The resumed cart order is removed only after the payment returns a trade number.
            if (olddataId != 0) {
                TOrder order = new TOrder();
                order.setFiOrderId(olddataId);
                dataOrder.delete(order);
            }
            Bundle b = new Bundle();
            b.putString("tradeNo", tradeNo);
            this.showActivity(OrderInfo.class, b);
            this.finish();
        }
    }
}
