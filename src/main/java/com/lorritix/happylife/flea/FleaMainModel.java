/*
 * Holds the second-hand market home categories as a two-level tree: each MainItem has a name, an
 * icon path and a child list of MainItem2 subcategories.
 */
package com.lorritix.happylife.flea;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 跳蚤市场首页：一级分类及其二级分类
 */
public class FleaMainModel extends BaseModel {

    private List<MainItem> list;

    public List<MainItem> getList() {
        return list;
    }

    public void setList(List<MainItem> list) {
        this.list = list;
    }

    /**
     * 一级分类：名称、图标路径、二级分类
     */
    public static class MainItem {
        /**
         * MainItem has no id field, so a subcategory's pid cannot be matched against it through
         * this class; the nesting comes only from the child list.
         */
        private String name;
        private String icon;
        /**
         * Nothing here ensures child is non-null, so callers that iterate it need a null check.
         */
        private List<MainItem2> child;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public List<MainItem2> getChild() {
            return child;
        }

        public void setChild(List<MainItem2> child) {
            this.child = child;
        }
    }

    /**
     * 二级分类：pid 为所属一级分类的 id
     */
    public static class MainItem2 {
        private String name;
        /**
         * Each MainItem2 carries its own id, unlike MainItem.
         */
        private int id;
        private int pid;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }
    }
}
