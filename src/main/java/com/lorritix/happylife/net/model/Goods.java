/*
 * Gson model of one goods entry in a server reply. Each field is filled from the JSON key named in
 * its @SerializedName. @Expose keeps the field when the Gson instance is built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.lorritix.happylife.net.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Goods {
	/**
	 * If the reply lacks a key, Gson leaves the field at its Java default: 0 for int, 0.0 for
	 * double and null for String.
	 */
	@SerializedName("id")
	@Expose
	private int id;

	@SerializedName("name")
	@Expose
	private String name;	
	
	@SerializedName("aliases")
	@Expose
	private String aliases;

	/**
	 * Prices are read from JSON numbers into double. A quoted numeric string is also accepted by
	 * Gson's default number handling.
	 */
	@SerializedName("discount_price")
	@Expose
	private double discount_price;

	@SerializedName("express_price")
	@Expose
	private double express_price;

	/**
	 * Held as one String, so Gson fails the whole parse if the reply sends an array or object
	 * under this key.
	 */
	@SerializedName("images")
	@Expose
	private String images;

	@SerializedName("goods_attr")
	@Expose
	private String goods_attr;

	/**
	 * Parsed as int, so a fractional JSON value here makes Gson throw instead of rounding.
	 */
	@SerializedName("goods_num")
	@Expose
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
