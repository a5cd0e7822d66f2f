/*
 * Holds the mall home response as two lists, categories and featured goods, on top of BaseModel's
 * code and info. Every member is read-only, so values reach the fields only through reflective
 * deserialization of the response.
 */
package com.lorritix.happylife.happymall.model;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 商城首页 (getMallMain) 的返回: 商品分类和推荐商品
 */
public class MainModel extends BaseModel {

    /**
     * Starts null because it has no initializer, and stays null if the response carried no
     * category list.
     */
    private List<CateItem> cateList;
    private List<GoodsItem> goodsList;

    public List<CateItem> getCateList() {
        return cateList;
    }

    public List<GoodsItem> getGoodsList() {
        return goodsList;
    }

    /**
     * 一个商品分类; id 和 name 交给分类列表页
     */
    public static class CateItem {
        private int id;
        private String name;
        private String icon;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * 一件推荐商品, 字段与分类列表的商品相同
     */
    public static class GoodsItem {
        private int id;
        private String name;
        /**
         * Image path kept exactly as the server sent it.
         */
        private String images;
        /**
         * Price kept as the server's text, not as a number.
         */
        private String discount_price;
        private String aliases;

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

        public String getAliases() {
            return aliases;
        }
    }
}
