/*
 * Holds one page of the user's own flea-market listings from the server. BaseModel supplies the
 * shared response fields, and list carries the items, each with an id, title, image string, price
 * and creation time kept exactly as the server sent them.
 */
package com.lorritix.happylife.flea;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 我的闲置列表（出售中 up / 已下架 down）
 */
public class MyFleaModel extends BaseModel {

    /**
     * Stays null until set or filled from a response, so callers must check it before iterating.
     */
    private List<MyFleaItem> list;

    public List<MyFleaItem> getList() {
        return list;
    }

    public void setList(List<MyFleaItem> list) {
        this.list = list;
    }

    public static class MyFleaItem {
        private int id;
        private String title;
        private String images;
        /**
         * Price and creation time are plain strings, so they are shown as received and never
         * parsed or formatted here.
         */
        private String price;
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

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}
