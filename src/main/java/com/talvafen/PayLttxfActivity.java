/*
 * Runs a payment flow for a phone number in steps. Step one accepts an 11-character number. A
 * later step sends that number and an amount to the server and, once a trade number comes back,
 * opens the order-detail screen. When opened with extras, it restores a saved number, skips step
 * one and remembers the saved order's id so that record can be deleted after payment.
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
 * 缴纳联通话费
 *
 */
public class PayLttxfActivity extends OrderActivityBase {

    TResponse rs = new TResponse();
    private TDataCrmOrder dataOrder;

    /**
     * oldOrderId 若有orderId 则订单已缓存
     */
    private int oldOrderId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_lttxf);
        init();

        dataOrder = (TDataCrmOrder)KhkApplication.getInstance().getCrmClass("TDataCrmOrder");

        Bundle parmas=getIntent().getExtras();
        if(parmas != null){
            // Bundle.getInt returns 0 when the key is missing, so 0 means the screen was not
            // opened from a saved order.
            oldOrderId = parmas.getInt("orderId");
            String number = parmas.getString("number");
            ltnumber.setText(number);
            // Re-runs the step-one handler with a throwaway View, so a restored number of the
            // wrong length stops here with a toast.
            page_ltone(new View(this));
        }

    }
    // 话费
    private TextView ltnumbertxt;
    private EditText ltnumber,LTjf;
    private void init() {

        payOne=findViewById(R.id.pay_LTone);
        payTwo=findViewById(R.id.pay_LTtwo);
        payThree=findViewById(R.id.pay_LTpass_test);

        payTplOne = (TextView)findViewById(R.id.pay_tpl_LTone);
        payTplTwo = (TextView)findViewById(R.id.pay_tpl_LTtwo);
        payTplThree = (TextView)findViewById(R.id.pay_tpl_LTthree);

        setTitleTpl("1");

        payOne.setVisibility(View.VISIBLE);
        payTwo.setVisibility(View.GONE);
        payThree.setVisibility(View.GONE);



        // 联通
        ltnumbertxt = (TextView) findViewById(R.id.add_order_LTtwo_number);
        ltnumber = (EditText) findViewById(R.id.pay_lttxf_number);
        LTjf=
                (EditText) findViewById(R.id.pay_lttxf_jf_money);
    }

    public boolean check(){
    	
        // Only the length is tested: any 11 characters pass, while 10 or 12 show the toast and
        // return false.
        if(ltnumber.getText().length() != 11){
            showToast("请输入正确的11位联通号码");
            return false;
        }

        return true;
    }

    public void page_ltone(View v){
        if(check()){
            // Later steps read the number from this step-two label, not from the input field.
            ltnumbertxt.setText(ltnumber.getText().toString());
            on_nextLayout(v);
        }

    }

    private boolean showMsgDialog(){
        // Returns false whatever the answer, so callers go on to the base back handling; only OK
        // writes a record.
        int msg = showMessageBlockCancel("提示","你的订单未完成，确定将此次购买记录到购物车，方便下次直接支付？");
        if(msg == MessageBox.BTN_OK){
            TOrder order = new TOrder();
            order.setFdOrderCreatetime(new Date(System.currentTimeMillis()));
            order.setFfOrderMoney(0.0f);
            // Type code 4 sets this record apart from the water (1) and mobile (3) records saved
            // by the sibling screens.
            order.setFiOrderType(4);
            order.setFsOrderDesc("缴纳联通通信费");
            order.setFsOrderInfo(ltnumbertxt.getText().toString().trim());

            if(this.dataOrder!=null)
            {
                Long orderId=this.dataOrder.insert(order);
                Log.i("数据库插入",orderId.toString());
            }
        }


        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A screen restored from a saved order skips the prompt, so the same number is not saved
        // twice.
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

    public void on_ltcomplete(View v){
        // The dialog opens before the password check, so each early return must dismiss it.
        ProgressDialog pDialog = loading("正在提交订单,请稍候...");

        if (!payPassTest()){
            unLoading(pDialog);
            return;
        }
        TRequest treq = new TRequest();
        treq.setCateg("jobProductBankBoc")
                .setFunc("buyLtPaymentCombin")
                .getParams()
                .addByName("mPhone",ltnumbertxt.getText().toString())
                .addByName("money",LTjf.getText().toString());

        TResponse resp = new KhkAjax(treq).send();

        // A missing or empty tradeNo is the only failure test; the saved record is then kept.
        String tradeNo = resp.getAddits().getValueByName("tradeNo");
        if(tradeNo == null || "".equals(tradeNo)){
            unLoading(pDialog);
            showToast(resp.getMsg());
            return ;
        }

        if (oldOrderId != 0) {
            //删除已有订单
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
