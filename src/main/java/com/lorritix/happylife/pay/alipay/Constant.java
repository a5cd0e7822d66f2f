/*
 * Keeps a single order in a static field; getOrderModel returns the last value set, or null before
 * any set.
 */
package com.lorritix.happylife.pay.alipay;

import com.lorritix.happylife.pay.PaySendInfo;

/**
 * 支付宝支付的订单: Pay 付款时记下, 支付成功页(PaySuccess)显示
 */
public class Constant {
    private static PaySendInfo orderModel;

    public static PaySendInfo getOrderModel() {
        return orderModel;
    }

    public static void setOrderModel(PaySendInfo orderModel) {
        Constant.orderModel = orderModel;
    }
}
