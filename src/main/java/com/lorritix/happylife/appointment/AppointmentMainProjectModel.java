/*
 * Holds one page of bookable service items under cates; Frament_appoxm either replaces this model
 * or appends a later page to its list and stores it back through setCates.
 */
package com.lorritix.happylife.appointment;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 服务项目列表 (getAppointmentListProject)
 */
public class AppointmentMainProjectModel extends BaseModel {
    private List<Item> cates;

    public List<Item> getCates() {
        return cates;
    }

    /**
     * Stores the given reference itself, so the list passed in and the one held here are the same
     * object.
     */
    public void setCates(List<Item> cates) {
        this.cates = cates;
    }

    /**
     * 一个可预约的服务项目
     */
    public static class Item {
        private int id;
        private String name;
        private String price;
        private String icon;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getIcon() {
            return icon;
        }
    }
}
