package com.lorritix.happylife.account.net.model;

/**
 * 旧版接口返回数据的基类: code为"200"表示成功, info为提示信息.
 * The fields live in net.BaseModel, the current version, so both read the same reply.
 */
public class BaseModel extends com.lorritix.happylife.net.BaseModel {
}
