/*
 * Holds one page of breakfast orders plus a weekday number. Each order holds per-day entries in
 * detail, and each day lists its items with icon, name, delivery time, quantity and price: three
 * levels, order, day and item.
 */
package com.lorritix.happylife.breakfast;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 我的早餐订单列表(一页)
 */
public class MyBreakfastOrder extends BaseModel {
    private List<MyBreakfastOrderItem> list;
    /**
     * An int sent with the page, separate from the orders; nothing here defines its range.
     */
    private int weekday;

    public List<MyBreakfastOrderItem> getList() {
        return list;
    }

    /**
     * Stores the given list itself, without copying it.
     */
    public void setList(List<MyBreakfastOrderItem> list) {
        this.list = list;
    }

    public int getWeekday() {
        return weekday;
    }

    /**
     * 一个早餐订单: status 1 为可支付/可取消, pay 1 为已付款; create_time 为10位秒数
     */
    public static class MyBreakfastOrderItem {
        private int id;
        private String order_num;
        private String create_time;
        /**
         * Money values are strings as received, so any sum must parse them first.
         */
        private String totalprice;
        private String express;
        private int addr_id;
        private String mention;
        private int status;
        private int pay;
        /**
         * A nested list: each entry is one day, and each day holds its own item list, so anything
         * summed over an order has to walk both levels.
         */
        private List<WeekItem> detail;

        public int getId() {
            return id;
        }

        public String getOrder_num() {
            return order_num;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getTotalprice() {
            return totalprice;
        }

        public String getExpress() {
            return express;
        }

        public int getAddr_id() {
            return addr_id;
        }

        public String getMention() {
            return mention;
        }

        public int getStatus() {
            return status;
        }

        public int getPay() {
            return pay;
        }

        public List<WeekItem> getDetail() {
            return detail;
        }
    }

    /**
     * 订单中一天的早餐
     */
    public static class WeekItem {
        private List<Item> list;

        public List<Item> getList() {
            return list;
        }
    }

    /**
     * 订单中的一种早餐: delivery_time 为10位秒数
     */
    public static class Item {
        private String icon;
        private String name;
        private String delivery_time;
        private int num;
        private String price;

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public int getNum() {
            return num;
        }

        public String getPrice() {
            return price;
        }
    }
}
