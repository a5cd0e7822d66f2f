/*
 * Routes a payment request to the page for its order kind, then closes itself without showing a
 * layout. The kind comes from the ORDER_TYPE extra. Breakfast and service orders are read from the
 * static fields set before launch, while goods orders carry their id and number in the extras.
 */
package com.lorritix.happylife.pay;

import android.content.Intent;
import android.os.Bundle;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.appointment.MyAppoItem;
import com.lorritix.happylife.breakfast.MyBreakfastOrder;

/**
 * 旧的订单付款入口. 按意图参数 ORDER_TYPE 转到该类订单现在的付款页后关闭:
 * 1 早餐 (breakfastOrderItem) 到 PayBreakfast, 2 服务 (serverOrderItem) 到 PayService,
 * 3 商品 ("orderId", "orderNum") 到 PayMall. 早餐和服务订单带着下单时选的优惠券 ("couponId", "couponName").
 */
public class OrderPay extends BaseActivity {

    public static final String ORDER_TYPE = "ORDER_TYPE";
    public static final int TYPE_BREAKFAST = 1, TYPE_SERVER = 2, TYPE_GOODS = 3;

    /**
     * 要付款的早餐订单, 由调用者在启动前设置
     */
    public static MyBreakfastOrder.MyBreakfastOrderItem breakfastOrderItem;
    /**
     * 要付款的服务订单, 由调用者在启动前设置
     */
    public static MyAppoItem serverOrderItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unknown or missing type (default -1) starts nothing and only finishes, and a null
        // static order likewise skips its page.
        switch (getIntent().getIntExtra(ORDER_TYPE, -1)) {
            case TYPE_BREAKFAST:
                if (breakfastOrderItem != null) {
                    // Copying every incoming extra forwards the coupon choice. The order id goes
                    // out as a String here but as an int for goods orders.
                    Intent intent = new Intent(this, PayBreakfast.class).putExtras(getIntent());
                    intent.putExtra("orderId", String.valueOf(breakfastOrderItem.getId()));
                    intent.putExtra("orderNum", breakfastOrderItem.getOrder_num());
                    startActivity(intent);
                }
                break;
            case TYPE_SERVER:
                if (serverOrderItem != null) {
                    // PayService reads its order from its own static field, so that field must be
                    // set before the start.
                    PayService.serverOrderItem = serverOrderItem;
                    startActivity(new Intent(this, PayService.class).putExtras(getIntent()));
                }
                break;
            case TYPE_GOODS:
                Intent intent = new Intent(this, PayMall.class);
                intent.putExtra("orderId", getIntent().getIntExtra("orderId", -1));
                intent.putExtra("orderNum", getIntent().getStringExtra("orderNum"));
                startActivity(intent);
                break;
        }
        // Finishing in every case takes this page off the back stack, so going back from the
        // payment page returns to the caller.
        finish();
    }

    /**
     * 早餐订单列表里的一项, 以本页的名字称呼
     */
    public static class MyBreakfastOrderItem extends MyBreakfastOrder.MyBreakfastOrderItem {
    }
}
