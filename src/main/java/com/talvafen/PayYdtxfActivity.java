/*
 * Pays a mobile phone bill in steps. Step one checks an 11-character number and copies it to step
 * two. A later step sends that number and the typed amount to the server and opens the
 * order-detail screen once a trade number comes back. Opened with extras, it restores a saved
 * number and skips step one, then deletes that saved record after a successful payment.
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
 * 缴纳移动话费
 *
 */
public class PayYdtxfActivity extends OrderActivityBase {

    TResponse rs = new TResponse();
    private TDataCrmOrder dataOrder;

    /**
     * oldOrderId 若有orderId 则订单已缓存
     */
    private int oldOrderId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ydtxf);
        init();


        dataOrder = (TDataCrmOrder)KhkApplication.getInstance().getCrmClass("TDataCrmOrder");
        Bundle parmas=getIntent().getExtras();
        if(parmas != null){
            // 0, the getInt default for a missing key, means no saved order exists.
            oldOrderId = parmas.getInt("orderId");
            String number = parmas.getString("number");
            ydnumber.setText(number);
            // Reuses the step-one handler with a throwaway View, so a restored number still has to
            // pass check().
            page_one(new View(this));
        }
    }

    // 话费
    private TextView ydnumbertxt;
    private EditText ydnumber,YDjf;
    private void init() {

        payOne=findViewById(R.id.pay_YDone);
        payTwo=findViewById(R.id.pay_YDtwo);
        payThree=findViewById(R.id.pay_YDpass_test);

        payTplOne = (TextView)findViewById(R.id.pay_tpl_YDone);
        payTplTwo = (TextView)findViewById(R.id.pay_tpl_YDtwo);
        payTplThree = (TextView)findViewById(R.id.pay_tpl_YDthree);

        setTitleTpl("1");

        payOne.setVisibility(View.VISIBLE);
        payTwo.setVisibility(View.GONE);
        payThree.setVisibility(View.GONE);




        // 移动
        ydnumbertxt = (TextView) findViewById(R.id.add_order_YDtwo_number);
        ydnumber = (EditText) findViewById(R.id.pay_ydtxf_number);
        YDjf=
                (EditText) findViewById(R.id.pay_ydtxf_jf_money);

    }

    public boolean check(){
        // Only the length is tested: exactly 11 characters pass.
        if(ydnumber.getText().length() != 11){
            showToast("请输入正确的11位手机号码");
            return false;
        }

        return true;
    }

    public void page_one(View v){
        if(check()){
            ydnumbertxt.setText(ydnumber.getText().toString());
            on_nextLayout(v);
        }

    }

    private boolean showMsgDialog(){
        // Returns false whatever the answer, so back handling always proceeds; only OK saves a
        // record.
        int msg = showMessageBlockCancel("提示","你的订单未完成，确定将此次购买记录到购物车，方便下次直接支付？");
        if(msg == MessageBox.BTN_OK){
            TOrder order = new TOrder();
            order.setFdOrderCreatetime(new Date(System.currentTimeMillis()));
            order.setFfOrderMoney(0.0f);
            // Type code 3 distinguishes this record from those the sibling screens write.
            order.setFiOrderType(3);
            order.setFsOrderDesc("缴纳移动通信费");
            order.setFsOrderInfo(ydnumbertxt.getText().toString().trim());

            Long orderId=this.dataOrder.insert(order);
            Log.i("数据库插入",orderId.toString());
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A screen restored from a saved order skips the prompt to avoid saving the number again.
        if(keyCode ==KeyEvent.KEYCODE_BACK && isPageOne() && isInOrderDb && check()){
            if( oldOrderId != 0)
                return super.onKeyDown(keyCode, event);

            if(showMsgDialog())
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void back_onclick(View view) {
        if(isPageOne() && isInOrderDb && check()){
            if( oldOrderId != 0){
                super.back_onclick(view);
                return;
            }

            if(showMsgDialog())
                return ;
        }

        super.back_onclick(view);
    }

    public void on_complete(View v){

        // The loading dialog opens first, so each early return below must dismiss it.
        ProgressDialog pDialog = loading("正在提交订单,请稍候...");

        if (!payPassTest()){
            unLoading(pDialog);
            return;
        }
        TRequest treq = new TRequest();
        // The number comes from the step-two label and the amount comes from YDjf.
        treq.setCateg("jobProductBankBoc")
                .setFunc("buyYdPaymentCombin")
                .getParams()
                .addByName("mPhone",ydnumbertxt.getText().toString())
                .addByName("money",YDjf.getText().toString());

        TResponse resp = new KhkAjax(treq).send();

        String tradeNo = resp.getAddits().getValueByName("tradeNo");
        if(tradeNo == null || "".equals(tradeNo)){
            unLoading(pDialog);
            showToast(resp.getMsg());
            return ;
        }

        // Deletion happens only after a trade number was returned, so a failed payment keeps the
        // saved record.
        if (oldOrderId != 0) {
            // 删除已有订单
            TOrder order = new TOrder();
            order.setFiOrderId(oldOrderId);
            dataOrder.delete(order);
        }

        // 跳到支付完成界面
        Bundle b = new Bundle();
        b.putString("tradeNo", tradeNo);
        this.showActivity(OrderInfo.class, b);
        this.finish();


    }


}
