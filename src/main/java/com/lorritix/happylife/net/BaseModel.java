/*
 * Base of the response models, holding a status code and a message. code is a String, so test it
 * with equals, not ==.
 */
package com.lorritix.happylife.net;

/**
 * 服务器返回数据的基类: code为"200"表示成功, info为提示信息
 */
public class BaseModel {
    private String code;
    private String info;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
