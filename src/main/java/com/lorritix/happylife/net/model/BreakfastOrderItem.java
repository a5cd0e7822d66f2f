/*
 * Mutable order line built on the client. Every field has a setter, and the two spellings of the
 * week setter write the same field.
 */
package com.lorritix.happylife.net.model;

/**
 * 早餐订单中的一项: 哪天(week)、哪种早餐(id / type)、数量、价格
 */
public class BreakfastOrderItem {
    /**
     * A boxed Integer, so it starts null. Unboxing it into an int before setNum is called throws a
     * NullPointerException.
     */
    private Integer num;
    /**
     * Also boxed, so it is null until setId is called.
     */
    private Integer id;
    private String week;
    private float price;
    private int type;
    private String name;
    private String imageURL;

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    /**
     * BreakfastActivity writes the day with this spelling.
     */
    public void setweek(String week) {
        // Delegates rather than assigning, so both spellings always behave the same.
        setWeek(week);
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
