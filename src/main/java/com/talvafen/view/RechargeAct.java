/*
 * Lets a logged-in user pay one of the six bill kinds named in Title, each chosen by a tab button.
 * onCreate builds the views and selects the tab named by the intent, and onViewShow loads the
 * user's bound bank card. The query button runs onBalance to fill in the holder name and the
 * amount owed; for some kinds it polls through getBalance, handler and showBalance. The pay button
 * runs onComplete, which validates the input and checks the pay password before CompleteStart
 * sends the payment. The fields selectButtonId, queryBalance and overresp carry state between
 * these steps.
 */
package com.talvafen.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talvafen.ActivityBase;
import com.talvafen.KhkApplication;
import com.talvafen.Login;
import com.talvafen.ProgressDialog;
import com.talvafen.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import talvafen.net.ThreadSleep;

import khk.common.TList;
import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.DataListTool;
import khk.tools.SpinnerAdapter;

public class RechargeAct extends ActivityBase {

    Spinner sp_txType;

    Spinner sp_JFJE;
    /**
     * Holds the six tab buttons in layout order. Title and Hint are indexed in parallel with it,
     * so index 1 (tabBtn2) gets the title 通信缴费 and the 11-digit phone hint.
     */
    ImageButton[] TabList;
    String[] Title = new String[]{"电视缴费", "通信缴费", "上网缴费", "缴水费", "缴电费", "煤气缴费"};
    String[] Hint = new String[]{"", "请输入11位的手机号码", "", "", "", ""};

    String DFJson;
    protected EditText et_jfh;
    protected EditText et_jfje;
    protected EditText et_zfmm;
    protected EditText et_hm;
    protected TextView tv_txType2;
    protected String jfjeError = "请输入正确的缴费金额";
    /**
     * View id of the current tab, set by TabCheckOnClick. CompleteStart and onBalance branch on it
     * to choose which request to build.
     */
    protected int selectButtonId;
    protected String selectBankType;

    /**
     * True while a balance query or its polling is running, so repeated taps of the query button
     * are ignored. Every end path of onBalance, getBalance and showBalance resets it, and so does
     * switching tabs.
     */
    boolean queryBalance = false;
    ProgressDialog balanceDialog;
    /**
     * Last successful electricity query response. CompleteStart copies its trade number, user
     * number, amount and month into the payment request.
     */
    TResponse overresp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);


        sp_txType = (Spinner)findViewById(R.id.sp_txType);
        SpinnerAdapter adapter = new SpinnerAdapter(this,
                android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.recharge_tx_type));
        sp_txType.setAdapter(adapter);

        sp_JFJE = (Spinner)findViewById(R.id.sp_JFJE);
        SpinnerAdapter adapterjfje = new SpinnerAdapter(this,
                android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.recharge_jf_je));
        sp_JFJE.setAdapter(adapterjfje);

        et_jfh = (EditText)findViewById(R.id.et_jfh);
        et_jfje = (EditText)findViewById(R.id.et_jfje);
        et_zfmm = (EditText)findViewById(R.id.et_zfmm);
        et_hm = (EditText)findViewById(R.id.et_hm);
        tv_txType2 = (TextView)findViewById(R.id.tv_txType2);
        // The region starts as 云南 until the user picks another from the operator's list in
        // showSelectList.
        tv_txType2.setText("云南");
        //选择通信缴费的地区
        tv_txType2.setOnClickListener(onSelectYYS);

        //传入手机号
        et_jfh.setText(this.getIntent().getStringExtra("number"));

        //获取标签对象
        TabList = new ImageButton[]{(ImageButton) findViewById(R.id.tabBtn1), (ImageButton) findViewById(R.id.tabBtn2),
                (ImageButton) findViewById(R.id.tabBtn3), (ImageButton) findViewById(R.id.tabBtn4), (ImageButton) findViewById(R.id.tabBtn5), (ImageButton) findViewById(R.id.tabBtn6)};



        // A missing SelectIndex defaults to 1, which opens the communication tab (tabBtn2). The
        // index must be 0 to 5, or the array access throws.
        TabCheckOnClick(TabList[this.getIntent().getIntExtra("SelectIndex", 1)]);
    }

    @Override
    protected void onViewShow() {
        super.onViewShow();
        // passportId "0" marks a user who is not logged in; then the payment section stays as laid
        // out and nothing is fetched.
        if (!KhkApplication.getInstance().passportId.equals("0")) {
            findViewById(R.id.vPayInfo).setVisibility(View.VISIBLE);


            ProgressDialog pDialog = loading("正在查询,请稍候...");
            //先判断是否绑定银行卡
            TRequest treq = new TRequest();
            treq.setCateg("jobCommon1").setFunc("getBindBankList").setProductId(0);
            // send returns the response directly, so the dialog is closed right after and the
            // result is read in sequence.
            TResponse resp = new KhkAjax(treq).send();
            unLoading(pDialog);
            if (resp.getCode().equals("0")) {
                if (resp.getCount() != 0) {
                    // Tag "2" makes onLogin open the bank list picker (request 3) instead of the
                    // login screen.
                    findViewById(R.id.vBank).setTag("2");
                    List<TList> dataList = resp.getData();
                    boolean isExitis = false;
                    for (TList t : dataList) {
                        // Only the first entry whose field 3 is recognised as a bank is shown; the
                        // loop skips the others and stops at that entry.
                        if (!new DataListTool(this).isBank(t.getVValue(3))) {
                            continue;
                        } else {
                            isExitis = true;
                            selectBankType = t.getVValue(3);
                            ImageView imgView = (ImageView) findViewById(R.id.img_BankLogo);
                            imgView.setBackgroundResource(new DataListTool(this).getBankLogo(selectBankType));
                            // Shows only the last five characters of the card number, so
                            // "6222001234567890" shows "67890"; five or fewer characters are shown
                            // whole.
                            if (t.getVValue(5).length() > 5) {
                                ((TextView) findViewById(R.id.tv_BankNum)).setText(t.getVValue(5).substring(t.getVValue(5).length() - 5, t.getVValue(5).length()));
                            } else {
                                ((TextView) findViewById(R.id.tv_BankNum)).setText(t.getVValue(5));
                            }
                            break;
                        }
                    }
                    if (isExitis) {
                        findViewById(R.id.tv_noLogin).setVisibility(View.GONE);
                        findViewById(R.id.vBankList).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) findViewById(R.id.tv_noLogin)).setText("请先添加绑定您的银行卡");
                    }
                } else {
                    findViewById(R.id.vBank).setTag("2");
                    ((TextView) findViewById(R.id.tv_noLogin)).setText("请先添加绑定您的银行卡");
                }
            } else {
                // A failed lookup only shows the server message and leaves the card section
                // unchanged.
                showToast(resp.getMsg());
            }

        }
    }

    /**切换标签，改变界面控件*/
    public void TabCheckOnClick(View view) {
        // Switching tabs clears the query guard so the new tab's query button responds.
        queryBalance=false;
        // The third tab only shows a toast; the previous tab stays selected and its layout is
        // kept.
        if (view.equals(TabList[2])) {
            showToast("暂时不支持此类缴费功能！");
        } else {
            // The query button is hidden on the communication and gas tabs.
            if (view.equals(TabList[1]) || view.equals(TabList[5])) {
                findViewById(R.id.btn_query).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btn_query).setVisibility(View.VISIBLE);
            }

            // Resets to the default layout (name row and typed amount) before the loop applies the
            // rows specific to a tab.
            findViewById(R.id.LL_txType).setVisibility(View.GONE);
            findViewById(R.id.v_txType).setVisibility(View.GONE);
            findViewById(R.id.LL_txType2).setVisibility(View.GONE);
            findViewById(R.id.v_txType2).setVisibility(View.GONE);
            findViewById(R.id.LL_JFJEXL).setVisibility(View.GONE);
            findViewById(R.id.ll_HM).setVisibility(View.VISIBLE);
            findViewById(R.id.LL_JFJE).setVisibility(View.VISIBLE);
            et_jfje.setEnabled(true);
            for (int i = 0; i < TabList.length; i++) {
                if (view.equals(TabList[i])) {
                    view.setSelected(true);
                    ((TextView) findViewById(R.id.TitleLable)).setText(Title[i]);
                    selectButtonId = view.getId();
                    et_jfh.setHint(Hint[i]);
                    // The communication tab swaps in the operator and region rows and the fixed
                    // amount dropdown, and hides the name and typed amount.
                    if (selectButtonId==R.id.tabBtn2) {
                        findViewById(R.id.LL_txType).setVisibility(View.VISIBLE);
                        findViewById(R.id.v_txType).setVisibility(View.VISIBLE);
                        findViewById(R.id.LL_txType2).setVisibility(View.VISIBLE);
                        findViewById(R.id.v_txType2).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_HM).setVisibility(View.GONE);
                        findViewById(R.id.LL_JFJE).setVisibility(View.GONE);
                        findViewById(R.id.LL_JFJEXL).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Every other tab is deselected, so exactly one tab shows as selected after
                    // the loop.
                    TabList[i].setSelected(false);
                }
            }
        }

    }

    /**
     * Builds and sends the payment request for the current tab, and closes the activity on
     * success. onComplete calls it only after the pay password has passed.
     */
    protected void CompleteStart(){
        ProgressDialog pDialog = loading("正在查询,请稍候...");
        TRequest treq = new TRequest();

        // discountMoney is 0.995 of the entered amount, so "100" sends 99.5. new BigDecimal
        // throws NumberFormatException on text that is not a number.
        if (selectButtonId == R.id.tabBtn1) {
            //缴电视费
            treq.setCateg("jobProductKhksysBoss").setFunc("buyCashPayCAfromBank").getParams()
                    .addByName("CAcard", et_jfh.getText().toString())
                    .addByName("money", et_jfje.getText().toString()).addByName("bankType", "2")
                    .addByName("discountMoney", new BigDecimal(et_jfje.getText().toString()).multiply(new BigDecimal("0.995")).stripTrailingZeros().toPlainString());
        } else if (selectButtonId == R.id.tabBtn2) {
            //缴通信费
            treq.setCateg("jobProductThsvcLianPayment").setFunc("payPhoneFee").getParams()
                    .addByName("userNumber", et_jfh.getText().toString())
                    .addByName("bankType", "2")
                    .addByName("payAmt", sp_JFJE.getSelectedItem().toString())
                    .addByName("operation", sp_txType.getSelectedItem().toString())
                    .addByName("areaId", tv_txType2.getText().toString());
        } else if (selectButtonId == R.id.tabBtn4) {
            //缴水费
            if (!et_jfje.getText().toString().equals("")&&!et_jfje.getText().toString().equals("0")) {
                // An amount of "" or "0" is taken as nothing owed and nothing is sent; text such
                // as "0.00" is not caught here.
                treq.setCateg("jobProductBankBoc").setFunc("buySfPaymentCombin").getParams()
                        .addByName("jfhm", et_jfh.getText().toString())
                        .addByName("bankType", "2")
                        .addByName("money", et_jfje.getText().toString())
                        .addByName("discountMoney", new BigDecimal(et_jfje.getText().toString()).multiply(new BigDecimal("0.995")).stripTrailingZeros().toPlainString());
            } else {
                // The dialog must be closed on this early return because the shared unLoading
                // below is skipped.
                showToast("未欠费！");
                unLoading(pDialog);
                return;
            }
        } else if (selectButtonId == R.id.tabBtn5) {
            //缴电费
            // overresp is set only by a successful electricity query in onBalance: without one
            // nothing owed is known, and the payment stops at "未欠费！".
            if (overresp != null && !et_jfje.getText().toString().equals("")&&!et_jfje.getText().toString().equals("0")) {
                // The amount paid comes from the query response; the typed amount only feeds
                // discountMoney, so "10" sends 9.95 after trailing zeros are stripped.
                treq.setCateg("jobProductThsvcYft").setFunc("payElecbill").setProductId(0).getParams()
                        .addByName("tradeNumber", overresp.getAddits().getValueByName("tradeNumber"))
                        .addByName("userNumber", overresp.getAddits().getValueByName("userNumber"))
                        .addByName("payAmt", overresp.getAddits().getValueByName("payAmt"))
                        .addByName("payMonth", overresp.getAddits().getValueByName("payMonth"))
                        .addByName("discountMoney", new BigDecimal(et_jfje.getText().toString()).multiply(new BigDecimal("0.995")).stripTrailingZeros().toPlainString())
                        .addByName("bankType", "2");
            } else {
                showToast("未欠费！");
                unLoading(pDialog);
                return;
            }
        } else if (selectButtonId == R.id.tabBtn6) {
            //煤气缴费
            treq.setCateg("jobProductKhksysItgodo").setFunc("buyChargeAllfromBank").setProductId(422).getParams()
                    .addByName("chargeType", "GAS")
                    .addByName("payNum", et_jfh.getText().toString())
                    .addByName("money", et_jfje.getText().toString())
                    .addByName("bankType", "2")
                    .addByName("discountMoney",new BigDecimal(et_jfje.getText().toString()).multiply(new BigDecimal("0.995")).stripTrailingZeros().toPlainString());
        }
        TResponse resp = new KhkAjax(treq).send();
        unLoading(pDialog);
        // On code "0" the application's isRecharge flag is set and realUserCName is cleared before
        // the activity closes.
        if (resp.getCode().equals("0")) {
            KhkApplication.getInstance().isRecharge = true;
            showToast("缴费提交成功！缴费结果可以到历史记录进行查看！");
            KhkApplication.getInstance().realUserCName="";
            finish();
        } else {
            // This exact message opens payAct instead of showing a toast.
            if (resp.getMsg().equals("账户余额不足")) {
                showActivity(payAct.class);
            } else {
                showToast(resp.getMsg());
            }
        }

    }



    /**
     * Checks run in order and stop at the first failure: a number of at least six characters, then
     * the amount unless on the communication tab (whose amount comes from the dropdown), then
     * login, then the pay password.
     */
    public void onComplete(View view) {
        //先判断缴费条件
        selectBankType = "2";
        if (et_jfh.getText().length() < 6) {

            Toast.makeText(getApplicationContext(), "请输入正确的缴费号", Toast.LENGTH_LONG).show();
        } else if (et_jfje.getText().length() < 1&&selectButtonId!=R.id.tabBtn2) {
            Toast.makeText(getApplicationContext(), jfjeError, Toast.LENGTH_LONG).show();
        } else if (KhkApplication.getInstance().passportId.equals("0")) {
            Toast.makeText(getApplicationContext(), "需要先登录才能使用此功能", Toast.LENGTH_LONG).show();
            // Request code 1 makes onActivityResult reload the bank card once login returns
            // RESULT_OK.
            startActivityForResult(new Intent(RechargeAct.this, Login.class), 1);
        } else if(selectBankType==null){
            showToast("请选择用于缴费的银行卡！");
        }else {
            //开始支付
            ProgressDialog pDialog = loading("正在提交订单,请稍候...");
            //判断支付密码是否正确
            if (!payPassTest()) {
                unLoading(pDialog);
            } else {
                unLoading(pDialog);
                CompleteStart();
            }
        }
    }

    /**
     * Returns false with a toast for a blank password without contacting the server; otherwise the
     * server's payPassCheck decides, with code "0" meaning correct. The password is trimmed both
     * for the empty test and for the request.
     */
    public boolean payPassTest() {
        boolean isok = true;
        if (isok && et_zfmm.getText().toString().trim().length() == 0) {
            isok = false;
            showToast("请输入支付密码");
        }
        if (isok) {
            TRequest treq = new TRequest();
            treq.setCateg("jobCommon1").setFunc("payPassCheck").getParams().addByName("payPass", et_zfmm.getText().toString().trim());
            TResponse resp = new KhkAjax(treq).send();
            if (!resp.getCode().equals("0")) {
                isok = false;
                showToast(resp.getMsg());
            }
        }
        return isok;
    }

    public void onBalance(View v) {

        if (!queryBalance) {
            //判断缴费条件

            if (et_jfh.getText().toString().length() > 5) {
                queryBalance = true;
                balanceDialog = loading("正在验证号码信息,请稍候...");
                TRequest treq = new TRequest();
                // This default request is kept only for communication and gas, which add
                // chargeType; the electricity, TV and water branches replace it.
                treq.setCateg("jobProductKhksysItgodo").setFunc("useQueryCharge").getParams()
                        .addByName("queryNum", et_jfh.getText().toString());
                if (selectButtonId == R.id.tabBtn5) {
                    //缴电费
                    treq = new TRequest();
                    treq.setCateg("jobProductThsvcYft").setFunc("queryElecbill").getParams()
                            .addByName("busiNumber", et_jfh.getText().toString());
                } else if (selectButtonId == R.id.tabBtn1) {
                    //缴电视费
                    treq = new TRequest();
                    treq.setCateg("product").setFunc("useUserAccountInfo").setProductId(424).getParams()
                            .addByName("cardId", et_jfh.getText().toString());
                } else if (selectButtonId == R.id.tabBtn2) {
                    //通信缴费
                    treq.getParams().addByName("chargeType", "MOBIL");

                } else if (selectButtonId == R.id.tabBtn6) {
                    //煤气缴费
                    treq.getParams().addByName("chargeType", "GAS");
                } else {
                    //缴水费
                    SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
                    treq.setCateg("product").setFunc("useQueryByThirdLevelMenu").setProductId(421).getParams()
                            .addByName("USER_ID", "11223344")
                            .addByName("MENU1_CODE", "04087101")
                            .addByName("MENU2_CODE", "0000000")
                            .addByName("MENU3_CODE", "usrcod")
                            .addByName("USER_CODE", et_jfh.getText().toString()).
                            addByName("YEARMONTH", sf.format(new Date()));
                }
                TResponse resp = new KhkAjax(treq).send();
                if (resp.getCode().equals("0")) {

                    // Electricity, TV and water are answered in one step. Communication and gas
                    // start polling through getBalance and leave balanceDialog open until polling
                    // ends.
                    if (selectButtonId == R.id.tabBtn5) {
                        unLoading(balanceDialog);
                        et_hm.setText(resp.getAddits().getValueByName("userName"));
                        et_jfje.setText(resp.getAddits().getValueByName("payAmt"));
                        // The whole response is kept so CompleteStart can reuse its fields for the
                        // electricity payment.
                        DFJson = resp.allMessage;
                        overresp = resp;
                        queryBalance = false;

                    } else if (selectButtonId == R.id.tabBtn1) {
                        unLoading(balanceDialog);
                        TList t = resp.getAddits().getVv();
                        et_hm.setText(t.getVValue(2));
                        et_jfje.setText(t.getVValue(3));
                        queryBalance = false;
                    } else if (selectButtonId == R.id.tabBtn4) {
                        unLoading(balanceDialog);
                        String balance = resp.getAddits().getValueByName("AMT_QF");
                        et_jfje.setText(balance);
                        queryBalance = false;
                    } else {
                        // Reset before polling so each new query gets the full four attempts.
                        getBalanceCount = 0;
                        getBalance();
                    }
                } else {
                    // On a failed query the dialog closes and the guard is cleared so the user can
                    // retry.
                    unLoading(balanceDialog);
                    showToast(resp.getMsg());
                    queryBalance = false;
                }
            } else {
                queryBalance = false;
                showToast("请输入正确的缴费号码！");
            }
        }
    }

    int getBalanceCount = 0;

    /**
     * Bound to the main looper so showBalance, which updates views, runs on the UI thread. Only
     * messages whose data carry state 1 trigger it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int state = msg.getData().getInt("state");
            if (state == 1) {
                showBalance();
            }
        }
    };

    /**
     * Each call counts one attempt, and the fifth call gives up, so showBalance runs at most four
     * times per query. Otherwise ThreadSleep is started with handler, 10000 and 1.
     */
    void getBalance() {
        getBalanceCount++;
        if (getBalanceCount > 4) {
            unLoading(balanceDialog);
            showToast("查询余额失败，请稍后再试！");
            queryBalance = false;
        } else {
            new ThreadSleep(handler, 10000, 1).start();
        }
    }

    /**
     * Polls useQueryInfo. Success fills the name (field 0) and amount (field 1) and ends the
     * query; failure schedules another attempt through getBalance.
     */
    void showBalance() {
        TRequest treq = new TRequest();
        treq.setCateg("jobProductKhksysItgodo").setFunc("useQueryInfo").getParams()
                .addByName("queryNum", et_jfh.getText().toString());
        TResponse resp = new KhkAjax(treq).send();
        if (resp.getCode().equals("0")) {
            unLoading(balanceDialog);
            queryBalance = false;
            TList t = resp.getAddits().getVv();
            et_hm.setText(t.getVValue(0));
            et_jfje.setText(t.getVValue(1));
        } else {
            getBalance();
        }
    }
    /**
     * Tag "1" opens login with request 2, and tag "2", set by onViewShow, opens the bank list with
     * Type 1 and request 3; any other tag does nothing.
     */
    public void onLogin(View v){

        if (v.getTag().toString().equals("1")) {
            startActivityForResult(new Intent(RechargeAct.this, Login.class), 2);
        } else if (v.getTag().toString().equals("2")) {
            startActivityForResult(new Intent(RechargeAct.this, BankListAct.class).putExtra("Type", 1), 3);
        }
    }

    /**
     * Shows the region list of the operator chosen in sp_txType; an operator other than 移动, 电信 or
     * 联通 shows nothing.
     */
    View.OnClickListener onSelectYYS = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] YD = new String[]{"上海", "云南", "吉林", "广西", "安徽", "天津", "陕西", "甘肃", "江西", "福建", "宁夏", "北京", "湖南", "四川", "重庆", "山东", "湖北", "广东", "江苏", "河南", "贵州", "内蒙", "山西", "浙江", "辽宁", "海南", "西藏", "青海", "新疆", "河北", "黑龙江"};
            final String[] LT = new String[]{"广东", "吉林", "上海", "杭州", "云南", "广西", "安徽", "天津", "陕西", "甘肃", "江西", "福建", "宁夏", "北京", "四川", "重庆", "山东", "湖北", "江苏", "河南", "贵州", "联通内蒙", "山西", "辽宁", "海南", "西藏", "青海", "新疆", "河北", "黑龙江", "湖南"};
            final String[] DX = new String[]{"山东", "上海", "云南", "广西", "安徽", "天津", "陕西", "甘肃", "江西", "福建", "宁夏", "北京", "广东", "吉林", "杭州", "四川", "重庆", "湖北", "江苏", "河南", "贵州", "内蒙", "山西", "辽宁", "海南", "西藏", "青海", "新疆", "河北", "黑龙江", "湖南"};
            String YYS = sp_txType.getSelectedItem().toString();
            if (YYS.equals("移动")) {
                showSelectList(YD);
            } else if (YYS.equals("电信")) {
                showSelectList(DX);
            } else if (YYS.equals("联通")) {
                showSelectList(LT);
            }

        }
    };

    /**
     * Picking an item writes it to tv_txType2, which CompleteStart sends as areaId.
     */
    void showSelectList(final String[] NextMenu) {
        new AlertDialog.Builder(this)
                .setTitle("请选择").setItems(NextMenu, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                tv_txType2.setText(NextMenu[item]);
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored. Requests 1 and 2 (login) reload the card
        // section, and request 3 shows the card picked in BankListAct.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                onViewShow();
            } else if (requestCode == 2) {
                onViewShow();
            } else if (requestCode == 3) {
                selectBankType = data.getStringExtra("bankType");
                String bankNum = data.getStringExtra("bankNum");
                ImageView imgView = (ImageView) findViewById(R.id.img_BankLogo);
                imgView.setBackgroundResource(new DataListTool(this).getBankLogo(selectBankType));
                findViewById(R.id.tv_noLogin).setVisibility(View.GONE);
                findViewById(R.id.vBankList).setVisibility(View.VISIBLE);
                // With more than five characters, the last five are shown behind a mask, so
                // "1234567" gives "34567" with "****"; otherwise the number is blank and 余额支付 is
                // shown.
                if (bankNum.length() > 5) {
                    ((TextView) findViewById(R.id.tv_BankNum)).setText(bankNum.substring(bankNum.length() - 5, bankNum.length()));
                    ((TextView) findViewById(R.id.tv_NumHide)).setText("****");
                } else {
                    ((TextView) findViewById(R.id.tv_BankNum)).setText("");
                    ((TextView) findViewById(R.id.tv_NumHide)).setText("余额支付");
                }

            }
        }

    }
}
