/*
 * Models a store page: one Shop record, which itself carries the owner's UserInfo, plus two lists.
 * Goods are priced by discount_price and services by price. All types are read-only, so data
 * enters only through deserialization. The three top-level fields have no initializer and stay
 * null when the response omits them, so a store may present goods, services or neither.
 */
package com.lorritix.happylife.happymall.model;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 店铺详情 (getStoreDetail) 的返回: 店铺资料, 以及它的商品或服务
 */
public class ShopDetailModel extends BaseModel {

    private Shop shop;
    private List<GoodsItem> goodsList;
    private List<ServiceItem> serviceList;

    public Shop getShop() {
        return shop;
    }

    public List<GoodsItem> getGoodsList() {
        return goodsList;
    }

    public List<ServiceItem> getServiceList() {
        return serviceList;
    }

    /**
     * 店铺资料; uid 为店主的用户id, userInfo 为店主资料
     */
    public static class Shop {
        private String name;
        private String desc;
        private String logo;
        private String pos_province;
        private String pos_city;
        private String pos_district;
        /**
         * The owner's numeric user id. The owner's display name sits apart, in userInfo.nickname.
         */
        private int uid;
        private UserInfo userInfo;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getLogo() {
            return logo;
        }

        public String getPos_province() {
            return pos_province;
        }

        public String getPos_city() {
            return pos_city;
        }

        public String getPos_district() {
            return pos_district;
        }

        public int getUid() {
            return uid;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }

    /**
     * Only the owner's nickname is modelled.
     */
    public static class UserInfo {
        private String nickname;

        public String getNickname() {
            return nickname;
        }
    }

    public static class GoodsItem {
        private int id;
        private String name;
        private String images;
        /**
         * Goods carry discount_price while ServiceItem carries price. Code that lists both must
         * read the matching getter for each type.
         */
        private String discount_price;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImages() {
            return images;
        }

        public String getDiscount_price() {
            return discount_price;
        }
    }

    public static class ServiceItem {
        private int id;
        private String name;
        private String images;
        /**
         * Price as text, read from the key price rather than discount_price.
         */
        private String price;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImages() {
            return images;
        }

        public String getPrice() {
            return price;
        }
    }
}
