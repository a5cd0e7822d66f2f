/*
 * Wraps one page of booking orders; GoodsAndServiceDetail takes the first item of an unpaid page
 * to start payment.
 */
package com.lorritix.happylife.appointment;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 我的预约订单列表 (getMyAppointment)
 */
public class MyAppoModel extends BaseModel {
    private List<MyAppoItem> list;

    public List<MyAppoItem> getList() {
        return list;
    }

    public void setList(List<MyAppoItem> list) {
        this.list = list;
    }
}
