/*
 * Holds one page of the service-provider list response: the base response fields plus a list of
 * items, each with an id, display name, logo, distance text, service score and sales text.
 */
package com.lorritix.happylife.appointment;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 服务达人(店铺)列表 (getAppointmentListMan)
 */
public class AppointmentMainManModel extends BaseModel {
    /**
     * May be null; getList returns this same reference, so callers check it before iterating.
     */
    private List<AppointmentItem> list;

    public List<AppointmentItem> getList() {
        return list;
    }

    /**
     * 一个服务达人(店铺)
     */
    public static class AppointmentItem {
        private int id;
        private String name;
        private String logo;
        private String distance;
        /**
         * Integer score read through getFraction_service, while sales below is a public field with
         * no getter.
         */
        private int fraction_service;
        /**
         * 销量
         */
        public String sales;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getDistance() {
            return distance;
        }

        public int getFraction_service() {
            return fraction_service;
        }
    }
}
