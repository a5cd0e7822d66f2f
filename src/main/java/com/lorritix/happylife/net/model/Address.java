/*
 * Wraps the address list on top of BaseModel's code and info. The list can be set or replaced.
 */
package com.lorritix.happylife.net.model;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 我的收货地址列表
 */
public class Address extends BaseModel {
    private List<AddressItem> list;

    public List<AddressItem> getList() {
        return list;
    }

    public void setList(List<AddressItem> list) {
        this.list = list;
    }
}
