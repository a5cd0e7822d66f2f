/*
 * Shows the confirmation after a payment and offers links to further booking screens. The order
 * name, number and price come from Constant.getOrderModel(), a shared holder that must already
 * hold the paid order when onCreate runs; nothing is read from the intent.
 */
package com.lorritix.happylife.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.AppointmentMain;
import com.lorritix.happylife.cityhelper.AppoListActivity;
import com.lorritix.happylife.pay.alipay.Constant;
import com.lorritix.happylife.utils.ImageTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PaySuccess extends BaseActivity {
    @ViewInject(R.id.top_bar_title)
    private TextView title;

    @ViewInject(R.id.top_bar_back)
    private ImageView back;

    @ViewInject(R.id.order_name)
    private TextView orderName;
    @ViewInject(R.id.order_num)
    private TextView orderNum;
    @ViewInject(R.id.order_cost)
    private TextView orderCost;

    private ImageTextView IT1;
    private ImageTextView IT2;
    private ImageTextView IT3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success);
        ViewUtils.inject(this);
        IT1 = (ImageTextView) findViewById(R.id.id1);
        IT2 = (ImageTextView) findViewById(R.id.id2);
        IT3 = (ImageTextView) findViewById(R.id.id3);

        title.setText("支付成功");

        orderName.setText("订单名称：" + Constant.getOrderModel().getSubject());
        orderNum.setText("订单号：" + Constant.getOrderModel().getOrderNum());
        orderCost.setText("￥" + Constant.getOrderModel().getPrice());
    }

    @OnClick({R.id.top_bar_back, R.id.id1, R.id.id2, R.id.id3})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                // Back opens MainTabActivity without finishing this screen.
                startActivity(new Intent(PaySuccess.this, MainTabActivity.class));
                break;
            case R.id.id1:
                Intent intent1 = new Intent(PaySuccess.this, AppointmentMain.class);
                intent1.putExtra("APPOINTMENT_TYPE", 1);
                // The category id comes from AppConfig.cateList: item 0 for id1 with type 1, item
                // 1 for id2 with type 4, and 0 when the list is null.
                intent1.putExtra("CATE_ID", AppConfig.cateList == null ? 0 : AppConfig.cateList.get(0).getId());
                startActivity(intent1);
                break;
            case R.id.id2:
                Intent intent2 = new Intent(PaySuccess.this, AppointmentMain.class);
                intent2.putExtra("APPOINTMENT_TYPE", 4);
                intent2.putExtra("CATE_ID", AppConfig.cateList == null ? 0 : AppConfig.cateList.get(1).getId());
                startActivity(intent2);
                break;
            case R.id.id3:
                AppoListActivity.launch(PaySuccess.this);
                break;
        }
    }
}
