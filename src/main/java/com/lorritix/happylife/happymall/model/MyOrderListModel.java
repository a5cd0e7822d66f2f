/*
 * Models one page of mall orders as a four-level tree. Each order holds shop groups, each group
 * holds goods lines, and each line carries its own GoodsInfo with the display name and image. Only
 * the outer list has a setter. The nested types are read-only and are filled by deserialization.
 */
package com.lorritix.happylife.happymall.model;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 我的商城订单 (getMyOrderList) 的返回: 一页订单, 每个订单按店铺分组列出商品
 */
public class MyOrderListModel extends BaseModel {

    private List<MyOrderListItem> list;

    public List<MyOrderListItem> getList() {
        return list;
    }

    public void setList(List<MyOrderListItem> list) {
        this.list = list;
    }

    /**
     * 一个订单; pay 为 -1 表示未付款
     */
    public static class MyOrderListItem {
        private int id;
        private String order_num;
        /**
         * Order total kept as server text. It is not derived from the goods lines here.
         */
        private String totalprice;
        private int pay;
        private List<ShopListItem> shopList;

        public int getId() {
            return id;
        }

        public String getOrder_num() {
            return order_num;
        }

        public String getTotalprice() {
            return totalprice;
        }

        public int getPay() {
            return pay;
        }

        public List<ShopListItem> getShopList() {
            return shopList;
        }
    }

    /**
     * 订单里一个店铺的商品
     */
    public static class ShopListItem {
        private List<GoodsItem> goods;

        public List<GoodsItem> getGoods() {
            return goods;
        }
    }

    /**
     * 订单里的一件商品: 成交价, 数量, 商品id 和商品资料
     */
    public static class GoodsItem {
        /**
         * The product id. The product's name and image come from goodsInfo, not from this line.
         */
        private int goods_id;
        private String price;
        private int num;
        private GoodsInfo goodsInfo;

        public int getGoods_id() {
            return goods_id;
        }

        public String getPrice() {
            return price;
        }

        public int getNum() {
            return num;
        }

        public GoodsInfo getGoodsInfo() {
            return goodsInfo;
        }
    }

    /**
     * Product details nested inside a goods line. This class is separate from the GoodsItem
     * classes in the other mall models.
     */
    public static class GoodsInfo {
        private String name;
        private String images;

        public String getName() {
            return name;
        }

        public String getImages() {
            return images;
        }
    }
}
