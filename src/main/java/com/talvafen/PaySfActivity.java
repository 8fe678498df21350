/*
 * Pays a water bill in steps. Step one takes a bill number of at least nine characters and asks
 * the server for the amount owed. On success it fills step two with the number and amount and sets
 * isInOrderDb, which is what lets the back handlers offer to save the unfinished purchase. A later
 * step submits the bill number and opens the order-detail screen with the returned trade number.
 * Opened with extras, it restores a saved bill number, runs the query at once and deletes the
 * saved record after a successful payment.
 */
package com.talvafen;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ORM.TOrder;

import java.text.SimpleDateFormat;
import java.util.Date;

import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.TDataCrmOrder;

/**
 * 缴纳水费
 *
 */
public class PaySfActivity extends OrderActivityBase {

    TResponse rs = new TResponse();
    private TDataCrmOrder dataOrder;
    /**
     * oldOrderId 若有orderId 则订单已缓存
     */
    private int oldOrderId=0;
    private EditText pay_sf_number;
    private TextView add_order_two_number,pay_sf_qf_money
            ,pay_sf_jf_money;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_sf);

        dataOrder = (TDataCrmOrder)KhkApplication.getInstance().getCrmClass("TDataCrmOrder");
        init();
        Bundle params = this.getIntent().getExtras();
        if(params != null){
            // getInt yields 0 when the key is absent, so 0 means there is no saved order to delete
            // later.
            oldOrderId = params.getInt("orderId");
            String number = params.getString("number");

            pay_sf_number.setText(number);
            // Calls the overridden query directly, so a restored number triggers the server lookup
            // as soon as the screen opens.
            on_nextLayout(new View(this));
        }

    }

    private void init() {

        payOne=findViewById(R.id.pay_one);
        payTwo=findViewById(R.id.pay_two);
        payThree=findViewById(R.id.pay_pass_test);


        payTplOne = (TextView)findViewById(R.id.pay_tpl_one);
        payTplTwo = (TextView)findViewById(R.id.pay_tpl_two);
        payTplThree = (TextView)findViewById(R.id.pay_tpl_three);

        setTitleTpl("1");

        payOne.setVisibility(View.VISIBLE);
        payTwo.setVisibility(View.GONE);
        payThree.setVisibility(View.GONE);


        // 水费
        pay_sf_number = (EditText) findViewById(R.id.pay_sf_number);
        add_order_two_number=(TextView)findViewById(R.id.add_order_two_number);
        pay_sf_qf_money=(TextView)findViewById(R.id.pay_sf_qf_money);
        pay_sf_jf_money=(TextView)findViewById(R.id.pay_sf_jf_money);
    }

    public boolean check(){

        // An 8-character number is rejected; 9 or more characters of any kind pass.
        if(pay_sf_number.getText().length() < 9){
            showToast("请输入正确的水费单号");
            return false;
        }

        return true;
    }

    @Override
    public void on_nextLayout(View v){
        if(check()){
            ProgressDialog prDialog = loading("正在查询，请稍后");

            // Formats the billing month from the device clock as six digits: four for the year,
            // then two for the month.
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
            TRequest treq = new TRequest();
            // Only USER_CODE and YEARMONTH vary between calls; the product id and the other
            // parameters are sent unchanged every time.
            treq.setCateg("product")
                    .setFunc("useQueryByThirdLevelMenu")
                    .setProductId(421L)
                    .getParams()
                    .addByName("USER_ID", "11223344")
                    .addByName("MENU1_CODE", "04087101")
                    .addByName("MENU2_CODE", "0000000")
                    .addByName("MENU3_CODE", "usrcod")
                    .addByName("USER_CODE", pay_sf_number.getText().toString())
                    .addByName("YEARMONTH", sf.format(new Date()));

            TResponse resp = new KhkAjax(treq).send();

            // A code of "0" is the only success case; any other code keeps the screen on step one
            // and shows the server message.
            if (resp.getCode().equals("0")) {
                add_order_two_number.setText(pay_sf_number.getText());
                String balance = resp.getAddits().getValueByName("AMT_QF");
                pay_sf_qf_money.setText(balance);
                // The amount to pay is copied from the owed amount, so both labels show the AMT_QF
                // value.
                pay_sf_jf_money.setText(pay_sf_qf_money.getText().toString());
                unLoading(prDialog);
                // Set before nextStep() so the back handlers can later offer to save this bill.
                isInOrderDb = true;
                nextStep();
            } else {
                unLoading(prDialog);
                this.showToast(resp.getMsg());
            }

        }
    }

    private boolean showMsgDialog(){
        // Returns false in every case, so back handling always continues after the dialog. Only OK
        // writes a record, with zero money, type code 1 and the bill number from step two.
        int msg = showMessageBlockCancel("提示","你的订单未完成，确定将此次购买记录到购物车，方便下次直接支付？");
        if(msg == MessageBox.BTN_OK){
            TOrder order = new TOrder();
            order.setFdOrderCreatetime(new Date(System.currentTimeMillis()));
            order.setFfOrderMoney(0.0f);
            order.setFiOrderType(1);
            order.setFsOrderDesc("缴纳水费");
            order.setFsOrderInfo(add_order_two_number.getText().toString().trim());
            Long orderId=this.dataOrder.insert(order);
            Log.i("数据库插入",orderId.toString());
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A screen restored from a saved order skips the prompt, so the bill is not saved twice.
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
        ProgressDialog pDialog = loading("正在提交订单,请稍候...");

        // The loading dialog is already open, so this early return must dismiss it.
        if (!payPassTest()){
            unLoading(pDialog);
            return;
        }

        TRequest treq = new TRequest();
        // Only the bill number goes in the request; the owed amount shown on step two is not sent.
        treq.setCateg("jobProductBankBoc")
                .setFunc("buySfPaymentCombin")
                .getParams()
                .addByName("sfnum",add_order_two_number.getText().toString());

        TResponse resp = new KhkAjax(treq).send();

        String tradeNo = resp.getAddits().getValueByName("tradeNo");
        // A missing or empty tradeNo counts as failure, and any saved record is then kept.
        if(tradeNo == null || "".equals(tradeNo)){
            unLoading(pDialog);
            showToast(resp.getMsg());
            return ;
        }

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
