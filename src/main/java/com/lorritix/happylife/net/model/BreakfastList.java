/*
 * Models the week's breakfast menu. list is a BreakfastMenu holding two lists of BreakfastItem,
 * and each item names its own week day, so grouping by day is left to callers. BreakfastDayItem
 * wraps one such day as a child list.
 */
package com.lorritix.happylife.net.model;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 早餐猫一周的早餐列表: 绑定小区的名称, 套餐(group)和单点(single)
 */
public class BreakfastList extends BaseModel {
    private String officeName;
    /**
     * Public as well as exposed through getList, so code may read or replace it directly.
     */
    public BreakfastMenu list;

    public String getOfficeName() {
        return officeName;
    }

    public BreakfastMenu getList() {
        return list;
    }

    /**
     * 早餐菜单: 套餐和单点
     */
    public static class BreakfastMenu {
        public List<BreakfastItem> group;
        public List<BreakfastItem> single;
    }

    /**
     * 一种早餐
     */
    public static class BreakfastItem {
        private int id;
        private String name;
        /**
         * Price is a float here, while the order models elsewhere hold prices as strings.
         */
        private float price;
        private String icon;
        private String week;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public float getPrice() {
            return price;
        }

        public String getIcon() {
            return icon;
        }

        public String getWeek() {
            return week;
        }
    }

    /**
     * 一天可选的早餐
     */
    public static class BreakfastDayItem {
        private List<BreakfastItem> child;

        public List<BreakfastItem> getChild() {
            return child;
        }
    }
}
