/*
 * Gson model of a region-list reply. BaseModel carries the shared reply fields, and list holds
 * id/name pairs. The @Expose marks only matter if the Gson instance is built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.lorritix.happylife.account.app;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 省/市/区县列表 (getAddressDate): list holds the children of the requested id.
 */
public class AddressDateModel extends BaseModel {

    @Expose
    @SerializedName("list")
    private List<AddressDateItem> list;

    public List<AddressDateItem> getList() {
        return list;
    }

    public void setList(List<AddressDateItem> list) {
        this.list = list;
    }

    /**
     * One region entry. Both id and name are Strings, so compare ids with equals, not ==.
     */
    public static class AddressDateItem {
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
