/*
 * Read-only response for paying a breakfast order: one Order summary, a list of DayItem, the
 * user's coin counts and a list of Coupon. Each DayItem holds the Item lines of one day. All
 * amounts arrive as strings except the two coin counts.
 */
package com.lorritix.happylife.pay;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 早餐订单的待支付信息: 订单、每天的早餐、快乐币(总数 score5 / 本单可用 exchangeScoreNum)、可用优惠券
 */
public class BreakfastPayModel extends BaseModel {
    private Order order;
    private List<DayItem> orderDetail;
    private int score5;
    private int exchangeScoreNum;
    private List<Coupon> coupon;

    public Order getOrder() {
        return order;
    }

    public List<DayItem> getOrderDetail() {
        return orderDetail;
    }

    public int getScore5() {
        return score5;
    }

    public int getExchangeScoreNum() {
        return exchangeScoreNum;
    }

    public List<Coupon> getCoupon() {
        return coupon;
    }

    /**
     * 订单: 订单号、配送费、总价、收货地址id
     */
    public static class Order {
        private String order_num;
        /**
         * The delivery fee as text, reported separately from totalprice.
         */
        private String express;
        private String totalprice;
        private int addr_id;

        public String getOrder_num() {
            return order_num;
        }

        public String getExpress() {
            return express;
        }

        public String getTotalprice() {
            return totalprice;
        }

        public int getAddr_id() {
            return addr_id;
        }
    }

    /**
     * 一天的早餐
     */
    public static class DayItem {
        private List<Item> child;

        public List<Item> getChild() {
            return child;
        }
    }

    /**
     * 一种早餐: delivery_time 为10位秒数
     */
    public static class Item {
        private String icon;
        private String name;
        /**
         * Held as a string. Parse it to a long and multiply by 1000 for a millisecond value, so
         * "1500000000" becomes 1500000000000.
         */
        private String delivery_time;
        private int num;
        /**
         * Price text for this line. The quantity is held separately in num.
         */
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
