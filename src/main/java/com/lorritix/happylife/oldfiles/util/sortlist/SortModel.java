/*
 * Plain mutable pair of a display name and the letter string it is sorted and grouped by. Neither
 * value is computed here.
 */
package com.lorritix.happylife.oldfiles.util.sortlist;

/**
 * 按字母排序的列表项：显示名称和其拼音首字母
 */
public class SortModel {

    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
