/*
 * Carries one item of an order being submitted; the class itself never assigns its private fields,
 * it only exposes them through getters.
 */
package com.lorritix.happylife.appointment;

/**
 * 提交订单时的一项: 服务/商品id, 数量, 单价和图片
 */
public class SubmitOrderModel {
    private int id;
    private int num;
    /**
     * The price is held as text, not a number.
     */
    private String price;
    private String image;

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}
