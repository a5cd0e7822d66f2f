/*
 * Holds the uploaded picture's id and path under data. Picture is an inner, non-static class, so
 * each instance belongs to an enclosing UploadPicture.
 */
package com.lorritix.happylife.net.model;

import com.lorritix.happylife.net.BaseModel;

/**
 * 上传图片的结果: 图片的id与路径
 */
public class UploadPicture extends BaseModel {
    private Picture data;

    public Picture getData() {
        return data;
    }

    public class Picture {
        private int id;
        private String path;

        public int getId() {
            return id;
        }

        public String getPath() {
            return path;
        }
    }
}
