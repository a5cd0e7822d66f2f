/*
 * Maps the response for one category's goods. BaseModel carries the shared response fields, and
 * list holds the items, each with an id, name, image path, discount price and aliases as strings
 * from the server.
 */
package com.lorritix.happylife.happymall.model;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 商城分类商品列表 (getMallList) 的返回: 一页商品
 */
public class CateListModel extends BaseModel {

    private List<ListItem> list;

    public List<ListItem> getList() {
        return list;
    }

    /**
     * 一件商品; images 为图片路径, 拼在服务器地址后
     */
    public static class ListItem {
        private int id;
        private String name;
        /**
         * Relative path, so callers join it to the server address before loading.
         */
        private String images;
        /**
         * Kept as a string, so it is shown as sent and never parsed as a number.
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
