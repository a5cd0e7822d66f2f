/*
 * Holds one page of second-hand items for a single category; FleaCateAdapter reads its list to
 * build rows.
 */
package com.lorritix.happylife.flea;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 某一分类下的闲置物品列表（分页）
 */
public class FleaCateModel extends BaseModel {

    /**
     * getList returns null until a list is assigned, and FleaCateAdapter treats null as an empty
     * list.
     */
    private List<CateItem> list;

    public List<CateItem> getList() {
        return list;
    }

    public void setList(List<CateItem> list) {
        this.list = list;
    }

    /**
     * 列表中的一件闲置物品
     */
    public static class CateItem {
        private int id;
        private String title;
        private String ads;
        /**
         * Relative image path; FleaCateAdapter prefixes it with AppConfig.BASE_API and skips the
         * load when it is null or empty.
         */
        private String images;
        /**
         * price and view are strings; FleaCateAdapter puts ￥ before price and shows 0 for a null
         * view.
         */
        private String price;
        private String view;
        /**
         * create_time is not read by FleaCateAdapter.
         */
        private String create_time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAds() {
            return ads;
        }

        public void setAds(String ads) {
            this.ads = ads;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getView() {
            return view;
        }

        public void setView(String view) {
            this.view = view;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}
