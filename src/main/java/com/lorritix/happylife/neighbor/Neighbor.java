/*
 * Gson-mapped record of one neighbour. Each field pairs @Expose with an explicit key, and the
 * no-arg constructor and setters let the object be built by Gson or by hand.
 */
package com.lorritix.happylife.neighbor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 附近的一位邻居 (getMyNeighbors 列表的一项), SortModelNeighBor 持有它以便排序显示
 */
public class Neighbor {
    @Expose
    @SerializedName("uid")
    private int uid;
    @Expose
    @SerializedName("nickname")
    private String nickname;
    @Expose
    @SerializedName("avatar128")
    private String avatar;
    @Expose
    @SerializedName("distance")
    private String distance;

    public Neighbor() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
