/*
 * Lets the user pick one of two payment methods and hands the choice back as a "bank" extra with
 * RESULT_OK; PayBreakfast maps "微信" to pay type "4" and any other value to "1".
 */
package com.lorritix.happylife.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 支付方式选择
 */
public class PayTypeSelect extends BaseActivity {

    @ViewInject(R.id.top_bar_title)
    private TextView title;

    @ViewInject(R.id.top_bar_back)
    private ImageView back;

    @ViewInject(R.id.pay_zhifubao)
    private RelativeLayout pay_zhifubao;
    @ViewInject(R.id.pay_wehcat)
    private RelativeLayout pay_wehcat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_type);
        ViewUtils.inject(this);

        title.setText("支付方式");
    }

    /**
     * Each payment row sets the result and finishes at once. Back finishes without setting a
     * result, so the caller gets RESULT_CANCELED, and PayBreakfast then keeps its current choice.
     */
    @OnClick({R.id.top_bar_back,R.id.pay_zhifubao,R.id.pay_wehcat})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.pay_zhifubao:
                Intent intent1=new Intent();
                intent1.putExtra("bank","支付宝");
                setResult(RESULT_OK,intent1);
                finish();
                break;
            case R.id.pay_wehcat:
                Intent intent2=new Intent();
                intent2.putExtra("bank","微信");
                setResult(RESULT_OK,intent2);
                finish();
                break;
        }
    }
}
