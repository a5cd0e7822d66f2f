/*
 * Wraps the search result as one list of SearchItem on top of BaseModel's code and info. The item
 * has the same five fields as MainModel.GoodsItem but is a separate class, so the two types are
 * not interchangeable.
 */
package com.lorritix.happylife.happymall.model;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 商城搜索 (searchMall) 的返回: 名称与关键字相符的商品
 */
public class SearchModel extends BaseModel {

    private List<SearchItem> list;

    public List<SearchItem> getList() {
        return list;
    }

    public static class SearchItem {
        private int id;
        private String name;
        private String images;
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
