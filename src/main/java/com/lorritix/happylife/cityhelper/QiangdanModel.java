/*
 * Holds one page of grabbable demands for the city helper: a list of QiangdanItem, each with an
 * optional FromUser publisher that carries only avatar64. Item and publisher fields have getters
 * but no setters in this class.
 */
package com.lorritix.happylife.cityhelper;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 同城帮: 可抢的需求列表 (getQiangdanList)
 */
public class QiangdanModel extends BaseModel {
    private List<QiangdanItem> list;

    public List<QiangdanItem> getList() {
        return list;
    }

    public void setList(List<QiangdanItem> list) {
        this.list = list;
    }

    /**
     * 一条需求
     */
    public static class QiangdanItem {
        private int id;
        private String title;
        /**
         * price, view and distance are strings, so any numeric use needs parsing by the caller.
         */
        private String price;
        /**
         * 需求开始时间, 秒
         */
        private String need_start_time;
        private String view;
        private String distance;
        private String addr;
        /**
         * 发布人, 可能为空
         */
        private FromUser from_user;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getNeed_start_time() {
            return need_start_time;
        }

        public String getView() {
            return view;
        }

        public String getDistance() {
            return distance;
        }

        public String getAddr() {
            return addr;
        }

        /**
         * May return null, as the field note says, so callers must check it before calling
         * getAvatar64.
         */
        public FromUser getFrom_user() {
            return from_user;
        }
    }

    public static class FromUser {
        private String avatar64;

        public String getAvatar64() {
            return avatar64;
        }
    }
}
