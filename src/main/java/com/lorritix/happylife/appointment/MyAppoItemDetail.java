/*
 * Detail of one booking order: order number, images, item name and alias, total price, creation
 * time, shop name, contact number and the owner's chat id. Every field is read only, through a
 * getter.
 */
package com.lorritix.happylife.appointment;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 我的预约详情 (getMyAppoDetail)
 */
public class MyAppoItemDetail extends BaseModel {
    private String order_num;
    private List<String> images;
    private String name;
    private String aliases;
    private String totalprice;
    /**
     * 下单时间, 秒
     */
    private String create_time;
    /**
     * 店主的聊天id
     */
    private String shop_admin;
    private String shop_name;
    /**
     * The phone number is kept as text, so leading zeros or a plus sign survive as received.
     */
    private String mobile;

    public String getOrder_num() {
        return order_num;
    }

    public List<String> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public String getAliases() {
        return aliases;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getShop_admin() {
        return shop_admin;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getMobile() {
        return mobile;
    }
}
