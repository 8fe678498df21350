/*
 * Shows a screen titled with a prompt to choose a recharge method; onBocClick opens
 * BOCRechargeActivity.
 */
package com.talvafen;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class RechargeMainActivity extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_main);

        TextView tv = (TextView) this.findViewById(R.id.TitleLable);
        tv.setText("选择充值方式");
    }

    /**
     * The View parameter lets this act as a click handler; it is never read.
     */
    public void onBocClick(View v){
        this.showActivity(BOCRechargeActivity.class);
    }
}
