/*
 * Gson model of a service-category response. It inherits BaseModel's code and info, and cate holds
 * each category's id and name as strings.
 */
package com.lorritix.happylife.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.net.BaseModel;

import java.util.List;

public class ServiceTypeModel extends BaseModel {

    @Expose
    @SerializedName("cate")
    public List<Item> cate;

    public class Item {
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("name")
        public String name;
    }
}
