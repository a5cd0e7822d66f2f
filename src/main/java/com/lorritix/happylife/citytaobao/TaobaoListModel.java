/*
 * Holds one page of city-taobao shops plus the shop categories offered for filtering; both are
 * plain lists read through getters.
 */
package com.lorritix.happylife.citytaobao;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 城市淘宝商家列表(一页), 以及可筛选的商家分类
 */
public class TaobaoListModel extends BaseModel {
    private List<TaobaoListItem> list;
    /**
     * cates has a getter but no setter, unlike list, so nothing in this class assigns it.
     */
    private List<CateItem> cates;

    public List<TaobaoListItem> getList() {
        return list;
    }

    public void setList(List<TaobaoListItem> list) {
        this.list = list;
    }

    public List<CateItem> getCates() {
        return cates;
    }

    /**
     * 一个商家: images 是相对于服务器地址的图片路径
     */
    public static class TaobaoListItem {
        private int id;
        private String name;
        private String desc;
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

    /**
     * 商家分类
     */
    public static class CateItem {
        /**
         * A category carries only its numeric id here; no name field is kept.
         */
        private int id;

        public int getId() {
            return id;
        }
    }
}
