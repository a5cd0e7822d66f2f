/*
 * Gson data model for one goods entry, with each field mapped to its JSON key through
 * @SerializedName. Field names keep the server's snake_case, and getters and setters simply pass
 * values through. @Expose only matters when Gson is built with
 * excludeFieldsWithoutExposeAnnotation; every field here carries it. Keys absent from the JSON
 * leave the Java defaults: 0 for id and goods_num, 0.0 for the two prices, and null for the
 * strings.
 */
package com.lorritix.happylife.account.net.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Goods{

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("aliases")
    private String aliases;
    /**
     * Stored as a double, so arithmetic on the price is binary floating point.
     */
    @Expose
    @SerializedName("discount_price")
    private double discount_price;
    @Expose
    @SerializedName("express_price")
    private double express_price;
    /**
     * Kept as one raw string exactly as the server sends it; no splitting or parsing happens here.
     */
    @Expose
    @SerializedName("images")
    private String images;
    @Expose
    @SerializedName("goods_attr")
    private String goods_attr;
    @Expose
    @SerializedName("goods_num")
    private int goods_num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAliases() {
        return aliases;
    }

    public void setAliases(String aliases) {
        this.aliases = aliases;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(double discount_price) {
        this.discount_price = discount_price;
    }

    public double getExpress_price() {
        return express_price;
    }

    public void setExpress_price(double express_price) {
        this.express_price = express_price;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getGoods_attr() {
        return goods_attr;
    }

    public void setGoods_attr(String goods_attr) {
        this.goods_attr = goods_attr;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }
}
