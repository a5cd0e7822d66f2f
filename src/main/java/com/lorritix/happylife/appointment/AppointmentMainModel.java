/*
 * Holds one page of the combined list, where each item carries id, name, alias, distance, price,
 * image, logo and a verify flag. Every field is read only, through a getter.
 */
package com.lorritix.happylife.appointment;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 预约列表(旧版): 服务项目与服务达人共用一个列表, 由 AppointmentMainAdapter 显示
 */
public class AppointmentMainModel extends BaseModel {
    /**
     * May be null; getList hands back this same reference without copying it.
     */
    private List<AppointmentItem> list;

    public List<AppointmentItem> getList() {
        return list;
    }

    public static class AppointmentItem {
        private int id;
        private String name;
        private String aliases;
        private String distance;
        /**
         * Price and distance are kept as strings as received, so any arithmetic on them needs
         * parsing first.
         */
        private String price;
        private String images;
        private String logo;
        /**
         * -1: 未认证
         */
        private int verify;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAliases() {
            return aliases;
        }

        public String getDistance() {
            return distance;
        }

        public String getPrice() {
            return price;
        }

        public String getImages() {
            return images;
        }

        public String getLogo() {
            return logo;
        }

        public int getVerify() {
            return verify;
        }
    }
}
