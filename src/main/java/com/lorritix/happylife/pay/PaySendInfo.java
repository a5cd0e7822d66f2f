/*
 * Carries what the Alipay and WeChat Pay classes receive: subject and body text, the price as a
 * string, the order number, and the order type ("mall" or "service" in the callers here) plus the
 * id. All of these are set only in the constructor.
 */
package com.lorritix.happylife.pay;

/**
 * 交给支付宝/微信支付的订单: 名称、描述、金额、订单号, 以及查询支付情况用的订单类型和id
 */
public class PaySendInfo {
    private String subject;
    private String body;
    private String price;
    private String orderNum;
    private String type;
    private int id;

    public PaySendInfo(String subject, String body, String price, String orderNum, String type, int id) {
        this.subject = subject;
        this.body = body;
        this.price = price;
        this.orderNum = orderNum;
        this.type = type;
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getPrice() {
        return price;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }
}
