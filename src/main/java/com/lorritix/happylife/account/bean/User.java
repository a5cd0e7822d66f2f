/*
 * Holds the signed-in user's profile as a plain bean with no @SerializedName, so any JSON key for
 * a field must match the field name exactly. The defaults mark a signed-out state. Callers such as
 * ActivityList test getUser_token().equals("") to decide whether someone is logged in. Hometown
 * and pos_* each hold four levels, from province to community.
 */
package com.lorritix.happylife.account.bean;

import com.lorritix.happylife.net.BaseModel;

/**
 * 登录用户的资料, 登录与注册接口也以它返回
 * 未登录时token为"", uid与sex为-1 (保存时-1表示不覆盖原值)
 */
public class User extends BaseModel {
    /**
     * Starts as "" so getUser_token().equals("") works on a fresh User without a null check. A
     * later setUser_token(null) would make that check throw.
     */
    private String user_token = "";
    /**
     * Gson matches this field only by its exact name, rong_tokrn, so renaming it stops the value
     * from being read.
     */
    private String rong_tokrn;
    /**
     * The initializer runs in the no-argument constructor, so a new instance holds -1 here until a
     * real id is set.
     */
    private int uid = -1;
    private String username;
    private String nickname;
    private String avatar;
    private String avatar128;
    private String address;
    private String email;
    private String mobile;
    /**
     * The hometown_* fields form one address of four levels; the pos_* fields below form a second
     * address with the same four levels.
     */
    private String hometown_province;
    private String hometown_city;
    private String hometown_district;
    private String hometown_community;
    private String pos_province;
    private String pos_city;
    private String pos_district;
    private String pos_community;
    /**
     * score and xiaoqu_id are kept as Strings, so any numeric use needs parsing and must allow for
     * null or "".
     */
    private String score;
    private String signature;
    private String xiaoqu_id;
    /**
     * An int here, while ActivityListItem.sex is a String, so values from the two models cannot be
     * compared without conversion.
     */
    private int sex = -1;

    public String getUser_token() {
        return user_token;
    }

    /**
     * Setting "" here makes every token check treat the user as signed out.
     */
    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public String getRong_tokrn() {
        return rong_tokrn;
    }

    public void setRong_tokrn(String rong_tokrn) {
        this.rong_tokrn = rong_tokrn;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getAvatar128() {
        return avatar128;
    }

    public void setAvatar128(String avatar128) {
        this.avatar128 = avatar128;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHometown_province() {
        return hometown_province;
    }

    public void setHometown_province(String hometown_province) {
        this.hometown_province = hometown_province;
    }

    public String getHometown_city() {
        return hometown_city;
    }

    public void setHometown_city(String hometown_city) {
        this.hometown_city = hometown_city;
    }

    public String getHometown_district() {
        return hometown_district;
    }

    public void setHometown_district(String hometown_district) {
        this.hometown_district = hometown_district;
    }

    public String getHometown_community() {
        return hometown_community;
    }

    public void setHometown_community(String hometown_community) {
        this.hometown_community = hometown_community;
    }

    public String getPos_province() {
        return pos_province;
    }

    public void setPos_province(String pos_province) {
        this.pos_province = pos_province;
    }

    public String getPos_city() {
        return pos_city;
    }

    public void setPos_city(String pos_city) {
        this.pos_city = pos_city;
    }

    public String getPos_district() {
        return pos_district;
    }

    public void setPos_district(String pos_district) {
        this.pos_district = pos_district;
    }

    public String getPos_community() {
        return pos_community;
    }

    public void setPos_community(String pos_community) {
        this.pos_community = pos_community;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getXiaoqu_id() {
        return xiaoqu_id;
    }

    public void setXiaoqu_id(String xiaoqu_id) {
        this.xiaoqu_id = xiaoqu_id;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
