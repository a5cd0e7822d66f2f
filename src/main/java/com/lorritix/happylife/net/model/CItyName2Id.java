/*
 * Carries the server-side city id matched to a located city name, held as a String on top of
 * BaseModel's fields.
 */
package com.lorritix.happylife.net.model;

import com.lorritix.happylife.net.BaseModel;

/**
 * 城市名转城市id的返回结果: 定位得到的城市名在服务器上对应的城市id
 */
public class CItyName2Id extends BaseModel {
    private String cityId;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
