/*
 * Holds the server's reply for an order about to be paid, a name and total price that PayMall and
 * PayService copy into a PaySendInfo for the payment call.
 */
package com.lorritix.happylife.pay;

import com.lorritix.happylife.net.BaseModel;

/**
 * 待支付订单数据: 交给支付宝/微信支付的订单名称和金额
 */
public class OrderForPay extends BaseModel {
    private Order order;

    public Order getOrder() {
        return order;
    }

    public static class Order {
        private String name;
        private String totalprice;

        public String getName() {
            return name;
        }

        public String getTotalprice() {
            return totalprice;
        }
    }
}
