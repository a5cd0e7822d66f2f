/*
 * Read-only address record filled by deserialization. name and mobile identify the recipient, and
 * the place is split into province, city, district and a free-text addr.
 */
package com.lorritix.happylife.net.model;

/**
 * 一条收货地址, status为2时是默认地址
 */
public class AddressItem {
    private int id;
    private String name;
    private String mobile;
    private String province;
    private String city;
    private String district;
    private String addr;
    /**
     * An integer flag in which only the value 2 is given a meaning: it marks the default address.
     */
    private int status;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddr() {
        return addr;
    }

    public int getStatus() {
        return status;
    }
}
