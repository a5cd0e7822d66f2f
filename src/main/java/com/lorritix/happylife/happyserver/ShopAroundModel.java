/*
 * Holds one page of nearby shops as a list of Item on top of BaseModel's code and info. The list
 * can be replaced through setList, while each Item is read-only and is filled by deserialization.
 */
package com.lorritix.happylife.happyserver;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 周边商家列表的数据模型, 每页一组商家
 */
public class ShopAroundModel extends BaseModel {
    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public void setList(List<Item> list) {
        this.list = list;
    }

    /**
     * 一个商家: images是相对于服务器地址的图片路径
     */
    public static class Item {
        private int id;
        private String name;
        private String desc;
        /**
         * The address as one text line, kept separate from the free-text desc.
         */
        private String addr;
        private String images;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getAddr() {
            return addr;
        }

        public String getImages() {
            return images;
        }
    }
}
