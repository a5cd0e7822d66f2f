/*
 * Holds the detail response for one second-hand item: a list of PicItem image paths and a single
 * FleaItem with seller, price, times, description and coordinates. Every field has a plain getter
 * and setter with no checks, so any object field stays null unless assigned.
 */
package com.lorritix.happylife.flea;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 闲置详情：图片列表和物品信息
 */
public class FleaDetailModel extends BaseModel {

    /**
     * Nothing here ensures pic is non-null or non-empty, so indexing into it needs a check.
     */
    private List<PicItem> pic;
    private FleaItem item;

    public List<PicItem> getPic() {
        return pic;
    }

    public void setPic(List<PicItem> pic) {
        this.pic = pic;
    }

    public FleaItem getItem() {
        return item;
    }

    public void setItem(FleaItem item) {
        this.item = item;
    }

    /**
     * 一张图片，images 为相对路径
     */
    public static class PicItem {
        /**
         * Only a relative path; the adapters in this package prefix such paths with
         * AppConfig.BASE_API before loading them.
         */
        private String images;

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }
    }

    /**
     * 物品信息。create_time、buy_time 为 10 位秒级时间戳，news 为几成新
     */
    public static class FleaItem {
        private int id;
        private int uid;
        private String title;
        /**
         * Being in seconds, the value must be multiplied by 1000 before building a java.util.Date;
         * for example, 60 becomes 60000 ms.
         */
        private String create_time;
        private String view;
        private String news;
        private String fullname;
        /**
         * mobile is a string, which keeps leading zeros and a leading plus sign that an int would
         * lose.
         */
        private String mobile;
        private String price;
        private String buy_time;
        private String content;
        /**
         * lat and lng are strings; map use needs Double.parseDouble, which throws on null or on
         * text that is not a number.
         */
        private String lat;
        private String lng;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getView() {
            return view;
        }

        public void setView(String view) {
            this.view = view;
        }

        public String getNews() {
            return news;
        }

        public void setNews(String news) {
            this.news = news;
        }

        public String getFullname() {
            return fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getBuy_time() {
            return buy_time;
        }

        public void setBuy_time(String buy_time) {
            this.buy_time = buy_time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }
    }
}
