/*
 * Read-only coupon record with a numeric id and a display name.
 */
package com.lorritix.happylife.pay;

/**
 * 本单可用的一张优惠券
 */
public class Coupon {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
