package com.lorritix.happylife.net;

/**
 * 旧的返回数据基类, 同 BaseModel (code 为 "200" 表示成功, info 为提示信息)
 */
public class BaseResponse extends BaseModel {
}
