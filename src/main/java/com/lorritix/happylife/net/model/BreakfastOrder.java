/*
 * A Gson data model for a breakfast order: the user token, the per-day items, a mention value and
 * the order number. Each field is mapped to its JSON key by @SerializedName and marked @Expose,
 * for Gson setups that keep only exposed fields.
 */
package com.lorritix.happylife.net.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.account.net.model.BaseModel;

import java.util.List;

public class BreakfastOrder extends BaseModel{

    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Entries can be null for days with no breakfast chosen, and OrderCommit skips them.
     */
    @Expose
    @SerializedName("week")
    private List<BreakfastOrderItem> week;

    public List<BreakfastOrderItem> getWeek() {
        return week;
    }

    public void setWeek(List<BreakfastOrderItem> week) {
        this.week = week;
    }

    /**
     * OrderCommit parses this as a fee added for each chosen day, and treats null, empty or "0" as
     * self pickup.
     */
    @Expose
    @SerializedName("mention")
    private String mention;

    public String getMention() {
        return mention;
    }

    public void setMention(String mention) {
        this.mention = mention;
    }
    
    //订单号
    @Expose
    @SerializedName("order_num")
    private String  order_num;

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }
}
