/*
 * Adds a Gson-mapped list of Neighbor, read from the key list, to BaseModel's code and info. With
 * @Expose, the list is kept even when Gson honours only exposed fields.
 */
package com.lorritix.happylife.neighbor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 附近邻居列表 (ServerService.getMyNeighbors 的返回)
 */
public class NeighborListModel extends BaseModel {
    @Expose
    @SerializedName("list")
    private List<Neighbor> list;

    public NeighborListModel() {
    }

    public List<Neighbor> getList() {
        return list;
    }

    public void setList(List<Neighbor> list) {
        this.list = list;
    }
}
