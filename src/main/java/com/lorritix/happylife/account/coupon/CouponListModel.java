/*
 * Gson model of one coupon-list reply: BaseModel's shared fields plus a list of CouponItem. Each
 * item has an int id, a name, an image path and start and end times as strings. CouponListAdapter
 * formats the times as yyyy-MM-dd and joins the image path to BASE_API.
 */
package com.lorritix.happylife.account.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 我的优惠券列表 (getMyCoupon): one page of the coupons of the requested tab.
 */
public class CouponListModel extends BaseModel {

    @Expose
    @SerializedName("list")
    private List<CouponItem> list;

    public List<CouponItem> getList() {
        return list;
    }

    public void setList(List<CouponItem> list) {
        this.list = list;
    }

    /**
     * One coupon. Start and end times are 10-digit timestamps carried as strings.
     */
    public static class CouponItem {
        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("images")
        private String images;
        @Expose
        @SerializedName("coupon_start_time")
        private String coupon_start_time;
        @Expose
        @SerializedName("coupon_end_time")
        private String coupon_end_time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getCoupon_start_time() {
            return coupon_start_time;
        }

        public void setCoupon_start_time(String coupon_start_time) {
            this.coupon_start_time = coupon_start_time;
        }

        public String getCoupon_end_time() {
            return coupon_end_time;
        }

        public void setCoupon_end_time(String coupon_end_time) {
            this.coupon_end_time = coupon_end_time;
        }
    }
}
