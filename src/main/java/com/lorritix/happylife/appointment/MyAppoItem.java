/*
 * One booking order, as returned in MyAppoModel's list; the order number and total price stay
 * strings, and every field is read through a getter.
 */
package com.lorritix.happylife.appointment;

/**
 * 我的预约订单列表中的一个订单
 */
public class MyAppoItem {
    private int id;
    private String order_num;
    private String name;
    private String images;
    private String shop_name;
    private String totalprice;
    /**
     * -2: 已取消
     */
    private int status;

    public int getId() {
        return id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getName() {
        return name;
    }

    public String getImages() {
        return images;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getTotalprice() {
        return totalprice;
    }

    /**
     * Only -2 has a stated meaning; other status codes are passed through unchanged.
     */
    public int getStatus() {
        return status;
    }
}
